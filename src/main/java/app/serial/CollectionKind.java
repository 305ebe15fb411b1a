/*
 * Shared kind constants for lists, sets, maps and map entries, each one static instance passing
 * its value through AbstractCollectionKind.
 */
package app.serial;

public final class CollectionKind extends AbstractCollectionKind {
    public static final CollectionKind LIST = new CollectionKind(11);
    public static final CollectionKind SET = new CollectionKind(11);
    public static final CollectionKind MAP = new CollectionKind(11);
    public static final CollectionKind ENTRY = new CollectionKind(11);

    public CollectionKind(int value) {
        super(value);
    }
}
