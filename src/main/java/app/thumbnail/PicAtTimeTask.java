/*
 * Asks an FFmpegMeta for the frame at timeUs, scaled to width by height, and returns it, or null
 * when the call throws.
 */
package app.thumbnail;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.concurrent.Callable;

public final class PicAtTimeTask implements Callable {
    public final FFmpegMeta meta;
    public final long timeUs;
    public final int width;
    public final int height;

    public PicAtTimeTask(FFmpegMeta meta, long timeUs, int width, int height) {
        this.meta = meta;
        this.timeUs = timeUs;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object call() {
        try {
            return meta.getPicAtTimeFast(timeUs, width, height);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Thread current = Thread.currentThread();
            // Thread.interrupted() clears the flag, so it is set again so that the executor and
            // the caller still see the interruption.
            if (Thread.interrupted()) {
                current.interrupt();
            } else {
                e.getMessage();
            }
        }
        return null;
    }
}
