package render;

import android.view.View;

import dormetix.videocutter.audiovideocutter.video.widget.RenderCallback;

/**
 * A view the player draws into (texture or surface), sized to the video by aspect-ratio mode
 * (ABVideoView.SIZE_MODES: 0 fit, 1 fill, 2 original, 3 stretch, 4 16:9, 5 4:3).
 */
public interface RenderView {
    View getView();

    /** True when the view must wait for a re-layout to the new video size before playing. */
    boolean isFixedAspect();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(RenderCallback callback);

    void removeRenderCallback(RenderCallback callback);
}
