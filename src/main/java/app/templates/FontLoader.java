package app.templates;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.res.AnimIds;

/** The app's fonts (from assets), panel animations and folders. */
public final class FontLoader {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    private FontLoader() {
    }

    /** A font from the assets folder, loaded once. */
    public static synchronized Typeface load(Context context, String assetName) {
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
        return AnimationUtils.loadAnimation(context, AnimIds.slideIn);
    }

    public static Animation getHideAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, AnimIds.slideOut);
    }

    /** The public Pictures folder; the app keeps its designs in its "Poster Maker" sub-folder. */
    public static File getSaveDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** A folder of the given name in the app's cache, made when missing. */
    public static File getTempDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
