/*
 * Abstract SerialKind subtype that CollectionKind extends; the value goes straight up.
 */
package app.serial;

import app.proxy.SerialKind;

public abstract class AbstractCollectionKind extends SerialKind {
    public AbstractCollectionKind(int value) {
        super(value);
    }
}
