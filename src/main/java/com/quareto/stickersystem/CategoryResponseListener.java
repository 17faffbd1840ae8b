/*
 * Parses the category answer into the activity's parallel name and image lists, then builds the
 * grid adapter with the activity's column count and hides the loading layout. A malformed answer
 * is shown as an error instead.
 */
package com.quareto.stickersystem;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the category lists from the server's answer
 * ({"categories":[{"name":..,"image":..},..]}) and shows them in the grid.
 */
public class CategoryResponseListener implements Response.Listener<String>
{
    CategoriesActivity activity;

    public CategoryResponseListener(CategoriesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response)
    {
        try
        {
            JSONArray categories = new JSONObject(response).getJSONArray("categories");
            // Names and images are appended in the same step, so index i in both lists describes
            // the same category.
            for(int i = 0; i < categories.length(); i++)
            {
                JSONObject category = categories.getJSONObject(i);
                activity.categoryNames.add(category.getString("name"));
                activity.categoryImages.add(category.getString("image"));
            }
        }
        catch(JSONException e)
        {
            // Entries parsed before the bad one stay in the lists, but no adapter is set.
            new CategoryErrorListener(activity).showError(e);
            return;
        }
        // CategoryAdapter is an inner class of CategoriesActivity, so it is created through the
        // activity instance.
        activity.adapter = activity.new CategoryAdapter(activity.getApplicationContext(), activity.categoryNames, activity.categoryImages);
        activity.adapter.setColumns(activity.spanCount);
        activity.recyclerView.setAdapter(activity.adapter);
        activity.findViewById(R.id.display_rel).setVisibility(View.GONE);
    }
}
