/*
 * Walks either a growable list or a sub-list view in both directions. It reads elements straight
 * from the backing array and routes add, remove and set through the list itself. listKind picks
 * the branch in every method: 0 means a sub-list view and any other value a whole list. Each move
 * or write first compares a stored modification count with the list's current one and throws
 * ConcurrentModificationException on a mismatch. Add and remove made through the iterator refresh
 * that stored count afterwards. lastReturned holds the index touched by the last next() or
 * previous() and is reset to -1 after add or remove, so set and remove need a fresh move first.
 */
package app.collections.iter;

import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import app.collections.base.MutableListBase;

import app.collections.marker.MutableIteratorMarker;

/**
 * List iterator over either a {@link GrowableList} (kind 1) or a {@link GrowableSubList} view (kind 0).
 */
public final class WrappedListIterator implements ListIterator, MutableIteratorMarker {
    /**
     * 0 selects the sub-list branch in each switch; the constructors set 1 for a whole list, and
     * any nonzero value takes the default branch.
     */
    public final int listKind;
    public final MutableListBase backingList;
    /**
     * Position between elements: next() reads index cursor and previous() reads cursor - 1. For a
     * sub-list it is relative to the view, and the view's offset is added only when reading the
     * array.
     */
    public int cursor;
    /**
     * Snapshot of the modification count, taken at construction and again after each add or remove
     * done through this iterator.
     */
    public int expectedModCount;
    /**
     * Index of the element last returned by next() or previous(), or -1 when there is none or add
     * or remove has consumed it.
     */
    public int lastReturned;

    /**
     * The start index is stored as given; nothing here checks it against the list's length.
     */
    public WrappedListIterator(GrowableList list, int index) {
        this.listKind = 1;
        this.backingList = list;
        this.cursor = index;
        this.lastReturned = -1;
        this.expectedModCount = GrowableList.modCountOf(list);
    }

    public WrappedListIterator(GrowableSubList subList, int index) {
        this.listKind = 0;
        this.backingList = subList;
        this.cursor = index;
        this.lastReturned = -1;
        this.expectedModCount = GrowableSubList.modCountOf(subList);
    }

