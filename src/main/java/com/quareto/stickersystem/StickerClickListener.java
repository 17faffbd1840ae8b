/*
 * Opens DisplayStickerActivity for the tapped cell, passing the sticker's large image URL and
 * ratio. The browse activity then waits for that activity's result under its own request code.
 */
package com.quareto.stickersystem;

import android.content.Intent;
import android.view.View;

/**
 * Opens the tapped sticker's large image.
 */
public class StickerClickListener implements RecyclerItemClickListener.OnItemClickListener
{
    BrowseStickersActivity activity;

    public StickerClickListener(BrowseStickersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // Skips positions outside the list, including -1 for a cell that has no adapter position.
        if(position < 0 || position >= activity.stickers.size()) return;
        Sticker sticker = activity.stickers.get(position);
        Intent intent = new Intent(activity, DisplayStickerActivity.class);
        intent.putExtra("largeImageUrl", sticker.largeImageUrl);
        intent.putExtra("largeImageRatio", sticker.ratio);
        activity.startActivityForResult(intent, activity.requestCode);
    }
}
