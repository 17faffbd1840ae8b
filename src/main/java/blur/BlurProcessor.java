/*
 * apply copies the input's pixels, runs three rounds of a horizontal then a vertical box blur
 * between the pixel array and a buffer, and builds a new bitmap from the result. The radius is
 * read from the options only in prepare, so setOptions or a changed value takes effect after the
 * next prepare. Before any prepare the radius is 0 and apply returns a plain copy.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.BlurOptions;

/**
 * Blurs a bitmap on the CPU: three box-blur passes each way (close to a Gaussian), with the radius
 * the options give.
 */
public class BlurProcessor {

    private BlurOptions options = new BlurOptions();
    /**
     * The blur value times 100, rounded: 2.5 percent is stored as 250.
     */
    private int radiusPercent100;

    public BlurProcessor(Context context) {
    }

    public void setOptions(BlurOptions options) {
        this.options = options;
    }

    /** Takes the options' current value for the next apply. */
    public void prepare() {
        radiusPercent100 = Math.round(options.getValue() * 100);
    }

    /** A new blurred bitmap of the same size; the input is left as it is. */
    public Bitmap apply(Bitmap input) {
        int w = input.getWidth();
        int h = input.getHeight();
        // For example, 250 on an 800x600 bitmap gives 600 * 250 / 10000 = 15 pixels, which is a
        // 31-pixel window.
        int radius = Math.round(Math.min(w, h) * radiusPercent100 / 10000f);
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] buffer = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, w, h, radius, 1, w);
                // The horizontal pass reads pixels into buffer and the vertical pass writes back,
                // so each round ends in pixels.
                boxBlur(buffer, pixels, h, w, radius, w, 1);
            }
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Averages each line of src over a window of 2 * radius + 1 (edges clamped) into dst. Lines are
     * lineCount long runs of lineLength pixels, step apart within a line and lineStride apart.
     */
    private static void boxBlur(int[] src, int[] dst, int lineLength, int lineCount, int radius, int step,
                                int lineStride) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for the first pixel; clamping repeats the edge pixel for positions
            // that fall outside the line.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, lineLength) * step];
                // >>> keeps the alpha byte unsigned; the other channels are shifted with >> and
                // masked with 0xFF.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < lineLength; i++) {
                // Integer division truncates each channel's average.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel leaving on the left is subtracted and the
                // one entering on the right is added.
                int out = src[start + clamp(i - radius, lineLength) * step];
                int in = src[start + clamp(i + radius + 1, lineLength) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
