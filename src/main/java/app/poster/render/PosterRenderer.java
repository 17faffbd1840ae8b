/*
 * Renders a poster as one bitmap. renderLayer builds a background from the template's type (a
 * decrypted image, a tiled texture, a solid color, a gradient or an image file) and scales it to
 * the zoomed layer size. It then blends in an optional blurred copy and an optional overlay, and
 * draws each image and text layer in sorted key order onto the same canvas. The zoom sets scaleX
 * and scaleY, which the layer drawing, text rendering and drawWatermark all read. drawWatermark
 * draws onto the output and canvas that the latest renderLayer left, so it must run after a render
 * that succeeded.
 */
package app.poster.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import app.filter.BlurOptions;
import blur.BlurProcessor;

import com.ZenneZo.postermaker.main.JniUtils;

import utils.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import database.Template;

import org.json.JSONObject;

import sticker.ColorFilters;
import sticker.ImageItem;

import app.templates.FontLoader;

import text.TextItem;

import app.image.BitmapUtils;
import app.image.ExceptionLogger;
import app.image.ProgressEffects;

/**
 * Holds the per-render state (output, canvas, scale factors), so one instance renders one poster
 * at a time and each renderLayer call replaces that state.
 */
public class PosterRenderer {

    /**
     * The zoomed output size: it starts as the base size and renderLayer recomputes it from the
     * target size and zoom.
     */
    float layerHeight;
    private Context context; //Activity context
    private int textureResId = 0;
    /**
     * The reference size that item coordinates are given in; scaleX and scaleY are the layer size
     * divided by these, truncated to int here.
     */
    int baseWidth, baseHeight;
    float layerWidth;

    /**
     * w and h are the size that template item coordinates are expressed in. The context is cast to
     * Activity when a template asks for blur, so it must be one in that case.
     */
    public PosterRenderer(Context context, float w, float h) {
        this.context = context;
        baseWidth = (int) w;
        baseHeight = (int) h;
        layerWidth = w;
        layerHeight = h;
    }


    /**
     * Keys are sorted with Collections.sort on the raw list, so they must all be mutually
     * Comparable, and a later key is drawn on top of an earlier one. Any value that is not an
     * ImageItem is cast to TextItem, so another type throws ClassCastException.
     */
    private boolean drawLayers(Canvas canvas, Template template, HashMap layers) {
        boolean isOutofMemory = false;

        if (layers.size() != 0) {
            // A HashMap has no order, so the keys are copied to a list to get a stable stacking
            // order.
            List keyList = new ArrayList(layers.keySet());
            Collections.sort(keyList);
            int layerCount = keyList.size();


            for (int i = 0; i < layerCount; i++) {
                try {
                    Object object = layers.get(keyList.get(i));

                    if (object instanceof ImageItem) {

                        ImageItem imageItem = (ImageItem) object;
                        drawImageLayer(canvas, imageItem.getStickerId(), imageItem.getPath(),
                                imageItem);

                    } else {

                        TextItem text = (TextItem) object;
                        drawTextLayer(canvas, text);

                    }
                } catch (Error error) {
                    // The Error is logged and rethrown so that renderLayer's own catch can recycle
                    // the partly drawn output.
                    new ExceptionLogger().logException(error, "OutOfMemoryError");
                    error.printStackTrace();
                    throw error;
                }
            }
        }
        return isOutofMemory;
    }
    /**
     * Draws into output; renderLayer replaces it on each call and drawWatermark reuses it.
     */
    Canvas canvas;
    /**
     * Size of the scaled background, used to place the overlay; it stays 200 by 200 until the
     * first render.
     */
    int bitmapWidth = 200, bitmapHeight = 200;

