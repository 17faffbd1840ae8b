/*
 * TextView that takes the title typeface from FontLoader as it is inflated, so layouts need no
 * code to set it.
 */
package com.ZenneZo.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.templates.FontLoader;

public class HeaderTextview extends TextView {

    public HeaderTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontLoader.getTitleTypeface(context));
    }
}
