/*
 * Stateless Key implementation exposed through one shared INSTANCE.
 */
package app.coroutine;

public final class EmptyCoroutineContext implements Key {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();
}
