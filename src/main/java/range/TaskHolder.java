/*
 * Immutable holder of two long values, queue and executor, fixed at construction.
 */
package range;

public final class TaskHolder {
    public final long queue;
    public final long executor;

    public TaskHolder(long queue, long executor, int i) {
        this.queue = queue;
        this.executor = executor;
    }
}
