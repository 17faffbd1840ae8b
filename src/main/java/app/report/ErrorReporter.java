/*
 * One call reports a caught Throwable with a message; the implementer decides where it goes.
 */
package app.report;

/** Records an exception with a message for the crash report. */
public interface ErrorReporter {
    void logException(Throwable t, String message);
}
