/*
 * Applies the map spec's c to each element of its b's iterator, one element per next call. It
 * yields exactly as many elements as the source, and remove always throws.
 */
package app.sequence;

import app.markers.IteratorMarker;

import java.util.Iterator;

public final class MapIterator implements Iterator, IteratorMarker {

    public final MapSpec spec;

    public final Iterator source;

    public MapIterator(MapSpec mapSpec) {
        this.spec = mapSpec;
        this.source = mapSpec.b.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.source.hasNext();
    }

    @Override
    public final Object next() {
        // The mapping runs on every next call and its result is not cached; hasNext never runs the
        // mapping.
        return this.spec.c.invoke(this.source.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
