/*
 * Shared kind constants for strings and the primitive value types, one static instance each; the
 * constructor passes its value unchanged through AbstractClassKind to SerialKind, and the final
 * class allows no further subtypes.
 */
package app.serial;

public final class ClassKind extends AbstractClassKind {
    public static final ClassKind STRING_KIND = new ClassKind(11);
    public static final ClassKind DOUBLE = new ClassKind(11);
    public static final ClassKind FLOAT = new ClassKind(11);
    public static final ClassKind LONG = new ClassKind(11);
    public static final ClassKind INT = new ClassKind(11);
    public static final ClassKind SHORT = new ClassKind(11);
    public static final ClassKind BYTE = new ClassKind(11);
    public static final ClassKind CHAR = new ClassKind(11);
    public static final ClassKind BOOLEAN = new ClassKind(11);

    public ClassKind(int value) {
        super(value);
    }
}
