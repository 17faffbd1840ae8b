/*
 * Acts as a normal image view, except that onDraw draws nothing while its drawable is a
 * BitmapDrawable whose bitmap has been recycled, because drawing a recycled bitmap throws. Any
 * other drawable is drawn as usual.
 */
package com.ZenneZo.postermaker.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewForGlide extends AppCompatImageView {
    @Override
    protected void onDraw(Canvas canvas) {
        if(getDrawable() instanceof BitmapDrawable){
            if(((BitmapDrawable)getDrawable()).getBitmap().isRecycled()){
                return;
            }
        }
        super.onDraw(canvas);
    }

    public ImageViewForGlide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
