/*
 * Builds Mutex instances as MutexImpl, optionally starting locked, and holds the shared NO_OWNER
 * symbol.
 */
package sync;

import internal.Symbol;

public abstract class MutexKt {
    /**
     * Each symbol is created once, when the class loads, so every caller of getNoOwner gets the
     * same instance.
     */
    private static final Symbol NO_OWNER = new Symbol("NO_OWNER");
    private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    // Default-argument bridge: bit 0 of mask means "locked" was not given.
    public static Mutex Mutex(boolean locked, int mask, Object marker) {
        // With mask 1 the locked argument is ignored, so Mutex(true, 1, null) still gives an
        // unlocked mutex.
        return createMutex((mask & 1) != 0 ? false : locked);
    }

    public static final Symbol getNoOwner() {
        return NO_OWNER;
    }
}
