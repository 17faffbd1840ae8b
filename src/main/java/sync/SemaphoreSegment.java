/*
 * Holds one block of atomic slots, sized by SemaphoreKt.f(), in a chain of segments built by the
 * superclass from an id, a previous segment and a pointer count. When the entry at an index is
 * cancelled, its slot is overwritten with the SemaphoreKt.c() marker and then p() is called.
 */
package sync;

import coroutines.CoroutineContext;
import internal.Segment;
import internal.Symbol;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends Segment {

    // Number of slots in this segment.
    @Override
    public int n() {
        return SemaphoreKt.f();
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }

    private final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        // The array length matches n(), so valid slot indexes run from 0 to n() - 1.
        slots = new AtomicReferenceArray(SemaphoreKt.f());
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        Symbol marker = SemaphoreKt.c();
        // The marker is stored before p() runs, so p() already sees the slot replaced.
        this.getSlots().set(index, marker);
        this.p();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.f + ", hashCode=" + this.hashCode() + ']';
    }
}
