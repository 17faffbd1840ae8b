/*
 * Static checks that throw IllegalStateException with the given message; assertTrue throws only
 * when its condition is false.
 */
package check;

/** Checks of states that must hold; a broken one throws IllegalStateException. */
public final class Checks {

    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            fail(message);
        }
    }
}