    /**
     * The same BlurOptions object goes to both the processor and ProgressEffects, and progress is
     * set to 100 before prepare() runs, so the blur is set up before it is applied. renderLayer
     * recycles the returned bitmap after drawing it.
     */
    private Bitmap applyBlur(Activity activity, Bitmap b) {
        try {
            BlurProcessor processor = new BlurProcessor(activity);

            BlurOptions blurOptions = new BlurOptions();
            processor.setOptions(blurOptions);
            ProgressEffects progressEffects = new ProgressEffects(blurOptions);
            progressEffects.setProgress(100);

            processor.prepare();
            return processor.apply(b);
        } catch (Error e) {
            new ExceptionLogger().logException(e, "Error");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Draws the text into a new bitmap the size of rect. It picks the typeface, searches for the
     * largest font size that fits, applies color, alpha and shadow, lays out the text with the
     * item's alignment, and centers the block vertically.
     */
    private Bitmap renderText(TextItem textItem, Rect rect) {
        Bitmap textBitmap;
        String content = textItem.getText();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textPaint.density = metrics.density;
        Typeface typeface = null;

        try {
            // A font name of "default" or "" means the system default; anything else is an asset
            // path. If loading throws, typeface stays null, and setTypeface(null) leaves the paint
            // on the default typeface.
            if (textItem.getFontName().equals("default") || textItem.getFontName().equals("")) {
                typeface = Typeface.DEFAULT;
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), textItem.getFontName());
            }

        } catch (Exception e) {

            e.printStackTrace();
            new ExceptionLogger().logException(e, "Exception");
        }

        textPaint.setTypeface(typeface);

        // The RectF takes rect's width and height in the right and bottom slots, which gives the
        // correct box only because drawTextLayer always passes a rect starting at 0,0.
        // searchTextSize treats the end as exclusive, so sizes from 10 to 999 are tried.
        float textSize = findTextSize(10, 1000, content, new RectF(rect.left,
                rect.top, rect.width(), rect.height()), textPaint);

        // fitsTextSize changed the paint's size while searching, so the chosen size is set again
        // here.
        textPaint.setTextSize(textSize);
        textPaint.setColor(textItem.getTextColor());

        // The item's alpha is a percentage mapped to 0..255; for example 50 gives round(127.5) =
        // 128. It is applied after setColor, because setColor replaces the paint's alpha.
        int alpha = Math.round(textItem.getTextAlpha() / 100f * 0xFF);
        textPaint.setAlpha(alpha);

        // The shadow takes the text's alpha so that faded text gets an equally faded shadow. Its
        // radius is scaled by scaleX to stay in proportion at any zoom, and its zero offsets make
        // it a glow around the glyphs.
        int colorWithOpacity = ColorUtils.setAlphaComponent(textItem.getShadowColor(), alpha);

        textPaint.setShadowLayer(textItem.getShadowRadius() * scaleX, 0, 0, colorWithOpacity);


        StaticLayout textLayout=null;
        // "L" aligns the text to the start, "R" to the end, anything else centers it.
        if (textItem.getAlignment() == null) {
            textLayout=new StaticLayout(content,
                    textPaint, rect.width(),
                    Layout.Alignment.ALIGN_CENTER, 1, 0,
                    true);
        } else if (textItem.getAlignment().equals("L")) {
            textLayout=new StaticLayout(content,
                    textPaint, rect.width(),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0,
                    true);
        } else if (textItem.getAlignment().equals("R")) {
            textLayout=new StaticLayout(content,
                    textPaint, rect.width(),
                    Layout.Alignment.ALIGN_OPPOSITE, 1, 0,
                    true);
        } else {
            textLayout=new StaticLayout(content,
                    textPaint, rect.width(),
                    Layout.Alignment.ALIGN_CENTER, 1, 0,
                    true);
        }


        try {


            // ARGB_8888 keeps the area around the glyphs transparent, so the background drawn
            // under it in drawTextLayer shows through.
            textBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);

            textCanvas.save();

            int textHeight = textLayout.getHeight();
            // center the text block vertically
            float textOffset = (rect.height() - textHeight) / 2;
            // The offset is computed in int math before it becomes a float; for example, a rect
            // 301 high with a 120 high layout gives 181 / 2 = 90. rect.left is 0 for every call
            // from drawTextLayer.
            textCanvas.translate(rect.left, textOffset);
            textLayout.draw(textCanvas);
            textCanvas.restore();
        } catch (Error error) {
            // The Error is logged under two tags and rethrown, so no partial bitmap is returned.
            new ExceptionLogger().logException(error, "OutofMemoryError");
            error.printStackTrace();
            new ExceptionLogger().logException(error, "Exception");
            throw error;
        }
        return textBitmap;
    }



    /**
     * Decodes the drawable, scales one tile by the given factors, and fills a new width by height
     * bitmap with it repeated in both directions. For example, a 64 px tile at scale 0.5 repeats
     * every 32 px. The caller owns the result and recycles it.
     */
    private Bitmap createTiledTexture(Context context, int textureResId, int width, int height, float scaleX, float scaleY) {

        // Scale factors default to 1 if not positive
        float scx = scaleX <= 0 ? 1 : scaleX;
        float scy = scaleY <= 0 ? 1 : scaleY;

        Rect r = new Rect(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), textureResId, options);
        Bitmap scaledTile = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scx), (int) (b.getHeight() * scy), false);
        BitmapShader shader = new BitmapShader(scaledTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawRect(r, paint);

        return bmp;
    }



    /**
     * Scales the item's box to the layer, loads the image, and fits it inside the box while
     * keeping its aspect ratio. It then applies opacity and a color or hue filter, rotates and
     * optionally mirrors the image about its center, and draws it at the box position.
     */
    private void drawImageLayer(Canvas canvas, String imageId, String path, ImageItem imageItem) {
        float x = imageItem.getX();
        float y = imageItem.getY();
        float w = imageItem.getWidth();
        float h = imageItem.getHeight();


        // Adjust to screen resolution
        x *= scaleX;
        y *= scaleY;
        w *= scaleX;
        h *= scaleY;

        // The unfitted box size, kept so the fitted width or height can be checked against it.
        float originalW = w;
        float originalH = h;

        try {
            Bitmap bmp = null;
            if (path.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An empty path means a bundled sticker named by imageId, whose bytes come from
                // native decryption; otherwise the image is read from the file path.
                byte[] data = JniUtils.decryptResourceJNI(context,imageId);
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } else
                bmp = BitmapUtils.cropFromPath(path, context);

            // An image that cannot be decoded is skipped, and the remaining layers are still
            // drawn.
            if (bmp == null) {
                return;
            }

            if (!bmp.isMutable()) {
                bmp = bmp.copy(bmp.getConfig(), true);
            }


            // Example: for a 200 by 100 box and a square image, fitHeight is 200, which is over
            // 100, so the second branch runs and gives fitWidth 100 with x moved by 50. For an
            // image with ratio 4, fitHeight is 50, so y moves by 25 and h becomes 50.
            float imageAspectRatio = (float) bmp.getWidth()
                    / bmp.getHeight();
            // Fit the image inside the layer keeping its aspect ratio
            float fitHeight = w / imageAspectRatio;
            float fitWidth = imageAspectRatio * h;
            if (w <= originalW && fitHeight <= originalH) {
                float ydiff = h - fitHeight;
                y = y + (ydiff / 2);
                h = fitHeight;

            } else if (fitWidth <= originalW && h <= originalH) {
                float xdiff = w - fitWidth;
                x = x + (xdiff / 2);
                w = fitWidth;
            }

            // createScaledBitmap needs positive sizes, so a box that truncates to 0 px draws
            // nothing.
            if ((int) w > 0 && (int) h > 0) {

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) w,
                        (int) h, true);

                Paint paint = new Paint();
                // Opacity is a percentage mapped to 0..255, the same way as text alpha.
                paint.setAlpha(Math
                        .round(imageItem.getOpacity() / 100f * 0xFF));

                ColorFilter filter = null;
                // For the "white" color type, LightingColorFilter(0, color) multiplies every
                // channel by 0 and then adds the color, so each pixel takes that RGB and keeps its
                // alpha, which tints the shape solid. A color of 0 leaves the image unfiltered.
                if (imageItem.getColorType().equals("white")) {
                    if (imageItem.getColor() != 0) {
                        filter = new LightingColorFilter(0,
                                imageItem.getColor());
                    }
                } else {
                    // Hue 0 forces white, 360 forces black, 1 to 5 leaves colors unchanged, and
                    // other values go to forHue.
                    if (imageItem.getHue() == 0) {
                        // The same multiply-by-zero filter, used here to paint the whole shape
                        // solid white or solid black.
                        filter = new LightingColorFilter(0,
                                Color.WHITE);
                    } else if (imageItem.getHue() == 360) {
                        filter = new LightingColorFilter(0,
                                Color.BLACK);
                    } else if (imageItem.getHue() >= 1
                            && imageItem.getHue() <= 5) {


                    } else {
                        filter = ColorFilters.forHue(imageItem
                                .getHue());
                    }

                }

                if (filter != null) {
                    paint.setColorFilter(filter);
                }
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);


                // Half sizes used as the pivot for rotation and mirroring, truncated to whole
                // pixels.
                int bmpWidthOver2 = (int) (w / 2);
                int bmpHeightOver2 = (int) (h / 2);

                // Pre-operations act on points first, so each pixel is mirrored, then rotated
                // about the bitmap's center, and finally moved by postTranslate. This keeps both
                // pivots in the bitmap's own coordinates.
                Matrix matrix = new Matrix();
                matrix.preRotate(imageItem.getRotation(), bmpWidthOver2, bmpHeightOver2);

                if (imageItem.getFlipHorizontal() != 0) {
                    // mirror horizontally around the center
                    matrix.preScale(-1, 1, bmpWidthOver2, bmpHeightOver2);
                }
                matrix.postTranslate(x, y);
                canvas.drawBitmap(scaledBitmap, matrix, paint);
                // Only the scaled copy is recycled here; the decoded bmp is left alone.
                scaledBitmap.recycle();
            }
        } catch (Error e) {
            new ExceptionLogger().logException(e, "OutOfMemoryError");
            e.printStackTrace();
            throw e;
        }
    }



    /**
     * Builds a layer bitmap the size of the box with its background (texture or color) and the
     * rendered text. The layer is then rotated about its own center and placed so that its
     * unrotated top-left corner sits at the scaled x, y.
     */
    private void drawTextLayer(Canvas canvas, TextItem textItem) {
        // Get text position
        float x = textItem.getX();
        float y = textItem.getY();
        float w = textItem.getWidth();
        float h = textItem.getHeight();
        Bitmap textBitmap;

        // Adjust to screen resolution
        x *= scaleX;
        y *= scaleY;
        w *= scaleX;
        h *= scaleY;

        // A box that truncates to 0 px in either direction draws nothing.
        if ((int) w > 0 && (int) h > 0) {

            Rect rect = new Rect(0, 0, (int) w, (int) h);

            try {
                textBitmap = renderText(textItem, rect);

                Bitmap layerBitmap = Bitmap.createBitmap((int) w, (int) h,
                        Bitmap.Config.ARGB_8888);
                Canvas layerCanvas = new Canvas(layerBitmap);

                Paint bgPaint = new Paint();
                // A background color of 0 means none.
                if (textItem.getBgColor() != 0)

                    bgPaint.setColor(textItem.getBgColor());

                else
                    bgPaint.setColor(Color.TRANSPARENT);

                bgPaint.setAntiAlias(true);
                bgPaint.setFilterBitmap(true);

                layerCanvas.translate(0, 0);

                // bgAlpha is applied as a raw 0..255 value, unlike the percentage alphas, and it
                // overrides the color's own alpha because it is set after setColor.
                bgPaint.setAlpha(textItem.getBgAlpha());

                // A texture name of "0" means no texture. Otherwise the name is looked up as a
                // drawable and tiled over the whole layer. The texture is drawn with bgPaint, so
                // only bgAlpha affects it, and the background color is used only when there is no
                // texture.
                if (!textItem.getBgDrawable().equals("0")) {
                    int txId = context.getResources().getIdentifier(textItem.getBgDrawable(),
                            "drawable", context.getPackageName());
                    // Passing the zoom factors scales the tile along with the poster.
                    Bitmap texture = createTiledTexture(context, txId, (int) w, (int) h, scaleX, scaleY);
                    layerCanvas.drawBitmap(texture, 0, 0, bgPaint);
                    texture.recycle();
                } else {

                    // drawPaint fills the whole layer bitmap with the background color.
                    if (textItem.getBgColor() != 0)
                        layerCanvas.drawPaint(bgPaint);
                }

                // Draw text on top of background and texture layers

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);

                layerCanvas.drawBitmap(textBitmap, 0, 0, paint);

                // The matrix moves the layer's center to the origin, rotates it, and moves the
                // center to x + w/2, y + h/2. For example, with w 200, h 100, x 10 and y 20, the
                // rotation is about (110, 70) on the poster.
                Matrix matrix = new Matrix();
                int bmpWidthOver2 = (int) (w / 2);
                int bmpHeightOver2 = (int) (h / 2);
                matrix.preTranslate(-bmpWidthOver2, -bmpHeightOver2);
                matrix.postRotate(textItem.getRotation());
                matrix.postTranslate(x + bmpWidthOver2, y + bmpHeightOver2);

                canvas.drawBitmap(layerBitmap, matrix, paint);

                // Both temporary bitmaps are recycled once they are drawn onto the poster canvas.
                textBitmap.recycle();
                layerBitmap.recycle();
            } catch (Error error) {
                new ExceptionLogger().logException(error, "OutOfMemoryError");
                error.printStackTrace();
                throw error;
            }
        }
    }

    /**
     * Largest box of ratio w:h inside the screen; e.g. 1080x1920 with 16:9 gives heightAtFullWidth 607.5, so
     * the result is 1080x608, since the subtraction form rounds the fractional side up.
     */
    public int[] computeFitSize(float screenwidth, float screenheight, int w, int h) {
        float heightAtFullWidth = heightForWidth(w, h, screenwidth, screenheight);
        float widthAtFullHeight = widthForHeight(w, h, screenwidth, screenheight);
        int[] fitSize = new int[2];
        // The branches are checked in order. If the ratio is narrower than the screen, full height
        // is kept; otherwise full width is kept. If neither side is short, as with 9:16 on a 1080
        // by 1920 screen, the screen size is returned unchanged.
        if (widthAtFullHeight < screenwidth) {
            fitSize[0] = (int) screenwidth - (int) (screenwidth - widthAtFullHeight);
            fitSize[1] = (int) screenheight;
        } else if (heightAtFullWidth < screenheight) {
            fitSize[0] = (int) screenwidth;
            fitSize[1] = (int) screenheight - (int) (screenheight - heightAtFullWidth);
        } else {
            fitSize[0] = (int) screenwidth;
            fitSize[1] = (int) screenheight;
        }

        return fitSize;
    }

    /**
     * An empty ratio returns the screen size. Otherwise only the first two ":" fields are read, so
     * a "w:h:W:H" ratio also works here, and a non-numeric field throws NumberFormatException.
     */
    public int[] parseFitSize(int screenWidth, int screenHeight, String aspectratio) {

        if (aspectratio.equals("")) return new int[]{screenWidth, screenHeight};
        String[] ratio = aspectratio.split(":");
        int w = Integer.parseInt(ratio[0]);
        int h = Integer.parseInt(ratio[1]);
        return computeFitSize(screenWidth, screenHeight, w, h);
    }

    /**
     * Center-crops input to the ratioWidth:ratioHeight ratio; e.g. 1000x500 at 1:1 gives widthAtFullHeight
     * 500, so a 500x500 slice starting at x 250 is returned.
     */
    public Bitmap cropToAspect(Bitmap input, int ratioWidth, int ratioHeight) {
        float bmpw, bmph, heightAtFullWidth, widthAtFullHeight;
        Bitmap cropped = null, widthCrop = null;
        bmpw = input.getWidth();
        bmph = input.getHeight();


        heightAtFullWidth = heightForWidth(ratioWidth, ratioHeight, bmpw, bmph);
        widthAtFullHeight = widthForHeight(ratioWidth, ratioHeight, bmpw, bmph);

        // If the ratio is narrower than the image, a full-height slice is taken, with the width
        // difference split evenly on both sides.
        if (widthAtFullHeight < bmpw) {
            int filler = (int) (bmpw - widthAtFullHeight);
            widthCrop = Bitmap.createBitmap(input, filler / 2, 0, (int) widthAtFullHeight,
                    (int) bmph);
        }

        // If the ratio is wider than the image, a full-width slice is centered vertically in the
        // same way and used instead of the width crop.
        if (heightAtFullWidth < bmph) {
            int filler = (int) (bmph - heightAtFullWidth);
            cropped = Bitmap.createBitmap(input, 0, filler / 2, (int) bmpw,
                    (int) heightAtFullWidth);

        } else
            cropped = widthCrop;

        // When the ratio matches exactly, the input object itself is returned, so the caller must
        // not recycle both it and the result.
        if (widthAtFullHeight == bmpw && heightAtFullWidth == bmph)
            cropped = input;

        return cropped;
    }

    /**
     * An empty ratio returns the same bitmap. Otherwise only the first two ":" fields are used for
     * a center crop.
     */
    public Bitmap cropToRatio(Bitmap bitmap, String aspectRatio) {
        if (aspectRatio.equals("")) {
            return bitmap;
        } else {
            String[] split = aspectRatio.split(":");
            return cropToAspect(bitmap, Integer.parseInt(split[0]),
                    Integer.parseInt(split[1]));
        }
    }

    float zoom = 1;
    /**
     * The bitmap from the latest render; it is recycled and cleared if that render fails with an
     * Error.
     */
    Bitmap output = null;
    /**
     * Layer size divided by base size. The draw methods, renderText and drawWatermark multiply
     * item coordinates, shadow radii and margins by these.
     */
    float scaleX = 1, scaleY = 1;

    /**
     * The template ratio is either empty, "w:h", or "w:h:W:H", where W and H replace the base size
     * as the target size. The background is built according to the template type, then blur,
     * overlay and layers are drawn on it, and the same mutable bitmap is returned.
     */
    public Bitmap renderLayer(Template template, HashMap layers, int zoomPercent) {
        float screenW, screenH;

        if ("".equals(template.getRatio())) {
            screenW = baseWidth;
            screenH = baseHeight;
        } else {
            String[] ratio = template.getRatio().split(":");

            if(ratio.length>2){
                screenW=Integer.parseInt(ratio[2]);
                screenH=Integer.parseInt(ratio[3]);
            }else {

                screenW = baseWidth;
                screenH = baseHeight;
            }
            // These are static fields, so they hold the values of the most recent render across
            // all renderer instances.
            FontLoader.aspectWidth = Integer.parseInt(ratio[0]);
            FontLoader.aspectHeight = Integer.parseInt(ratio[1]);
        }

        // zoomPercent is a percentage of that size; e.g. 1080 at 50 gives a 540 wide layer and,
        // with base 1080, scaleX 0.5.
        layerWidth = screenW * zoomPercent / 100;
        layerHeight = screenH * zoomPercent / 100;

        FontLoader.renderWidth = (int) layerWidth;
        FontLoader.renderHeight = (int) layerHeight;
        // The scale is taken against the base size, not the target size; for example, base 1080
        // with target 2160 at zoom 100 gives scaleX 2.
        scaleX = layerWidth / baseWidth;
        scaleY = layerHeight / baseHeight;

        try {
            // Each render starts a new bitmap, so nothing is drawn on one returned before.
            output = null;


            // A type that matches none of these branches leaves output null, so the white fallback
            // below is used.
            if (template.getType().equals("Background")){
                // The bundled image is decrypted, decoded, and center-cropped to the ratio before
                // being scaled to the layer.
                byte[] imageBytes=JniUtils.decryptResourceJNI(context, template.getImageName());
                BitmapFactory.Options options=new BitmapFactory.Options();
                output = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                output = cropToRatio(output,template.getRatio());
            } else if (template.getType().equals("Texture")) {
                // textureSize is a number scaled by scaleX and truncated; for example, "100" at
                // scaleX 0.5 gives 50. A value that cannot be parsed keeps the default of 100.
                textureResId = context.getResources().getIdentifier(
                        template.getImageName(), "drawable", context.getPackageName());
                String scale = template.getTextureSize();
                int texturescale = 100;
                try {
                    texturescale = (int) (Integer.parseInt(scale) * scaleX);
                } catch (Exception e) {
                    new ExceptionLogger().logException(e, "NumberFormatException");
                }

                output = Bitmap.createBitmap((int) layerWidth,
                        (int) layerHeight, Bitmap.Config.ARGB_8888);
                output = FontLoader.createTexture(context, template.getImageName(),
                        output, texturescale);
            } else if (template.getType().equals("Color")) {
                int myColor = 0;
                try {
                    // The color data is hex without "#", which Color.parseColor reads as RRGGBB or
                    // AARRGGBB; anything unreadable becomes white.
                    myColor = Color.parseColor("#" + template.getColorData());
                } catch (Exception e) {
                    new ExceptionLogger().logException(e, "NumberFormatException");
                    myColor = Color.WHITE;
                }

                output= BitmapUtils.createSolidBitmap(myColor, (int) layerWidth, (int) layerHeight);
            }else if (template.getType().equals("Gradient")) {
                try {
                    // The JSON must have Orient (a GradientDrawable.Orientation name), Color1 and
                    // Color2 as ints, Type ("LINEAR" or anything else for radial), and Prog_radius
                    // for radial gradients. A missing key or an unknown orientation throws an
                    // exception that is caught here, which leaves output null and so white.
                    JSONObject gradient = new JSONObject(template.getColorData());

                    String orientation = gradient.getString("Orient");
                    int color1 = gradient.getInt("Color1");
                    int color2 = gradient.getInt("Color2");

                    GradientDrawable gradientDrawable = new GradientDrawable(
                            GradientDrawable.Orientation.valueOf(orientation),
                            new int[]{
                                    color1, color2});
                    gradientDrawable.mutate();
                    // The gradient is drawn at the largest ratio-shaped size inside the layer; the
                    // bitmap is stretched to the layer size later.
                    int[] fitSize = parseFitSize((int) layerWidth, (int) layerHeight, template.getRatio());
                    if (gradient.getString("Type").equals("LINEAR")) {
                        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        // The linear gradient is drawn as a square as wide as the fit width, then
                        // center-cropped to the ratio.
                        output = FontLoader.drawableToBitmap(gradientDrawable, fitSize[0], fitSize[0]);
                        output = cropToRatio(output,template.getRatio());
                    } else {
                        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                        // The radius is the shorter side times Prog_radius percent, in int math;
                        // for example, 1080 by 1350 at 50 gives 540.
                        if (fitSize[0] > fitSize[1])
                            gradientDrawable.setGradientRadius(fitSize[1] * gradient.getInt("Prog_radius") / 100);
                        else
                            gradientDrawable.setGradientRadius(fitSize[0] * gradient.getInt("Prog_radius") / 100);

                        output = FontLoader.drawableToBitmap(gradientDrawable, fitSize[0], fitSize[1]);
                    }
                } catch (Exception e) {
                    new ExceptionLogger().logException(e, "JSONException");
                    e.printStackTrace();
                }

            } else if (template.getType().equals("Temp_Path")) {
                // The path's first ":" field must name an existing file, or output stays null and
                // the background is white. With more fields, the whole string goes to
                // cropFromPath; otherwise the file is decoded as a mutable bitmap. Exceptions fall
                // back to white, while Errors are rethrown.
                String[] parts = template.getTempPath().split(":");
                File imgFile = new File(parts[0]);
                if (imgFile.exists()) {
                    try {
                        if (parts.length > 1) {


                            output = BitmapUtils.cropFromPath(
                                    template.getTempPath(), context);

                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;

                            output = BitmapFactory.decodeFile(
                                    imgFile.getAbsolutePath(), options);

                        }
                    } catch (Exception e) {
                        new ExceptionLogger().logException(e,
                                "Exception");
                        e.printStackTrace();
                    } catch (Error error) {
                        new ExceptionLogger().logException(error,
                                "OutofMemoryError");
                        error.printStackTrace();
                        throw error;

                    }

                }
            }



            // A background that could not be made, such as a photo that is gone, is white, as an
            // unreadable color is.
            if (output == null) output = BitmapUtils.createSolidBitmap(Color.WHITE, (int) layerWidth, (int) layerHeight);
            // The background is stretched to exactly the layer size whatever its own shape, so its
            // width and height match the scale factors used for the layers.
            output = Bitmap.createScaledBitmap(output, (int) layerWidth, (int) layerHeight, true);
            bitmapWidth = output.getWidth();
            bitmapHeight = output.getHeight();


            // A Canvas can only draw into a mutable bitmap, so an immutable decode is copied
            // first.
            if (!output.isMutable()) output = output.copy(output.getConfig(), true);
            canvas = new Canvas(output);

            Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // blurAlpha is 0..255, and a blurred copy is drawn over the background at that alpha,
            // so 255 fully replaces it with the blurred version.
            if (template.getBlurAlpha() > 0) {
                blurPaint.setAlpha(template.getBlurAlpha());
                Bitmap bitmap=applyBlur((Activity)context,output);
                canvas.drawBitmap(bitmap, 0, 0, blurPaint);
                bitmap.recycle();
            }

            // The overlay is drawn only when it is named and its alpha is positive. It is decoded
            // at about the layer size and stretched into the square destination.
            if (!template.getOverlayName().equals("") && template.getOverlayAlpha() > 0) {
                Paint paint = new Paint();
                int overlayResId = context.getResources().getIdentifier(
                        template.getOverlayName(), "drawable", context.getPackageName());
                Bitmap overlay = BitmapUtils.decodeSampledResource(
                        context.getResources(), overlayResId,
                        (int) layerWidth, (int) layerHeight);
                paint.setAlpha(template.getOverlayAlpha());
                int overlayWidth = overlay.getWidth();
                int overlayHeight = overlay.getHeight();
                // Square destination centered on the longer side
                int left = 0;
                int top = 0;
                int right = bitmapWidth;
                int bottom = bitmapHeight;
                // Example: for a 1080 by 1350 output, left is (1080 − 1350) / 2 = −135 and right
                // is 1215. The overlay fills a 1350 square, and its sides fall off the canvas.
                if (bitmapHeight > bitmapWidth) {
                    left = (bitmapWidth - bitmapHeight) / 2;
                    right = bitmapHeight + left;

                } else {
                    top = (bitmapHeight - bitmapWidth) / 2;
                    bottom = bitmapWidth + top;
                }
                Rect src = new Rect(0, 0, overlayWidth, overlayHeight);
                Rect dst = new Rect(left, top, right, bottom);
                canvas.drawBitmap(overlay, src, dst, paint);
                overlay.recycle();
            }

            // The layers are drawn last, so they sit above the background, blur and overlay.
            drawLayers(canvas, template, layers);
        } catch (Error error) {
            new ExceptionLogger().logException(error, "OutofMemoryError");
            error.printStackTrace();
            // The partly drawn bitmap is freed and the field is cleared before the Error is
            // rethrown, so no half-rendered poster stays reachable.
            if (output != null) {
                output.recycle();
                output = null;
            }
            throw error;
        }

        return output;
    }


    /**
     * Draws a badge into the bottom-right corner of the last rendered output, with a 2 dp margin
     * scaled by scaleX. It changes that bitmap in place and returns it, so it needs a successful
     * renderLayer first.
     */
    public Bitmap drawWatermark(){
        Bitmap bitmap = BitmapUtils.createBadge(context, output.getWidth(), scaleX);

        float margin = AppInfo.dpToPx(context, 2.0F) * scaleX;

        canvas.drawBitmap(bitmap, output.getWidth() - bitmap.getWidth() - margin, output.getHeight() - bitmap.getHeight() - margin, null);

        bitmap.recycle();
        return output;
    }
    /**
     * Returns -1 when text laid out at size textSize fits inside bounds and 1 otherwise; it never
     * returns 0, so searchTextSize never takes its early-return branch.
     */
    public int fitsTextSize(int textSize, String text, RectF bounds, TextPaint paint)
    {
        // This changes the caller's paint, so the caller must set the final size again after the
        // search.
        paint.setTextSize(textSize);
        RectF textRect = new RectF();
        // The text is laid out at the bounds width, so it wraps as it will when drawn, and the
        // layout height becomes the height of the measured box.
        StaticLayout layout = new StaticLayout(text, paint, (int) bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1,0, true);
        textRect.bottom=layout.getHeight();
        int widestLine=-1;

        //looking for horizontal outbounds
        int lineCount = layout.getLineCount();
        for (int j = 0; j < lineCount; j++){
            int lineEnd = layout.getLineEnd(j);
            // A wrapped line must end right after a space or hyphen; a break anywhere else means
            // StaticLayout split a word, which counts as not fitting. A line ended by a line break
            // of the text split no word, even when the break is the last character.
            if(j<lineCount-1 && lineEnd>0) {
                if (text.charAt(lineEnd - 1) != '\n' && !isBreakChar(text.charAt(lineEnd - 1), text.charAt(lineEnd))) {
                    return 1;
                }
            }
            // A line's width is its right edge minus its left edge, truncated to int; the widest
            // line sets the box width.
            if(widestLine< layout.getLineRight(j)-layout.getLineLeft(j))
                widestLine= (int) layout.getLineRight(j)-(int)layout.getLineLeft(j);
        }
        textRect.right=widestLine;
        textRect.offsetTo(0, 0);

        // The measured box starts at 0,0, so with bounds from renderText starting at 0,0 this
        // checks that both the widest line and the total height fit.
        if (bounds.contains(textRect))
            return -1;
        else
            return 1;
    }

    /**
     * A binary search over start to end − 1 that returns the largest size that fits. For example,
     * if sizes up to 50 fit, the last probe 51 fails, tempEnd becomes 50, and 50 is returned. If
     * no size fits, the result is start − 1, for example 9.
     */
    private int searchTextSize(int start, int end, String text, RectF bounds, TextPaint paint){
        int tempEnd = end - 1;
        int mid = start;
        while (start <= tempEnd) {
            // The unsigned shift halves the sum without a sign error even if start + tempEnd
            // overflowed.
            mid = (start + tempEnd) >>> 1;
            int midValCmp = fitsTextSize(mid, text, bounds, paint);
            if (midValCmp < 0) {
                // keep the previous lower bound as the last fitting size
                int nextStart = mid + 1;
                mid = start;
                start = nextStart;
            } else if (midValCmp > 0) {
                tempEnd = mid - 1;
                mid = tempEnd;
            } else {
                return mid;
            }
        }
        return mid;
    }

    private int findTextSize(int start, int end, String text, RectF bounds, TextPaint paint){
        return searchTextSize(start,end,text,bounds,paint);
    }

    /**
     * Height of a w:h box at full screen width; for example, 16:9 at 1080 gives 607.5.
     */
    private float heightForWidth(int w, int h, float screenw, float screenh) {

        return h * screenw / w;
    }

    /**
     * Width of a w:h box at full screen height; for example, 9:16 at 1920 gives 1080.
     */
    private float widthForHeight(int w, int h, float screenw, float screenh) {

        return w * screenh / h;
    }

    /**
     * A line that ends after a space or a hyphen was broken between words.
     */
    public boolean isBreakChar(char before, char after) {
        // Only the character before the break counts; after is ignored.
        return (before == ' ' || before == '-');
    }

}
