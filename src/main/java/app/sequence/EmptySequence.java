/*
 * Singleton Sequence whose iterator() returns the one shared TextureHolder.emptyIterator on every
 * call instead of creating an iterator.
 */
package app.sequence;

import app.collections.TextureHolder;

import java.util.Iterator;

public final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public Iterator iterator() {
        return TextureHolder.emptyIterator;
    }
}
