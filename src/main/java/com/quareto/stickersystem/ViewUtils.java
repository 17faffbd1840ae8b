/*
 * Converts dp to pixels with the context's density and reads the screen size from the system
 * display metrics. It also fits a width-to-height ratio into a box and decodes a drawable resource
 * scaled to a given size.
 */
package com.quareto.stickersystem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Sizes on the screen and scaled bitmaps for the sticker screens.
 */
public class ViewUtils
{
    public static int dpToPx(Context context, int dp)
    {
        // Example: 2 dp at density 2.75 is 5.5, which rounds to 6 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int screenWidth()
    {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The largest width and height with the given ratio (width / height) that fit into the box.
     */
    public static int[] scaledSize(float ratio, int maxWidth, int maxHeight)
    {
        int width = maxWidth;
        // Example: a ratio of 0.5 in a 300×400 box first gives 600 px high, which is too tall, so
        // the height becomes 400 and the width 200.
        int height = Math.round(maxWidth / ratio);
        if(height > maxHeight)
        {
            height = maxHeight;
            width = Math.round(maxHeight * ratio);
        }
        return new int[]{width, height};
    }

    public static Bitmap loadScaledBitmap(Context context, int resId, int width, int height)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
