// STAND-IN for outside code that can't be had here; the class comment below says what it stands for.
package com.google.firebase.crashlytics;

import android.util.Log;

/** STAND-IN for the crash-reporting service, which can't be reached here: it writes to Logcat. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Works without Firebase initialization, unlike the real getInstance, which then throws.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "recorded exception", throwable);
    }
}
