/*
 * Turns a failed category request, or any exception passed to showError, into a message in the
 * error text view, and hides the progress bar.
 */
package com.quareto.stickersystem;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Replaces the progress bar with the error text when the categories can't be had.
 */
public class CategoryErrorListener implements Response.ErrorListener
{
    Activity activity;

    public CategoryErrorListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        showError(error);
    }

    /**
     * The message is the error string, the exception's simple class name and a period, then the
     * try-again string; for example, a TimeoutError yields "… TimeoutError. …".
     */
    void showError(Exception e)
    {
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.errorText)).setText(activity.getResources().getString(R.string.error) + " " + e.getClass().getSimpleName() + ". " + activity.getResources().getString(R.string.tryagain));
    }
}
