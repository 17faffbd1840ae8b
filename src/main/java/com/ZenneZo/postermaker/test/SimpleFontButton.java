/*
 * Button that applies FontLoader's simple typeface when built from a layout, so each instance gets
 * that font without extra code.
 */
package com.ZenneZo.postermaker.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

import app.templates.FontLoader;

public class SimpleFontButton extends Button {

    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontLoader.getSimpleTypeface(context));
    }
}
