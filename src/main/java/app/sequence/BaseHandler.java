/*
 * Abstract base class whose constructor always passes 0 to the SerialKind superclass, for every
 * subclass.
 */
package app.sequence;

import app.proxy.SerialKind;

public abstract class BaseHandler extends SerialKind {
    protected BaseHandler() {
        super(0);
    }
}
