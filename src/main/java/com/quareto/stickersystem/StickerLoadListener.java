/*
 * Parses one page of stickers and appends them to the activity's parallel lists of titles,
 * thumbnail URLs and Sticker objects. It then records the page count, moves pageNo past this page,
 * clears the loading flag and refreshes the grid.
 */
package com.quareto.stickersystem;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends one page of the server's answer ({"pages":N,"stickers":[{"title":..,"thumb":..,
 * "image":..,"ratio":..},..]}) to the grid and moves paging on past that page.
 */
public class StickerLoadListener implements Response.Listener<String>
{
    BrowseStickersActivity activity;
    int pageNo;

    public StickerLoadListener(BrowseStickersActivity activity, int pageNo)
    {
        this.activity = activity;
        this.pageNo = pageNo;
    }

    @Override
    public void onResponse(String response)
    {
        // The old size is where the new items start, which the range notify below needs.
        int start = activity.stickers.size();
        try
        {
            JSONObject page = new JSONObject(response);
            JSONArray stickers = page.getJSONArray("stickers");
            for(int i = 0; i < stickers.length(); i++)
            {
                JSONObject sticker = stickers.getJSONObject(i);
                activity.titles.add(sticker.getString("title"));
                activity.imageUrls.add(sticker.getString("thumb"));
                activity.stickers.add(new Sticker(sticker.getString("thumb"), sticker.getString("image"), (float) sticker.getDouble("ratio")));
            }
            activity.maxPageNo = page.getInt("pages");
        }
        catch(JSONException e)
        {
            // On a parse error, pageNo stays unchanged, so the next request asks for the same page
            // again.
            activity.loading = false;
            new CategoryErrorListener(activity).showError(e);
            return;
        }
        // The next page is counted from the page this request asked for, not from the activity's
        // current pageNo.
        activity.pageNo = pageNo + 1;
        activity.loading = false;
        activity.stickerAdapter.update(activity.titles, activity.stickers, activity.spanCount);
        if(activity.recyclerView.getAdapter() != activity.stickerAdapter)
        {
            activity.recyclerView.setAdapter(activity.stickerAdapter);
        }
        else
        {
            // Example: 30 items before and 60 after this page give an insert of 30 items starting
            // at position 30, so cells already on screen are not rebound.
            activity.stickerAdapter.notifyItemRangeInserted(start, activity.stickers.size() - start);
        }
        activity.findViewById(R.id.display_rel).setVisibility(View.GONE);
    }
}
