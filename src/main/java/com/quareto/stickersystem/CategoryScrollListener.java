/*
 * Sums every scroll step into the activity's scrollX and scrollY, so those fields hold the grid's
 * total offset.
 */
package com.quareto.stickersystem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the grid's scroll offset, which the activity restores after a configuration change.
 */
public class CategoryScrollListener extends RecyclerView.OnScrollListener
{
    CategoriesActivity activity;

    public CategoryScrollListener(CategoriesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        // Deltas are signed, so scrolling 100 px down and then 40 px up leaves scrollY at 60.
        activity.scrollX += dx;
        activity.scrollY += dy;
    }
}
