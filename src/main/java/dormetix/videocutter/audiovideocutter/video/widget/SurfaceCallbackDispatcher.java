/*
 * Listens to a SurfaceRenderView's surface holder and passes each lifecycle event to every
 * registered RenderCallback, keeping the latest holder, a ready flag and the size as shared state.
 * On creation and change, each callback receives a fresh MultiPurposeHolder built from the view
 * and the holder. On destruction, that state is cleared and the media player is detached from
 * video views that render to this view. The view is held weakly, so it may be null when an event
 * arrives.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.view.SurfaceHolder;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class SurfaceCallbackDispatcher implements SurfaceHolder.Callback {
    /**
     * Only the keys are used, as the set of registered RenderCallback objects. A ConcurrentHashMap
     * key iterator does not throw ConcurrentModificationException if the map changes during a
     * dispatch.
     */
    public final ConcurrentHashMap callbacks;
    public SurfaceHolder holder;
    public boolean surfaceReady;
    public int surfaceWidth;
    public int surfaceHeight;
    public final WeakReference viewRef;

    public SurfaceCallbackDispatcher(SurfaceRenderView surfaceRenderView) {
        viewRef = new WeakReference(surfaceRenderView);
        callbacks = new ConcurrentHashMap();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        holder = surfaceHolder;
        // A new surface has no size yet, so ready stays false until surfaceChanged reports the
        // dimensions.
        surfaceReady = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        MultiPurposeHolder binder = new MultiPurposeHolder(0,
                (SurfaceRenderView)viewRef.get(), holder);
        for(Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext(); ((RenderCallback)iterator.next())
                                                                               .onSurfaceCreated(binder)) {
            ;
        }

    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        holder = surfaceholder;
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;
        MultiPurposeHolder binder = new MultiPurposeHolder(0,
                (SurfaceRenderView)viewRef.get(), holder);
        for(Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext(); ((RenderCallback)iterator.next())
                                                                               .onSurfaceChanged(binder, width, height)) {
            ;
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        holder = null;
        surfaceReady = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        SurfaceRenderView surfaceRenderView = (SurfaceRenderView)viewRef.get();
        for(Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext();) {
            RenderCallback renderCallback = (RenderCallback)iterator.next();
            ABVideoView videoView = renderCallback.videoView;
            // Every registered video view is flagged for restore here, including those that render
            // to a different view.
            videoView.needsRestore = true;
            // Only detach the player when this view is the one it renders to
            if (surfaceRenderView != videoView.renderView) {
                continue;
            }
            videoView.surfaceBinder = null;
            try {
                IntrfceMediaPlayer mediaPlayer = videoView.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
