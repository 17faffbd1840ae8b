/*
 * Writes the displayed bitmap as a PNG into the app's cache folder under a time-stamped name. It
 * then hands the file's absolute path back to the caller with RESULT_OK and closes the activity.
 */
package com.quareto.stickersystem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the shown sticker to a PNG file and returns the file's path as "ImagePath".
 */
public class SelectClickListener implements View.OnClickListener
{
    DisplayStickerActivity activity;

    public SelectClickListener(DisplayStickerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // With no bitmap yet, the tap does nothing and the activity stays open.
        if(activity.bitmap == null) return;
        File file = new File(activity.getCacheDir(), "sticker_" + System.currentTimeMillis() + ".png");
        try(FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value 100 has no effect here.
            activity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch(IOException e)
        {
            // On a write failure no result is set and the activity stays open, so the user can tap
            // again.
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("ImagePath", file.getAbsolutePath());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
