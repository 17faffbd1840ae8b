/*
 * A TextView that loads the header font from the app's assets and applies it in every constructor,
 * so instances made in code and those inflated from XML look the same. The font file's path comes
 * from Config.getHeaderFontPath.
 */
package com.quareto.stickersystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomHeaderTextView extends TextView
{
    public CustomHeaderTextView(Context context)
    {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getHeaderFontPath());
        setTypeface(font);
    }

    /**
     * Layout inflation calls this constructor.
     */
    public CustomHeaderTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getHeaderFontPath());
        setTypeface(font);
    }

    public CustomHeaderTextView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getHeaderFontPath());
        setTypeface(font);
    }
}