    /**
     * Reads the count of the sub-list's root list, so a change made to the root outside this view
     * also fails the check.
     */
    public void checkSubListModCount() {
        if (GrowableList.modCountOf(((GrowableSubList) this.backingList).root) != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public void checkListModCount() {
        if (GrowableList.modCountOf((GrowableList) this.backingList) != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final void add(Object obj) {
        switch (this.listKind) {
            case 0:
                checkSubListModCount();
                GrowableSubList subList = (GrowableSubList) this.backingList;
                // Inserts at the cursor and then steps past the new element, so a following
                // previous() returns the inserted element. Example: with cursor 2, add(x) puts x
                // at index 2 and leaves cursor 3.
                subList.add(this.cursor++, obj);
                this.lastReturned = -1;
                // Re-reads the count because the insert went through the list; without this the
                // next checked call would throw.
                this.expectedModCount = GrowableSubList.modCountOf(subList);
                return;
            default:
                checkListModCount();
                GrowableList list = (GrowableList) this.backingList;
                list.add(this.cursor++, obj);
                this.lastReturned = -1;
                this.expectedModCount = GrowableList.modCountOf(list);
                return;
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.listKind) {
            case 0:
                return this.cursor < ((GrowableSubList) this.backingList).length;
            default:
                return this.cursor < ((GrowableList) this.backingList).length;
        }
    }

    @Override
    public final boolean hasPrevious() {
        switch (this.listKind) {
            case 0:
                // Both branches only compare the cursor with zero, since a sub-list view starts at
                // index 0 in its own coordinates.
                if (this.cursor > 0) {
                    return true;
                }
                return false;
            default:
                if (this.cursor > 0) {
                    return true;
                }
                return false;
        }
    }

    @Override
    public final Object next() {
        switch (this.listKind) {
            case 0:
                checkSubListModCount();
                int i = this.cursor;
                GrowableSubList subList = (GrowableSubList) this.backingList;
                if (i < subList.length) {
                    this.cursor = i + 1;
                    this.lastReturned = i;
                    // Reads the shared array directly, shifted by the view's offset. Example:
                    // offset 4 and i 1 read array[5].
                    return subList.array[subList.offset + i];
                }
                throw new NoSuchElementException();
            default:
                checkListModCount();
                int i2 = this.cursor;
                GrowableList list = (GrowableList) this.backingList;
                if (i2 < list.length) {
                    this.cursor = i2 + 1;
                    this.lastReturned = i2;
                    return list.array[i2];
                }
                throw new NoSuchElementException();
        }
    }

    @Override
    public final int nextIndex() {
        switch (this.listKind) {
            case 0:
                return this.cursor;
            default:
                return this.cursor;
        }
    }

    @Override
    public final Object previous() {
        switch (this.listKind) {
            case 0:
                checkSubListModCount();
                int i = this.cursor;
                if (i > 0) {
                    // Steps the cursor back first and returns the element now at it, so
                    // alternating next() and previous() returns the same element twice.
                    int i2 = i - 1;
                    this.cursor = i2;
                    this.lastReturned = i2;
                    GrowableSubList subList = (GrowableSubList) this.backingList;
                    return subList.array[subList.offset + i2];
                }
                throw new NoSuchElementException();
            default:
                checkListModCount();
                int i3 = this.cursor;
                if (i3 > 0) {
                    int i4 = i3 - 1;
                    this.cursor = i4;
                    this.lastReturned = i4;
                    return ((GrowableList) this.backingList).array[i4];
                }
                throw new NoSuchElementException();
        }
    }

    @Override
    public final int previousIndex() {
        switch (this.listKind) {
            case 0:
                // Gives -1 when the cursor is at the start.
                return this.cursor - 1;
            default:
                return this.cursor - 1;
        }
    }

    @Override
    public final void remove() {
        switch (this.listKind) {
            case 0:
                GrowableSubList subList = (GrowableSubList) this.backingList;
                checkSubListModCount();
                int i = this.lastReturned;
                // remove is allowed once per next() or previous(); after a remove or add,
                // lastReturned is -1 and this throws.
                if (i == -1) {
                    throw new IllegalStateException("Call next() or previous() before removing element from the iterator.");
                }
                subList.removeAt(i);
                // Moving the cursor to the removed index keeps it on the element that slid into
                // that slot. Example: next() returned index 3 and left cursor 4; removing it sets
                // cursor 3, so the next next() returns what was index 4. After previous(), cursor
                // already equals lastReturned and does not move.
                this.cursor = this.lastReturned;
                this.lastReturned = -1;
                this.expectedModCount = GrowableSubList.modCountOf(subList);
                return;
            default:
                GrowableList list = (GrowableList) this.backingList;
                checkListModCount();
                int i2 = this.lastReturned;
                if (i2 == -1) {
                    throw new IllegalStateException("Call next() or previous() before removing element from the iterator.");
                }
                list.removeAt(i2);
                this.cursor = this.lastReturned;
                this.lastReturned = -1;
                this.expectedModCount = GrowableList.modCountOf(list);
                return;
        }
    }

    @Override
    public final void set(Object obj) {
        switch (this.listKind) {
            case 0:
                checkSubListModCount();
                int i = this.lastReturned;
                // set does not reset lastReturned, so several set calls may follow one move; the
                // stored count is not refreshed here.
                if (i != -1) {
                    ((GrowableSubList) this.backingList).set(i, obj);
                    return;
                }
                throw new IllegalStateException("Call next() or previous() before replacing element from the iterator.");
            default:
                checkListModCount();
                int i2 = this.lastReturned;
                if (i2 != -1) {
                    ((GrowableList) this.backingList).set(i2, obj);
                    return;
                }
                throw new IllegalStateException("Call next() or previous() before replacing element from the iterator.");
        }
    }
}
