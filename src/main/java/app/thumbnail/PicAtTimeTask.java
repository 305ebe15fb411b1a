package app.thumbnail;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.concurrent.Callable;

/**
 * Returns the frame, or null on OutOfMemoryError or any exception.
 */
public final class PicAtTimeTask implements Callable {
    public final FFmpegMeta meta;
    public final long timeUs;
    public final int width;
    public final int height;

    public PicAtTimeTask(FFmpegMeta d, long t, int w, int h) {
        this.meta = d;
        this.timeUs = t;
        this.width = w;
        this.height = h;
    }

    @Override
    public final Object call() {
        try {
            return meta.getPicAtTimeFast(timeUs, width, height);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Thread t = Thread.currentThread();
            // interrupted() clears the flag, so it is set again for code further up the stack.
            if (Thread.interrupted()) {
                t.interrupt();
            } else {
                e.getMessage();
            }
        }
        return null;
    }
}
