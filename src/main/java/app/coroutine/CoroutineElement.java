/*
 * A context entry that reports the key it is stored under.
 */
package app.coroutine;

public interface CoroutineElement extends CoroutineContext {
    Key getKey();
}
