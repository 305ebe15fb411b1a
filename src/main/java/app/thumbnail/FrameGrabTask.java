package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * Returns the frame at timeUs, sized to width and height when they are positive, or null on any
 * error.
 */
public final class FrameGrabTask implements Callable {
    public final ThumbnailExtractor owner;
    public final int width;
    public final int height;
    public final MediaMetadataRetriever retriever;
    public final long timeUs;

    public FrameGrabTask(ThumbnailExtractor ext, int w, int h, MediaMetadataRetriever retr, long ts) {
        this.owner = ext;
        this.width = w;
        this.height = h;
        this.retriever = retr;
        this.timeUs = ts;
    }

    @Override
    public final Object call() {
        try {
            int api = Build.VERSION.SDK_INT;
            long ts = this.timeUs;
            MediaMetadataRetriever retr = this.retriever;
            int h = this.height;
            int w = this.width;
            try {
                // From API 27 with both sizes positive, the sized call is used; otherwise a full
                // frame is fetched and scaled afterwards.
                if (api >= 27 && w > 0 && h > 0) {
                    return retr.getScaledFrameAtTime(ts, 2, w, h);
                }
                // 2 is OPTION_CLOSEST_SYNC: the nearest sync frame to ts.
                Bitmap bm = retr.getFrameAtTime(ts, 2);
                // Scaling depends only on a positive width; the height is passed as given.
                return (bm != null && w > 0) ? ThumbnailExtractor.scaleBitmap(owner, bm, w, h) : bm;
            } catch (OutOfMemoryError e) {
                return null;
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
