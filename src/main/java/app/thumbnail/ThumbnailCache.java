/*
 * Produces video thumbnails through a lazily created shared instance. The instance owns a
 * one-thread executor fed by a LifoTaskQueue, so the newest queued task runs next, along with a
 * synchronized, insertion-ordered set of pending tags and two main-looper handlers.
 * loadVideoThumbnail first finds the video in MediaStore by file path and loads the system
 * thumbnail, downscaling it to the grid card width. If that yields nothing, it decodes a frame
 * with FFmpegMeta at a position chosen from the duration. Either bitmap goes through
 * applyImageLoader, which places it in Universal Image Loader's memory cache under the tag.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import dormetix.videocutter.audiovideocutter.R;

import app.datasource.MediaUtils;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThumbnailCache {
    public static final Object lock = new Object();
    public final LifoTaskQueue queue;
    public final ThreadPoolExecutor executor;
    public final Set pending;
    public final Handler mainHandler;
    public final Handler postHandler;
    public static volatile ThumbnailCache instance;

    public ThumbnailCache() {
        LifoTaskQueue eREf = new LifoTaskQueue();
        this.queue = eREf;
        // Core and maximum size are both 1, so tasks wait in the queue; because offer pushes to
        // the front, the worker takes the most recently submitted task first.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, eREf);
        // Wrapped for synchronized access because tasks such as CoverLoadTask remove entries from
        // it while other code adds them.
        this.pending = Collections.synchronizedSet(new LinkedHashSet());
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.postHandler = new Handler(Looper.getMainLooper());
    }

    public static ThumbnailCache getInstance() {
        // Double-checked locking; instance is volatile, so a thread that sees it non-null also
        // sees a fully constructed object.
        if (ThumbnailCache.instance == null) {
            synchronized (lock) {
                if (ThumbnailCache.instance == null) {
                    ThumbnailCache.instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    /**
     * path is matched against the MediaStore DATA column, and tag is the memory-cache key; the
     * result is null when neither MediaStore nor FFmpegMeta yields a bitmap.
     */
    public static Bitmap loadVideoThumbnail(ThumbnailCache cache, Context context, String path, String tag) {
        int thumbW = context.getResources().getDimensionPixelSize(R.dimen.grid_card_thumb_width);
        Bitmap result = null;
        Bitmap bmp = null;
        Cursor thumbCursor = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            String[] columns = new String[]{MediaStore.Video.Media._ID};
            String selection = MediaStore.Video.Media.DATA + "=?";
            String[] selectionArgs = new String[]{path};

            thumbCursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, selection, selectionArgs, null
            );

            // Only the first matching row is used, so duplicate entries for the same path resolve
            // to whichever row the query returns first.
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                long videoId = thumbCursor.getLong(
                        thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                );
                android.graphics.Bitmap raw = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        android.net.Uri videoUri = android.net.Uri.withAppendedPath(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(videoId)
                        );
                        // loadThumbnail is available from Android Q; 512x384 is the requested
                        // size, and the result may still be wider than thumbW, which is handled
                        // below.
                        raw = resolver.loadThumbnail(videoUri,
                                new android.util.Size(512, 384), null);
                    } catch (Exception e) {
                        e.getMessage();
                        // Fall back to the legacy thumbnail store
                        raw = MediaStore.Video.Thumbnails.getThumbnail(
                                resolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null
                        );
                    }
                } else {
                    raw = MediaStore.Video.Thumbnails.getThumbnail(
                            resolver, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null
                    );
                }

                if (raw != null) {
                    if (raw.getWidth() > thumbW && raw.isRecycled()) {
                        // An oversized bitmap that is already recycled yields no thumbnail at all
                        return null;
                    }
                    if (raw.getWidth() > thumbW && !raw.isRecycled()) {
                        int width = raw.getWidth();
                        int height = raw.getHeight();
                        if (width > 0 && height > 0 && width > thumbW) {
                            // Keeps the aspect ratio: a 512x384 bitmap with thumbW 256 gives newH
                            // = 256 * 384 / 512 = 192.
                            int newH = (int) ((float) thumbW * height / width);
                            try {
                                Bitmap scaled = Bitmap.createScaledBitmap(raw, thumbW, newH, true);
                                // createScaledBitmap can return the same object when no resize is
                                // needed, and recycling it then would destroy the result.
                                if (scaled != raw && !raw.isRecycled()) {
                                    raw.recycle();
                                }
                                raw = scaled;
                            } catch (OutOfMemoryError ignored) {
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    }
                    result = applyImageLoader(raw, tag);
                    bmp = result;
                }
            }
        } catch (SecurityException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Runs even on the early null return above, so the cursor is never left open.
            if (thumbCursor != null) thumbCursor.close();
        }

        // Fallback: try FFmpegMeta frame extraction if content resolver failed
        if (bmp == null) {
            FFmpegMeta meta = null;
            try {
                meta = new FFmpegMeta();
                meta.setDataSource(path);
                // The duration is treated as milliseconds, since the thresholds below are in ms
                // while seekUs is in microseconds; a value of one character or less counts as
                // unknown.
                String durStr = meta.extractMeta("duration");
                long durationMs = 0;
                boolean durOk = false;
                List types = MediaUtils.supportedFsTypes;
                if (durStr != null && durStr.length() > 1) {
                    try {
                        durationMs = Long.parseLong(durStr);
                        durOk = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Pick the seek position (microseconds) from the duration
                long seekUs;
                // Seeks further into longer videos: 12000 ms gives 10,000,000 µs (10 s), 3000 ms
                // gives 1 s, and an unknown duration also gives 1 s.
                if (!durOk) {
                    seekUs = 1000000L;
                } else if (durationMs > 25000) {
                    seekUs = 25000000L;
                } else if (durationMs > 10000) {
                    seekUs = 10000000L;
                } else if (durationMs > 5000) {
                    seekUs = 5000000L;
                } else {
                    seekUs = 1000000L;
                }
                Bitmap frame = meta.getPicAtTimeFast(seekUs, thumbW, -1);
                if (frame != null) {
                    result = applyImageLoader(frame, tag);
                    bmp = result;
                }
                // Returning from inside the try still runs the finally block, so meta is released
                // on every path.
                return result;
            } catch (OutOfMemoryError ignored) {
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (meta != null) {
                    try { meta.release(); } catch (Exception e) { e.getMessage(); }
                }
            }
        }
        return bmp;
    }

    /**
     * Stores bitmap under uri in the loader's memory cache and reads it back. If the cache returns
     * a different object, the input is recycled and the cached one is returned, so callers must
     * use only the returned bitmap. If the loader is not initialised or anything throws, the input
     * bitmap is returned unchanged.
     */
    public static Bitmap applyImageLoader(Bitmap bitmap, String uri) {
        if (bitmap == null) return null;
        try {
            com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            if (loader != null) {
                if (!loader.isInited()) {
                    // This is thrown inside the try and caught below, so an uninitialised loader
                    // just leaves the bitmap uncached.
                    throw new IllegalStateException("ImageLoader must be init with configuration before using");
                }
                loader.getMemoryCache().put(uri, bitmap);
                Bitmap loaded = loader.getMemoryCache().get(uri);
                if (loaded != null && loaded != bitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return loaded;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return bitmap;
    }
}
