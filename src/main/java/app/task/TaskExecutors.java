package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors created once and shared by every task through INSTANCE.
 */
public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();

    public final ExecutorService backgroundExecutor;
    /**
     * execute submits here. This is a cached pool with no thread limit, so tasks running at the
     * same time each get a thread.
     */
    public final ExecutorService networkExecutor;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    public final Handler mainHandler;

    public TaskExecutors() {
        // Fixed pool of four threads
        backgroundExecutor = Executors.newFixedThreadPool(4);

        // Dynamically creates threads as needed
        networkExecutor = Executors.newCachedThreadPool();



        // Handler for posting to the main thread
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
