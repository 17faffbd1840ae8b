// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package com.msl.textmodule;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the text module's AutoResizeTextView (a library not served here): a TextView whose
 * text size is a maximum; at layout it shrinks the text until it fits the view, down to the
 * minimum set with setMinTextSize (same unit as setTextSize(float), sp).
 */
public class AutoResizeTextView extends TextView {

    private float maxTextSizePx;
    private float minTextSizePx;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSizePx = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSizePx = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    public void setMinTextSize(float minTextSize) {
        minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float size = fittingSize(width, height);
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /** The largest whole pixel size up to the maximum at which the text fits; the minimum if none. */
    private float fittingSize(int width, int height) {
        // measured as shown (e.g. in capitals with setAllCaps)
        CharSequence text = getTransformationMethod() == null ? getText()
                : getTransformationMethod().getTransformation(getText(), this);
        TextPaint paint = new TextPaint(getPaint());
        int low = (int) Math.ceil(minTextSizePx), high = (int) maxTextSizePx, best = low;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            paint.setTextSize(mid);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            boolean fits = layout.getHeight() <= height;
            for (int i = 0; fits && i < layout.getLineCount(); i++) {
                fits = layout.getLineWidth(i) <= width;
            }
            if (fits) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }
}
