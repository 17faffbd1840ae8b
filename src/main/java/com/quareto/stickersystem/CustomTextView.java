/*
 * A TextView that loads the regular font from the app's assets and applies it in every
 * constructor, so instances made in code and those inflated from XML look the same. The font
 * file's path comes from Config.getRegularFontPath.
 */
package com.quareto.stickersystem;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView
{
    public CustomTextView(Context context)
    {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getRegularFontPath());
        setTypeface(font);
    }

    /**
     * Layout inflation calls this constructor.
     */
    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getRegularFontPath());
        setTypeface(font);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        Typeface font = Typeface.createFromAsset(context.getAssets(), Config.getRegularFontPath());
        setTypeface(font);
    }
}
