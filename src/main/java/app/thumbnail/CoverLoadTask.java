/*
 * Runs a cover-image load request for an ImageView. The request first checks that the view still
 * exists and still carries this request's tag under R.id.img_cover; if not, it drops the tag from
 * the cache's pending set and stops. Otherwise it trims the cache's shared LIFO queue and submits
 * a TaskRunnable built from itself and the value 3 to the cache's single-thread executor.
 */
package app.thumbnail;

import android.widget.ImageView;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;

public final class CoverLoadTask implements Runnable {
    public final ThumbnailCache holder;
    public final WeakReference imageRef;
    public final String tag;
    public final WeakReference fallbackRef;
    public final String fileTag;

    public CoverLoadTask(ThumbnailCache cache, WeakReference imageRef, String tag, WeakReference fallbackRef, String fileTag) {
        this.holder = cache;
        this.imageRef = imageRef;
        this.tag = tag;
        this.fallbackRef = fallbackRef;
        this.fileTag = fileTag;
    }

    @Override
    public final void run() {
        ThumbnailCache cache = this.holder;
        LifoTaskQueue queue = cache.queue;
        ImageView imageView = (ImageView) this.imageRef.get();
        String tag = this.tag;
        // A view that has been garbage-collected, or whose tag has since changed to another
        // request, makes this load stale, so its pending entry is released.
        if (imageView == null || !tag.equals(imageView.getTag(R.id.img_cover))) {
            cache.pending.remove(tag);
            return;
        }
        // Keep only the most recent requests in the LIFO queue
        while (queue.size() > 20) {
            // LifoTaskQueue inserts new tasks at the head, so the tail holds the oldest ones; with
            // 23 queued, the three oldest are discarded.
            queue.pollLast();
        }
        ThreadPoolExecutor threads = cache.executor;
        final TaskRunnable task = new TaskRunnable(this, 3);
        threads.execute(task);
    }
}
