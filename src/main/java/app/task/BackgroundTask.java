package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Single use: execute succeeds only from PENDING, so a second call on the same instance throws.
 */
public abstract class BackgroundTask {


    public final AtomicBoolean cancelled = new AtomicBoolean(false); // it is being cancelled
    public final AtomicReference<TaskStatus> status = new AtomicReference<>(TaskStatus.PENDING);
    public volatile Future future;

    public abstract Object doInBackground(Object... params);

    public void onPreExecute() {
        // Optional: Called before background work
    }

    public void onPostExecute(Object result) {
        // Optional result hook
    }

    public final void onCancelled() {
        // Marks the task cancelled and posts to the main thread
        status.set(TaskStatus.CANCELLED);

        TaskExecutors.INSTANCE.mainHandler.post(new ResultRunnable(this));
    }

    public final void cancel() {

        // compareAndSet lets only the first cancel interrupt the future and post to the main
        // thread; later calls do nothing.
        if (cancelled.compareAndSet(false, true)) {
            // Cancel future if available

            if (future != null && !future.isDone()) {
                future.cancel(true); // interrupt if running
            }
            onCancelled();
        }
    }

    public final void execute(Object... params) {


        ExecutorService exec = TaskExecutors.INSTANCE.networkExecutor;

        // The status swap comes before onPreExecute, so two concurrent execute calls cannot both
        // get past it.
        if (!status.compareAndSet(TaskStatus.PENDING, TaskStatus.RUNNING)) {
            throw new IllegalStateException("Task already executed. Create a new instance.");
        }

        // Runs on the caller's thread, before the work is submitted.
        onPreExecute();

        // Submit the background task
        this.future = exec.submit(new BackgroundTaskRunnable(11,this,params));

    }

    public final TaskStatus getStatus() {
        return status.get();
    }
}
