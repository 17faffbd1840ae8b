/*
 * Declares a lock that records which owner takes and releases it; lock takes a Continuation and
 * returns an Object. MutexDefaults fills in a null owner when the owner argument is left out.
 */
package sync;

import coroutines.Continuation;

public interface Mutex {

    public abstract boolean isLocked();

    public abstract void unlock(Object owner);

    public abstract Object lock(Object owner, Continuation continuation);

    static abstract class MutexDefaults {
        // Default-argument bridge: bit 0 of mask means no owner was given.
        public static void unlock$default(Mutex mutex, Object owner, int mask, Object handler) {
            if (handler != null) {
                // Only a null handler may pass; a non-null handler always ends in this exception,
                // before unlock is reached.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            }
            mutex.unlock((mask & 1) != 0 ? null : owner);
        }
    }
}
