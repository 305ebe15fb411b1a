/*
 * Single-method contract for anything that can hand out an Iterator. EmptySequence implements it,
 * and FilterIterator stores its spec under this type.
 */
package app.sequence;

import java.util.Iterator;

public interface Sequence {
    Iterator iterator();
}
