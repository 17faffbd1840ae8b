/*
 * Shrinks and fades pages whose position is between -1 and 1 and leaves the others untouched; each
 * shrunk page also moves sideways by its side margin less half its vertical margin.
 */
package app.image;

import android.view.View;

public class StackPageTransformer extends AppUtils
{
    @Override
    protected void onTransform(View page, float position)
    {
        if ((position >= -1f) && (position <= 1f))
        {

            float pageHeight = page.getHeight();
            // The scale drops one for one with the absolute position and stops at 0.85; for
            // example 0.1 gives 0.9, and alpha 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67.
            float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));

            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = page.getWidth() * (1 - scaleFactor) / 2;

            page.setPivotY(0.5f * pageHeight);
            // Shift the page horizontally to offset the scaling.
            if (position < 0)
                page.setTranslationX(horizontalMargin - verticalMargin / 2);
            else
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);


            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page between 0.5 and 1 according to its scale
            page.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * 0.5f);
        }
    }
}
