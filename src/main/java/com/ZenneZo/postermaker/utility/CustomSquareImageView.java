/*
 * Makes the image view square by measuring it with its width spec reused as the height spec.
 */
package com.ZenneZo.postermaker.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView as high as it is wide. */
public class CustomSquareImageView extends ImageView {
    public CustomSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so the height follows the width's mode and size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
