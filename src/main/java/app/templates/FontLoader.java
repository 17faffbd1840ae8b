/*
 * Static helpers shared by the screens: typefaces cached per asset name in FONTS, slide
 * animations, the save and cache folders, resource lookups by name, and texture tiling. The
 * background and texture arrays are filled by the static block when the class loads, so they are
 * complete before anyone reads them. screenWidth, screenHeight and the aspect and render sizes are
 * plain static fields that other classes write and read; nothing here guards them.
 */
package app.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.res.AnimIds;

/** The app's fonts (from assets), panel animations and folders. */
public final class FontLoader {
    /**
     * Guarded by load's synchronization; entries are never removed, so each font stays cached for
     * the life of the process.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    /** Display names of the font assets, in the order a font list passes their paths. */
    public static final String[] fontDisplayNames = {"Cabin Bold", "Cabin SemiBold", "Default"};

    /**
     * Private constructor: the class has only static members.
     */
    private FontLoader() {
    }

    /** A font from the assets folder, loaded once. */
    public static synchronized Typeface load(Context context, String assetName) {
        // The first call for a name reads the asset; later calls return the same Typeface object.
        Typeface typeface = FONTS.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            FONTS.put(assetName, typeface);
        }
        return typeface;
    }

    /** Titles, headers and buttons. */
    public static Typeface getTitleTypeface(Context context) {
        return load(context, "Cabin-Bold.ttf");
    }

    /** Body texts, labels and tabs. */
    public static Typeface getSimpleTypeface(Context context) {
        return load(context, "Cabin-SemiBold.ttf");
    }

    public static Animation getShowAnimation(Context context) {
        // loadAnimation builds a new Animation on each call, so two views can run it at the same
        // time.
        return AnimationUtils.loadAnimation(context, AnimIds.slideIn);
    }

    public static Animation getHideAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, AnimIds.slideOut);
    }

    /** The public Pictures folder; the app keeps its designs in its "Poster Maker" sub-folder. */
    public static File getSaveDirectory() {
        // Built from the external storage root; callers add the "Poster Maker" sub-folder and
        // create it with mkdirs themselves.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    /** A folder of the given name in the app's cache, made when missing. */
    public static File getTempDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // The mkdirs result is not checked; an existing folder is returned as it is.
        dir.mkdirs();
        return dir;
    }

    /** Built-in backgrounds: asset names of the images, and of their thumbnails, in the same order. */
    public static final String[] backgroundNames = new String[12];
    public static final String[] backgroundPaths = new String[12];
    /** Built-in textures: drawable names of the tiles, and asset names of their thumbnails. */
    public static final String[] textureNames = new String[12];
    public static final String[] texturePaths = new String[12];

    static {
        // For i = 0 the number is "01", giving backgrounds/bg_01.png,
        // backgrounds/thumbs/bg_01.png, texture_01 and textures/texture_01.png; Locale.ROOT keeps
        // the digits ASCII in every locale.
        for (int i = 0; i < 12; i++) {
            String number = String.format(Locale.ROOT, "%02d", i + 1);
            backgroundNames[i] = "backgrounds/bg_" + number + ".png";
            backgroundPaths[i] = "backgrounds/thumbs/bg_" + number + ".png";
            textureNames[i] = "texture_" + number;
            texturePaths[i] = "textures/texture_" + number + ".png";
        }
    }

    /** The screen size less the title and tab bars, published by TemplateFragment. */
    public static int screenWidth, screenHeight;
    /** The ratio and pixel size of the poster last rendered. */
    public static int aspectWidth, aspectHeight;
    public static int renderWidth, renderHeight;

    /** A resource's id by type ("raw", "drawable", ...) and name; 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier looks the name up at run time, so type and name must match the resource
        // exactly.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The text of a string resource given by type ("string") and name. */
    public static String resolveString(Context context, String type, String name) {
        // A missing name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(getResourceId(context, type, name));
    }

    /** Fills bitmap with the named drawable tiled at scalePercent of its size, and returns it. */
    public static Bitmap createTexture(Context context, String textureName, Bitmap bitmap, int scalePercent) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes the tile at its stored pixel size, so the percentage is the only
        // scaling applied.
        options.inScaled = false;
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(),
                getResourceId(context, "drawable", textureName), options);
        // For example, a 120x80 tile at 50 becomes 60x40; 0 or a negative value keeps 100%, and
        // max(1, ...) keeps at least one pixel each way.
        float scale = scalePercent > 0 ? scalePercent / 100f : 1f;
        tile = Bitmap.createScaledBitmap(tile, Math.max(1, Math.round(tile.getWidth() * scale)),
                Math.max(1, Math.round(tile.getHeight() * scale)), true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // REPEAT in both directions tiles from the bitmap's origin, and drawPaint paints over
        // every pixel of the given bitmap.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(bitmap).drawPaint(paint);
        return bitmap;
    }

    /** The drawable drawn over a new width x height bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setBounds stretches the drawable to the full bitmap, and the drawable keeps these bounds
        // after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
