/*
 * Pairs a task with a type flag: 0 from the one-argument constructor, and 1 when built with an
 * exception, which is not stored. run returns at once for every type.
 */
package app.task;

public final class ResultRunnable implements Runnable {
    public final BackgroundTask task;
    public final int type; // 0 = without exception, 1 = with exception

    public ResultRunnable(BackgroundTask task) {
        this.type = 0;
        this.task = task;
    }

    public ResultRunnable(BackgroundTask task, Exception e) {
        this.type = 1;
        this.task = task;

    }

    @Override
    final public void run() {
        switch (type) {
            default:
                // no result is delivered
                return;
        }
    }
}
