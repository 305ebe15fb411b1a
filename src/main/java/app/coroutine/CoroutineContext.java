/*
 * Context contract: fold over entries, look one up or remove it by key, and merge two contexts.
 */
package app.coroutine;

import app.functions.Operation;

public interface CoroutineContext {
    Object fold(Object initial, Operation operation);
    CoroutineElement get(Key key);
    CoroutineContext minusKey(Key key);
    CoroutineContext plus(CoroutineContext context);
}
