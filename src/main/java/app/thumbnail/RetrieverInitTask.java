/*
 * Creates a frame source for path and opens the path on it: a MediaMetadataRetriever when mode is
 * 0, an FFmpegMeta for any other mode. The new object is stored in holder[0] before setDataSource
 * runs, so the caller can still reach it if opening fails. The return value is null whenever
 * opening throws.
 */
package app.thumbnail;

import android.media.MediaMetadataRetriever;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.concurrent.Callable;

public final class RetrieverInitTask implements Callable {
    public final int mode;
    public final Object[] holder;
    public final String path;

    public RetrieverInitTask(Object[] ret, String path, int mode) {
        this.mode = mode;
        this.holder = ret;
        this.path = path;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                MediaMetadataRetriever retr;
                try {
                    retr = new MediaMetadataRetriever();
                    // holder must be a MediaMetadataRetriever array with at least one slot here; a
                    // wrong type or an empty array throws an exception that is caught below and
                    // yields null.
                    MediaMetadataRetriever[] retrs = (MediaMetadataRetriever[]) holder;
                    retrs[0] = retr;
                    retr.setDataSource(path);
                } catch (Exception e) {
                    e.getMessage();
                    retr = null;
                }
                return retr;
            default:
                FFmpegMeta dec;
                try {
                    dec = new FFmpegMeta();
                    FFmpegMeta[] decs = (FFmpegMeta[]) holder;
                    decs[0] = dec;
                    dec.setDataSource(path);
                } catch (Exception e) {
                    e.getMessage();
                    dec = null;
                }
                return dec;
        }
    }
}
