/*
 * Pulls thumbnail frames from a video, preferring MediaMetadataRetriever and falling back to
 * FFmpegMeta when the retriever cannot open the file or returns no frame. setDataSource opens
 * sources under stateLock, and getFrame snapshots them under that lock and grabs frames outside
 * it. Each open runs on a throwaway thread limited to 3000 ms, while grabs share one executor
 * under executorLock, limited to 2500 ms. A new path or release hands the old sources to a
 * background DeferredRunnable.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import deferred.DeferredRunnable;

public final class ThumbnailExtractor {

    /**
     * retriever, ffmpegMeta, path and fallbackUsed are written only while stateLock is held; path
     * stays empty until a source opens.
     */
    public volatile MediaMetadataRetriever retriever;
    public volatile FFmpegMeta ffmpegMeta;
    public volatile String path = "";
    public volatile boolean fallbackUsed = false;
    public final Object stateLock = new Object();

    /**
     * The shared single-thread grab executor, created lazily and discarded after a timeout; it is
     * accessed only under executorLock.
     */
    public volatile ExecutorService executor;
    public final Object executorLock = new Object();

    public void setDataSource(String videoPath) {
        if (videoPath == null) return;
        synchronized (stateLock) {
            // Setting the same path again does nothing only while a source is still open;
            // otherwise the old sources are released, and FFmpegMeta is opened here only if the
            // retriever fails.
            if (videoPath.equals(path) && (retriever != null || ffmpegMeta != null)) return;
            releaseSources();
            fallbackUsed = false;
            boolean ok = initRetriever(videoPath);
            if (!ok) {
                fallbackUsed = true;
            }
            // If both opens fail, path keeps the empty value left by releaseSources, so getFrame
            // returns null until another setDataSource.
            if (ok || (fallbackUsed && initMeta(videoPath))) {
                path = videoPath;
            }
        }
    }

    public Bitmap getFrame(long timeUs, int scaledWidth, int scaledHeight) {
        MediaMetadataRetriever currentRetriever;
        FFmpegMeta currentMeta;
        String currentPath;
        boolean skipRetriever;

        // The grabs below run on this one snapshot without holding the lock.
        synchronized (stateLock) {
            currentRetriever = retriever;
            currentMeta = ffmpegMeta;
            skipRetriever = fallbackUsed;
            currentPath = path;
        }

        if (currentRetriever == null && currentMeta == null && currentPath.isEmpty()) {
            return null;
        }

        try {
            // fallbackUsed skips a retriever that already failed; a null frame sets it, so later
            // calls for this source go straight to FFmpegMeta.
            if (currentRetriever != null && !skipRetriever) {
                Bitmap bitmap = extractFrameWithRetriever(currentRetriever, timeUs, scaledWidth, scaledHeight);
                if (bitmap != null) {
                    return bitmap;
                }
                synchronized (stateLock) {
                    fallbackUsed = true;
                }
            }

            // FFmpegMeta is opened lazily here; initMeta runs while holding stateLock, so
            // setDataSource and release can wait up to its 3000 ms limit.
            if (currentMeta == null && !currentPath.isEmpty()) {
                synchronized (stateLock) {
                    if (!currentPath.equals(path)) {
                        // setDataSource or release replaced this call's source during the grab:
                        // nothing is opened for the old path.
                        return null;
                    }
                    if (ffmpegMeta == null) {
                        if (initMeta(currentPath)) {
                            currentMeta = ffmpegMeta;
                        }
                    } else {
                        currentMeta = ffmpegMeta;
                    }
                }
            }

            return currentMeta != null ? extractFrameWithMeta(currentMeta, timeUs, scaledWidth, scaledHeight) : null;
        } catch (Exception e) {
        }
        // Reached after an exception from a grab or lazy open is swallowed, so callers see it the
        // same as a missing frame.
        return null;
    }

    public void release() {
        // The grab executor is shut down first, so an in-flight grab is interrupted before its
        // sources are released; the two locks are taken one after the other, not nested.
        synchronized (executorLock) {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
            }
        }
        synchronized (stateLock) {
            releaseSources();
        }
    }

    /**
     * Callers must hold stateLock. The fields are cleared before the release, so later getFrame
     * snapshots never see the old objects, and the release runs on a new background thread.
     */
    public void releaseSources() {
        MediaMetadataRetriever oldRetriever = retriever;
        FFmpegMeta oldMeta = ffmpegMeta;
        retriever = null;
        ffmpegMeta = null;
        path = "";

        if (oldRetriever == null && oldMeta == null) return;

        Executors.newSingleThreadExecutor().execute(new DeferredRunnable(oldRetriever, oldMeta, 7, false));
    }

    public boolean initRetriever(String videoPath) {
        ExecutorService initExecutor = Executors.newSingleThreadExecutor();
        // The task receives this array; whatever it holds after a timeout or interrupt is released
        // here so it is not leaked.
        final MediaMetadataRetriever[] temp = new MediaMetadataRetriever[1];
        Future future = null;
        try {
            future = initExecutor.submit(new RetrieverInitTask(temp, videoPath, 0));
            // Waits at most 3000 ms; a null result or a task exception returns false and leaves
            // retriever unset.
            MediaMetadataRetriever opened = (MediaMetadataRetriever) future.get(3000, TimeUnit.MILLISECONDS);
            if (opened == null) return false;
            retriever = opened;
            return true;
        } catch (TimeoutException e) {
            if (future != null) {
                future.cancel(true);
            }
            if (temp[0] != null) {
                try {
                    temp[0].release();
                } catch (Exception ignored) {
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel(true);
            }
            if (temp[0] != null) {
                try {
                    temp[0].release();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
        } finally {
            // The per-call executor is shut down on every exit, interrupting an open that is still
            // running.
            initExecutor.shutdownNow();
        }
        return false;
    }

    public boolean initMeta(String videoPath) {
        // The same timed open as initRetriever, but it passes mode 1 and stores into ffmpegMeta;
        // both callers hold stateLock.
        ExecutorService initExecutor = Executors.newSingleThreadExecutor();
        final FFmpegMeta[] temp = new FFmpegMeta[1];
        Future future = null;
        try {
            future = initExecutor.submit(new RetrieverInitTask(temp, videoPath, 1));
            FFmpegMeta opened = (FFmpegMeta) future.get(3000, TimeUnit.MILLISECONDS);
            if (opened == null) return false;
            ffmpegMeta = opened;
            return true;
        } catch (TimeoutException e) {
            if (future != null) {
                future.cancel(true);
            }
            if (temp[0] != null) {
                try {
                    temp[0].release();
                } catch (Exception ignored) {
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (future != null) {
                future.cancel(true);
            }
            if (temp[0] != null) {
                try {
                    temp[0].release();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
        } finally {
            initExecutor.shutdownNow();
        }
        return false;
    }

    public Bitmap extractFrameWithRetriever(MediaMetadataRetriever retriever, long timeUs,
            int scaledWidth, int scaledHeight) {
        ExecutorService localExecutor;
        synchronized (executorLock) {
            // Created on first use, or again after a timeout or release shut the previous one
            // down.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            localExecutor = executor;
        }

        Future future = localExecutor.submit(
                new FrameGrabTask(this, scaledWidth, scaledHeight, retriever, timeUs));
        try {
            // On an interrupt the flag is restored and the task cancelled; other failures fall
            // through to null.
            return (Bitmap) future.get(2500, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            // As in extractFrameWithMeta: the stuck thread's executor is dropped, so the fallback
            // grab gets a fresh thread.
            synchronized (executorLock) {
                if (executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }
            }
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            future.cancel(true);
        } catch (Exception e) {
        }
        return null;
    }

    public Bitmap extractFrameWithMeta(FFmpegMeta meta, long timeUs, int scaledWidth, int scaledHeight) {
        ExecutorService localExecutor;
        synchronized (executorLock) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            localExecutor = executor;
        }

        Future future = localExecutor.submit(
                new PicAtTimeTask(meta, timeUs, scaledWidth, scaledHeight));
        try {
            long startTime = System.currentTimeMillis();
            Bitmap result = (Bitmap) future.get(2500, TimeUnit.MILLISECONDS);
            long duration = System.currentTimeMillis() - startTime;
            return result;
        } catch (TimeoutException e) {
            future.cancel(true);
            // A stuck task would hold the single thread and block every later grab queued behind
            // it, so the executor is shut down and cleared, and the next call builds a new one.
            synchronized (executorLock) {
                if (executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }
            }
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            future.cancel(true);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Scales a bitmap to fit maxWidth by maxHeight, keeping its ratio and possibly enlarging it; a
     * non-positive bound is ignored and the other bound alone sets the scale.
     */
    public static Bitmap scaleBitmap(ThumbnailExtractor extractor, Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap.isRecycled()) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= 0 || height <= 0) return bitmap;

        int targetWidth, targetHeight;

        // Example: 1920x1080 with a max of 320x0 gives 320x180; with 320x320 the ratios are 0.1667
        // and 0.2963, the smaller wins, and the result is also 320x180.
        if (maxHeight <= 0) {
            targetHeight = (int) ((float) maxWidth * height / width);
            targetWidth = maxWidth;
        } else if (maxWidth <= 0) {
            targetWidth = (int) ((float) maxHeight * width / height);
            targetHeight = maxHeight;
        } else {
            float widthRatio = (float) maxWidth / width;
            float heightRatio = (float) maxHeight / height;
            float ratio = Math.min(widthRatio, heightRatio);
            targetWidth = (int) (width * ratio);
            targetHeight = (int) (height * ratio);
        }

        // Two non-positive bounds, a size that rounds to zero or an unchanged size all return the
        // original untouched.
        if (targetWidth <= 0 || targetHeight <= 0 || (targetWidth == width && targetHeight == height)) {
            return bitmap;
        }

        try {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // The source is recycled only when a distinct scaled copy comes back, so callers must
            // drop the original; on OutOfMemoryError or another failure the original is returned
            // unscaled.
            if (scaledBitmap != null && scaledBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return scaledBitmap;
        } catch (OutOfMemoryError e) {
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

}
