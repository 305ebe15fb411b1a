/*
 * Hooks that wrap a continuation and later release the wrapped one.
 */
package app.coroutine;

public interface ContinuationInterceptor extends CoroutineElement {

    Continuation interceptContinuation(Continuation continuation);

    void releaseInterceptedContinuation(Continuation continuation);
}
