package app.thumbnail;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Custom queue for LIFO (Last In, First Out) processing.
 */
public final class LifoTaskQueue extends LinkedBlockingDeque {
    /**
     * Inserting at the head makes the executor take the newest task first.
     */
    @Override
    public final boolean offer(Object task) {
        return offerFirst((Runnable) task);
    }
}
