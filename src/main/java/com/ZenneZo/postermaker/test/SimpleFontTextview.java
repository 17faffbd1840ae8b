/*
 * TextView that sets FontLoader's simple typeface in its layout constructor, so inflated text gets
 * that font with no code in the screen using it.
 */
package com.ZenneZo.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.templates.FontLoader;

public class SimpleFontTextview extends TextView {

    public SimpleFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontLoader.getSimpleTypeface(context));
    }
}
