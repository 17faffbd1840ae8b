/*
 * Single-method callback taking the caught Throwable and a message describing it.
 */
package app.util;

/** Told of an exception that the app caught and carries on after. */
public interface ErrorListener {
    void logException(Throwable t, String message);
}
