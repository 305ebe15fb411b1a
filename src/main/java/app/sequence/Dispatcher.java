/*
 * Declares one dispatch step that takes a value and a CompletionListener. How the value is handled
 * is left to subclasses.
 */
package app.sequence;

import app.callback.CompletionListener;

public abstract class Dispatcher {
    public abstract void dispatch(Object obj, CompletionListener listener);
}
