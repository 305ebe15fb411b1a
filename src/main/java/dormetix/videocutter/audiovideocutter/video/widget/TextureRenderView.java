/*
 * Draws video into a TextureView whose SurfaceTexture listener, surfaceCallback, shares the
 * texture with the RenderCallbacks. isFixedAspect is false, so RenderCallback starts a waiting
 * player at whatever size the texture reports. Size, sample aspect, rotation and scale mode go
 * into the measurer, and onMeasure turns them into the view's size. initView must run before any
 * other method, because the constructor leaves measurer and surfaceCallback null.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import app.datasource.VideoSizeMeasurer;
import app.imageloader.ImageLoader;
import render.RenderView;

/**
 * TextureView the player draws into; surfaceCallback shares its SurfaceTexture with the
 * RenderCallbacks, and the measurer sizes it to the video by aspect-ratio mode.
 */
public class TextureRenderView extends TextureView implements RenderView {
    public VideoSizeMeasurer measurer;
    public TextureHolder surfaceCallback;

    public TextureRenderView(Context context) {
        super(context);
    }

    public void initView() {
        measurer = new VideoSizeMeasurer(this);
        surfaceCallback = new TextureHolder(this);
        setSurfaceTextureListener(surfaceCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFixedAspect() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.videoWidth = videoWidth;
            measurer.videoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        if (sarNum > 0 && sarDen > 0) {
            measurer.sarNum = sarNum;
            measurer.sarDen = sarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        // The degree is stored for the measurer and also applied to the whole view, so the picture
        // turns with it.
        measurer.rotation = degree;
        setRotation(degree);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.scaleMode = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        surfaceCallback.callbacks.put(callback, callback);
        // A callback added late gets the current texture at once, and its size too if one has
        // already been reported; otherwise it would wait for a surface event that has already
        // happened.
        if (surfaceCallback.surfaceTexture != null) {
            ImageLoader holder = new ImageLoader(this, surfaceCallback.surfaceTexture, surfaceCallback, 1);
            callback.onSurfaceCreated(holder);
            if (surfaceCallback.surfaceReady) {
                callback.onSurfaceChanged(holder, surfaceCallback.surfaceWidth, surfaceCallback.surfaceHeight);
            }
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        surfaceCallback.callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }

    /** The texture is released by whoever still holds it once the view has left its window. */
    @Override
    protected void onDetachedFromWindow() {
        // released is set before the superclass detaches, so any listener call made during the
        // detach already sees it; pendingRelease is set only after the detach.
        surfaceCallback.released = true;
        super.onDetachedFromWindow();
        surfaceCallback.pendingRelease = true;
    }
}
