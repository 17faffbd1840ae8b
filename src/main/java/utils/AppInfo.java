/*
 * Gathers stateless static helpers for pixel sizes, typeface-styled resource strings and a
 * plain-text report of the app version and device.
 */
package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;

/** Small helpers about the device and the app's look: sizes, styled texts and a device report. */
public final class AppInfo {
    private AppInfo() {
    }

    /** Density-independent pixels to whole pixels on this device. */
    public static int dpToPx(Context context, float dp) {
        // applyDimension scales by the display density and the result is rounded to the nearest
        // pixel: 10 dp at density 2.625 gives 26.25, so 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The string resource set in the given typeface, e.g. for a tab title. */
    public static CharSequence getStyledString(Context context, Typeface typeface, int stringId) {
        SpannableString text = new SpannableString(context.getString(stringId));
        // One span covers the whole string; with EXCLUSIVE_EXCLUSIVE, text later inserted at
        // either end is not styled.
        text.setSpan(new TypefaceSpan(typeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** App version and device details, one per line, for support mails. */
    public static String getDeviceInfo(Context context) {
        // Stays empty if the package lookup fails, so the report is still built, with nothing
        // after its first label.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "App version: " + version
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
