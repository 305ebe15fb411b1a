/*
 * Abstract SerialKind subtype that ClassKind extends, passing its value straight up.
 */
package app.serial;

import app.proxy.SerialKind;

public abstract class AbstractClassKind extends SerialKind {
    public AbstractClassKind(int value) {
        super(value);
    }
}
