package app.task;

import java.util.ArrayList;

import app.media.ui.VideoDetailsLoadTask;

/**
 * The app's task Runnable. Kind 11: the work of BackgroundTask.execute, run on the pool; kind 13:
 * VideoDetailsLoadTask's first results, posted to the main thread.
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final int kind;
    public final BackgroundTask task;
    public final Object[] params;
    public Object result;

    public BackgroundTaskRunnable(int kind, BackgroundTask task, Object[] params) {
        this.kind = kind;
        this.task = task;
        this.params = params;
    }

    @Override
    public void run() {
        switch (kind) {
            case 11:
                // On the pool: the work, then the result goes to the main thread.
                try {
                    result = task.doInBackground(params);
                } catch (Exception e) {
                    e.printStackTrace();
                    task.status.set(TaskStatus.ERROR);
                    TaskExecutors.INSTANCE.mainHandler.post(new ResultRunnable(task, e));
                    return;
                }
                TaskExecutors.INSTANCE.mainHandler.post(new BackgroundTaskRunnable(12, task, new Object[]{result}));
                return;
            case 12:
                // On the main thread: a cancelled task gets no result and keeps CANCELLED.
                if (!task.cancelled.get()) {
                    task.onPostExecute(params[0]);
                }
                task.status.compareAndSet(TaskStatus.RUNNING, TaskStatus.FINISHED);
                return;
            case 13:
                VideoDetailsLoadTask detailsTask = (VideoDetailsLoadTask) task;
                if (!task.cancelled.get() && detailsTask.detailsFragment.adapter != null) {
                    detailsTask.detailsFragment.adapter.accept((ArrayList) params[0]);
                }
                return;
            default:
        }
    }
}
