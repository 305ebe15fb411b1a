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

    public CoverLoadTask(ThumbnailCache c, WeakReference iREf, String tag, WeakReference wief, String fileTag) {
        this.holder = c;
        this.imageRef = iREf;
        this.tag = tag;
        this.fallbackRef = wief;
        this.fileTag = fileTag;
    }

    @Override
    public final void run() {
        ThumbnailCache ch = this.holder;
        LifoTaskQueue queue = ch.queue;
        ImageView IV = (ImageView) this.imageRef.get();
        String str = this.tag;
        // Stop if the view was collected or now carries a different cover tag; the tag is then
        // removed from the pending set.
        if (IV == null || !str.equals(IV.getTag(R.id.img_cover))) {
            ch.pending.remove(str);
            return;
        }
        // Keep only the most recent requests in the LIFO queue
        while (queue.size() > 20) {
            // New tasks go in at the head, so pollLast drops the oldest waiting requests.
            queue.pollLast();
        }
        ThreadPoolExecutor threads = ch.executor;
        final TaskRunnable r = new TaskRunnable(this, 3);
        threads.execute(r);
    }
}
