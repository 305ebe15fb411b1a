package timeline;

import android.graphics.Bitmap;

import app.thumbnail.ThumbnailExtractor;
import dormetix.videocutter.audiovideocutter.widgets.VideoTimelinePlayViewZoom;

/**
 * Loads the thumbnail of one slot of the timeline strip. A task queued before the last clear or
 * reload (older generation) drops its frame.
 */
public class FrameLoadTask implements Runnable {
    private final VideoTimelinePlayViewZoom view;
    private final int generation;
    private final long stepMs;
    private final int index;

    public FrameLoadTask(VideoTimelinePlayViewZoom view, int generation, long stepMs, int index) {
        this.view = view;
        this.generation = generation;
        this.stepMs = stepMs;
        this.index = index;
    }

    @Override
    public void run() {
        if (view.generation != generation) return;
        ThumbnailExtractor source;
        synchronized (view.lock) {
            source = view.thumbnailSource;
        }
        if (source == null) return;
        // The strip starts at startOffsetMs (the zoom window's start).
        Bitmap bitmap = source.getFrame((view.startOffsetMs + stepMs * index) * 1000L, view.frameWidth, view.frameSize);
        synchronized (view.frames) {
            if (view.generation == generation && index < view.frames.size()) {
                view.frames.set(index, bitmap);
                bitmap = null;
            }
        }
        if (bitmap != null) bitmap.recycle();
        view.postInvalidate();
    }
}
