/*
 * Starts BrowseStickersActivity for the tapped category's name and package name, awaiting a result
 * under the activity's request code.
 */
package com.quareto.stickersystem;

import android.content.Intent;
import android.view.View;

/**
 * Opens the stickers of the tapped category.
 */
public class CategoryClickListener implements RecyclerItemClickListener.OnItemClickListener
{
    CategoriesActivity activity;

    public CategoryClickListener(CategoriesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Negative positions, or positions past the list's end, are ignored rather than throwing.
        if(position < 0 || position >= activity.categoryNames.size()) return;
        Intent intent = new Intent(activity, BrowseStickersActivity.class);
        intent.putExtra("DisplayCategoryName", activity.categoryNames.get(position));
        intent.putExtra("packageName", activity.packageName);
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
