/*
 * Tracks a TextureRenderView's current SurfaceTexture, a ready flag and its size. Availability and
 * size changes go to every registered RenderCallback inside a new ImageLoader built from the view,
 * the texture and this host. On destruction it detaches the media player from video views that
 * render to this view, and its return value tells TextureView whether to release the texture.
 * releaseSurfaceTexture is the host side: it uses the state flags to decide whether a texture
 * handed back is released here.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.imageloader.ImageLoader;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceTextureHost;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class TextureHolder implements TextureView.SurfaceTextureListener, IntrfceTextureHost {
    public final ConcurrentHashMap callbacks;
    public SurfaceTexture surfaceTexture;
    public boolean surfaceReady;
    public int surfaceWidth;
    public int surfaceHeight;
    public final WeakReference viewRef;
    /**
     * Returned from onSurfaceTextureDestroyed. True lets TextureView release the texture itself,
     * and false keeps the texture alive so it can be reused.
     */
    public boolean destroyOnRelease = true;
    public boolean released = false;
    public boolean pendingRelease = false;

    public TextureHolder(TextureRenderView textureRenderView) {
        viewRef = new WeakReference(textureRenderView);
        callbacks = new ConcurrentHashMap();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height) {
        surfaceTexture = surfacetexture;
        // Availability arrives with a size, but zero is stored and ready stays false until
        // onSurfaceTextureSizeChanged runs.
        surfaceReady = false;
        surfaceWidth = 0;
        surfaceHeight = 0;
        ImageLoader binder = new ImageLoader(
                (TextureRenderView)viewRef.get(), surfaceTexture, this, 1);
        for (Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext(); ((RenderCallback)iterator.next())
                                                                             .onSurfaceCreated(binder)) {
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture) {
        // The destroyed texture is still stored, so releaseSurfaceTexture can later recognise it
        // as the current one.
        surfaceTexture = surfacetexture;
        surfaceReady = false;
        surfaceWidth = 0;
        surfaceHeight = 0;

        // The view is held weakly and may be null here. In that case only a video view whose
        // renderView is also null matches.
        TextureRenderView textureRenderView = (TextureRenderView)viewRef.get();
        for (Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext();) {
            RenderCallback renderCallback = (RenderCallback)iterator.next();
            ABVideoView videoView = renderCallback.videoView;
            // Only detach the player when this view is the one it renders to
            if (textureRenderView != videoView.renderView) {
                continue;
            }
            // Only this view has lost its surface; views that render elsewhere keep theirs.
            videoView.needsRestore = true;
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

        return destroyOnRelease;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height) {
        surfaceTexture = surfacetexture;
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;
        ImageLoader binder = new ImageLoader(
                (TextureRenderView)viewRef.get(), surfaceTexture, this, 1);
        for (Iterator iterator = callbacks.keySet().iterator(); iterator.hasNext(); ((RenderCallback)iterator.next())
                                                                             .onSurfaceChanged(binder, width, height)) {
        }
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfacetexture) {
    }

    @Override
    public final void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Null is ignored. A texture other than the stored one is released in every state. For the
        // stored texture, pendingRelease releases it only when destroyOnRelease is false;
        // otherwise destroyOnRelease is set back to true so TextureView frees the texture when it
        // is destroyed.
        if (surfaceTexture != null) {
            if (pendingRelease) {
                if (surfaceTexture != this.surfaceTexture) {
                    surfaceTexture.release();
                    return;
                }
                if (!destroyOnRelease) {
                    surfaceTexture.release();
                }
            } else if (released) {
                if (surfaceTexture != this.surfaceTexture) {
                    surfaceTexture.release();
                    return;
                }
                if (!destroyOnRelease) {
                    destroyOnRelease = true;
                }
            } else {
                if (surfaceTexture != this.surfaceTexture) {
                    surfaceTexture.release();
                    return;
                }
                if (!destroyOnRelease) {
                    destroyOnRelease = true;
                }
            }
        }
    }
}
