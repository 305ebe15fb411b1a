/*
 * Copies the new video dimensions and sample aspect ratio from the player into the ABVideoView
 * when the player reports a size change. It then passes them to the render view and requests a new
 * layout. The values come from the player's getters rather than from the callback's arguments.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import render.RenderView;

public final class VideoSizeListener implements IntrfceMediaPlayer.OnVideoSizeChangedListener {
    public final ABVideoView video;

    public VideoSizeListener(ABVideoView abVideoView) {
        video = abVideoView;
    }

    @Override
    public final void onVideoSizeChanged(IntrfceMediaPlayer intrfceMediaPlayer, int width, int height, int
            sarNum, int sarDen) {
        ABVideoView videoPlayer = video;
        videoPlayer.videoWidth = intrfceMediaPlayer.getVideoWidth();
        videoPlayer.videoHeight = intrfceMediaPlayer.getVideoHeight();
        videoPlayer.sarNum = intrfceMediaPlayer.getVideoSarNum();
        videoPlayer.sarDen = intrfceMediaPlayer.getVideoSarDen();
        int videoWidth = videoPlayer.videoWidth;
        // A zero width or height skips the render update and the layout request, although the zero
        // values stay stored on the view.
        if (videoWidth != 0) {
            int videoHeight = videoPlayer.videoHeight;
            if (videoHeight != 0) {
                RenderView vRenderView = videoPlayer.renderView;
                if (vRenderView != null) {
                    vRenderView.setVideoSize(videoWidth, videoHeight);
                    videoPlayer.renderView.setVideoSampleAspectRatio(videoPlayer.sarNum, videoPlayer.sarDen);
                }
                // Layout is requested even when there is no render view, as long as both
                // dimensions are non-zero.
                videoPlayer.requestLayout();
            }
        }
    }
}
