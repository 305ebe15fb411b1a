/*
 * Final SerialKind with one shared constant for the null kind.
 */
package app.serial;

import app.proxy.SerialKind;

public final class ObjectKind extends SerialKind {
    public static final ObjectKind NULL = new ObjectKind(11);
    public ObjectKind(int value) {
        super(value);
    }
}
