/*
 * Computes one colour from a bitmap by averaging each ARGB channel separately over all of its
 * pixels.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;

/** Colours derived from bitmaps. */
public final class ColorUtils2 {

    private ColorUtils2() {
    }

    /** The average colour (with alpha) of the bitmap's pixels. */
    public static int averageColor(Context context, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The sums are longs because an int would overflow: 16,000,000 white pixels sum to about
        // 4.08e9 per channel.
        long a = 0, r = 0, g = 0, b = 0;
        for (int p : pixels) {
            // An unsigned shift keeps an alpha of 0x80 or more from being sign-extended into a
            // negative sum.
            a += p >>> 24;
            r += (p >> 16) & 0xFF;
            g += (p >> 8) & 0xFF;
            b += p & 0xFF;
        }
        // Guards the division when the bitmap has no pixels; every channel then comes out 0.
        int n = Math.max(1, pixels.length);
        // Each average lies in 0..255, so the shifted channels never overlap. Averaging 0xFF000000
        // and 0xFFFFFFFF gives alpha 255 and 127 per colour channel, because integer division
        // truncates 255 / 2, so the result is 0xFF7F7F7F.
        return (int) ((a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n));
    }
}
