/*
 * Lazy iterator that looks one element ahead. hasNext works out the next element and stores it in
 * nextValue, and next hands it out and clears it. Both kinds use the same state values and differ
 * only in which compute method fills nextValue. Kind 0 reads a FilterSpec through a MapIterator
 * and tests each element with a Selector. Kind 1 reads a MapSpec's source directly and tests each
 * element with the spec's c.
 */
package app.sequence;

import app.markers.IteratorMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Kind 0 skips the elements the selector accepts; kind 1 yields elements while the predicate holds.
 */
public final class FilterIterator implements Iterator, IteratorMarker {
    public final int kind;

    public final Sequence source;

    public final Iterator iterator;
    /**
     * Holds the looked-ahead element while state is 1. next clears it so the iterator keeps no
     * reference to an element it has handed out.
     */
    public Object nextValue;

    /**
     * -1 means not computed yet, 1 means nextValue is ready and 0 means exhausted. 0 is final,
     * because the compute methods only run when state is -1.
     */
    public int state;

    public FilterIterator(FilterSpec filterSpec) {
        this.kind = 0;
        this.source = filterSpec;
        // The selector therefore sees each element after MapIterator has applied the map spec's c,
        // not the raw source element.
        MapSpec mapSpec = (MapSpec) filterSpec.b;
        this.iterator = new MapIterator(mapSpec);
        this.state = -1;
    }

    public FilterIterator(MapSpec mapSpec) {
        this.kind = 1;
        this.source = mapSpec;
        this.iterator = mapSpec.b.iterator();
        this.state = -1;
    }

    /**
     * Skips elements the selector maps to true and stops at the first element mapped to false.
     * Example: with Selector kind 0, a null test, over a, null, b it yields a, then b.
     */
    public final void computeNextRejected() {
        FilterSpec filterSpec = (FilterSpec) this.source;
        while (true) {
            Iterator iterator2 = this.iterator;
            if (iterator2.hasNext()) {
                Object next = iterator2.next();
                if (!((Boolean) ((Selector) filterSpec.c).invoke(next)).booleanValue()) {
                    this.nextValue = next;
                    this.state = 1;
                    return;
                }
            } else {
                this.state = 0;
                return;
            }
        }
    }

    /**
     * There is no loop: the first element that fails the test ends the iteration, even if later
     * elements would pass. Example: over 2, 4, 5, 6 with an "is even" test it yields only 2 and 4.
     */
    public final void computeNextAccepted() {
        Iterator iterator2 = this.iterator;
        if (iterator2.hasNext()) {
            Object next = iterator2.next();
            if (((Boolean) ((MapSpec) this.source).c.invoke(next)).booleanValue()) {
                this.state = 1;
                this.nextValue = next;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                if (this.state == -1) {
                    computeNextRejected();
                }
                return this.state == 1;
            default:
                if (this.state == -1) {
                    computeNextAccepted();
                }
                return this.state == 1;
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (this.state == -1) {
                    computeNextRejected();
                }
                if (this.state != 0) {
                    Object obj = this.nextValue;
                    this.nextValue = null;
                    // Resetting state to -1 makes the next hasNext or next call look ahead again.
                    // Calling next without hasNext still works, because next computes first.
                    this.state = -1;
                    return obj;
                }
                // Reached only when the source has run out and state is 0.
                throw new NoSuchElementException();
            default:
                if (this.state == -1) {
                    computeNextAccepted();
                }
                if (this.state != 0) {
                    Object obj2 = this.nextValue;
                    this.nextValue = null;
                    this.state = -1;
                    return obj2;
                }
                throw new NoSuchElementException();
        }
    }

    @Override
    public final void remove() {
        // Both kinds are read-only, so remove throws whichever kind is set.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
