/*
 * When a page request fails, clears the activity's loading flag so that a later scroll can ask for
 * the page again, and shows the error through CategoryErrorListener.
 */
package com.quareto.stickersystem;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows the error text when a page can't be had; a later scroll asks for the page again.
 */
public class StickerErrorListener implements Response.ErrorListener
{
    BrowseStickersActivity activity;

    public StickerErrorListener(BrowseStickersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        activity.loading = false;
        new CategoryErrorListener(activity).showError(error);
    }
}
