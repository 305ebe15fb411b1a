/*
 * Draws video into a SurfaceView and passes its surface to the RenderCallbacks through
 * surfaceCallback, which is registered with the SurfaceHolder as soon as the view is built.
 * isFixedAspect is true, and setVideoSize fixes the holder's buffer to the video size, so
 * RenderCallback starts a waiting player only once the surface reports exactly that size. The
 * measurer keeps the video size, sample aspect and scale mode, and each setter requests a layout
 * so that onMeasure runs it again.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import app.datasource.VideoSizeMeasurer;
import render.RenderView;

/**
 * SurfaceView the player can draw into instead of a TextureRenderView; its SurfaceHolder events go
 * to the RenderCallbacks through surfaceCallback.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView {
    public final VideoSizeMeasurer measurer;
    public final SurfaceCallbackDispatcher surfaceCallback;

    public SurfaceRenderView(Context context) {
        super(context);
        measurer = new VideoSizeMeasurer(this);
        surfaceCallback = new SurfaceCallbackDispatcher(this);
        getHolder().addCallback(surfaceCallback);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFixedAspect() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Sizes of zero or below are ignored and the last valid size stays; setFixedSize makes the
        // buffer, say, 1280x720 whatever the view's size on screen.
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.videoWidth = videoWidth;
            measurer.videoHeight = videoHeight;
            getHolder().setFixedSize(videoWidth, videoHeight);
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
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.scaleMode = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        // A callback added after the surface exists gets onSurfaceCreated at once with a new
        // holder, and onSurfaceChanged with the stored size only if the surface has already
        // reported one. Adding the same callback twice keeps one entry, because it is its own key.
        surfaceCallback.callbacks.put(callback, callback);
        if (surfaceCallback.holder != null) {
            MultiPurposeHolder holder = new MultiPurposeHolder(0, this, surfaceCallback.holder);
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
        // setMeasuredDimension has to follow, or Android fails the measure pass.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }
}
