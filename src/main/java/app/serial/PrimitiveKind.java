/*
 * Final SerialKind holding shared constants for the int and double primitive kinds.
 */
package app.serial;

import app.proxy.SerialKind;

public final class PrimitiveKind extends SerialKind {
    public static final PrimitiveKind INT = new PrimitiveKind(11);
    public static final PrimitiveKind DOUBLE = new PrimitiveKind(11);
    public PrimitiveKind(int value) {
        super(value);
    }
}
