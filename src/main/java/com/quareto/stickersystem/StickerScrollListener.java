/*
 * Keeps the grid's total scroll offset in the activity. On each scroll it asks the activity to
 * load more once the furthest visible item is within two rows of the end.
 */
package com.quareto.stickersystem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Keeps the grid's scroll offset and asks for the next page when the last rows come into view.
 */
public class StickerScrollListener extends RecyclerView.OnScrollListener
{
    BrowseStickersActivity activity;

    public StickerScrollListener(BrowseStickersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        activity.scrollX += dx;
        activity.scrollY += dy;
        int last = -1;
        // Each staggered column reports its own last visible position, and the largest of them
        // counts.
        for(int position : activity.layoutManager.findLastVisibleItemPositions(null))
        {
            last = Math.max(last, position);
        }
        // Example: with 60 items and 3 columns this fires from position 54 onwards, and it fires
        // again on every scroll step inside that zone, not just once.
        if(last >= activity.layoutManager.getItemCount() - 2 * activity.spanCount)
        {
            activity.loadMore(activity.packageName, activity.categoryName);
        }
    }
}
