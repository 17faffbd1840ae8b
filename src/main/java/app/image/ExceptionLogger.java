/*
 * Records the message as a Crashlytics log line, then the throwable as a non-fatal report that
 * follows it.
 */
package app.image;

import app.report.ErrorReporter;
import app.util.ErrorListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ExceptionLogger implements ErrorReporter, ErrorListener
{
    @Override
    public void logException(Throwable t, String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
