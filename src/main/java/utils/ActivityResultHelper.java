/*
 * Holds a two-value media kind and a fallback that writes unhandled activity results to the debug
 * log under the "ActivityResult" tag.
 */
package utils;

import android.content.Intent;
import android.util.Log;

import app.image.ExceptionLogger;

/** Results that come back to the app's screens, and the kinds of media it shares. */
public final class ActivityResultHelper {
    private ActivityResultHelper() {
    }

    public enum MediaType {
        IMAGE, VIDEO
    }

    /** A result that no screen handles itself: it is only recorded in the log. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent result, ExceptionLogger logger) {
        // The Intent is appended only when present, so a result with no data still logs both
        // codes.
        Log.d("ActivityResult", "request " + requestCode + ", result " + resultCode + (result != null ? ", " + result : ""));
    }
}
