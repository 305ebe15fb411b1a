/*
 * Grabs one video frame at timeUs from a given MediaMetadataRetriever and returns it as a Bitmap,
 * or null on any failure. On API 27 and later, with both dimensions positive, the retriever scales
 * the frame itself. Otherwise the full frame is fetched and, when width is positive, resized
 * through ThumbnailExtractor.scaleBitmap.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.concurrent.Callable;

public final class FrameGrabTask implements Callable {
    public final ThumbnailExtractor owner;
    public final int width;
    public final int height;
    public final MediaMetadataRetriever retriever;
    public final long timeUs;

    public FrameGrabTask(ThumbnailExtractor owner, int width, int height, MediaMetadataRetriever retriever, long timeUs) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.retriever = retriever;
        this.timeUs = timeUs;
    }

    @Override
    public final Object call() {
        try {
            int api = Build.VERSION.SDK_INT;
            long timeUs = this.timeUs;
            MediaMetadataRetriever retriever = this.retriever;
            int height = this.height;
            int width = this.width;
            try {
                // getScaledFrameAtTime exists only from API 27 and needs positive target
                // dimensions, so other cases take the unscaled path below.
                if (api >= 27 && width > 0 && height > 0) {
                    return retriever.getScaledFrameAtTime(timeUs, 2, width, height);
                }
                // 2 is OPTION_CLOSEST_SYNC: the nearest sync frame to timeUs.
                Bitmap bitmap = retriever.getFrameAtTime(timeUs, 2);
                // With width 0 or less, the frame is returned at the size the retriever produced.
                return (bitmap != null && width > 0) ? ThumbnailExtractor.scaleBitmap(owner, bitmap, width, height) : bitmap;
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
