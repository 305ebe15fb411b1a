/*
 * Runs when the player reports it is prepared. It sets playerState to 2, notifies the view's own
 * prepared listener, copies the video size, applies any pending seek, and sizes the render view.
 * It then either starts playback when targetState is 3 or seeks the idle player forward. Finally
 * it posts a play-state string on the default EventBus.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import org.greenrobot.eventbus.EventBus;
import render.RenderView;

public final class PreparedListener implements IntrfceMediaPlayer.OnPreparedListener {
    public final ABVideoView video;

    public PreparedListener(ABVideoView abVideoView) {
        video = abVideoView;
    }

    @Override
    public final void onPrepared(IntrfceMediaPlayer intrfceMediaPlayer) {
        ABVideoView videoPlayer = video;
        videoPlayer.playerState = 2;
        IntrfceMediaPlayer.OnPreparedListener preparedListener = videoPlayer.onPreparedListener;
        if (preparedListener != null) {
            // The outer listener runs before the size is copied, so it still sees the previous
            // videoWidth and videoHeight.
            preparedListener.onPrepared(videoPlayer.mediaPlayer);
        }
        videoPlayer.videoWidth = intrfceMediaPlayer.getVideoWidth();
        videoPlayer.videoHeight = intrfceMediaPlayer.getVideoHeight();
        int seekWhenPrepared = videoPlayer.pendingSeek;
        // A pendingSeek of 0 means no seek is applied.
        if (seekWhenPrepared != 0) {
            videoPlayer.seekTo(seekWhenPrepared);
        }
        int videoWidth = videoPlayer.videoWidth;
        int videoHeight = videoPlayer.videoHeight;
        if (videoWidth != 0 && videoHeight != 0) {
                RenderView vRenderView = videoPlayer.renderView;
                if (vRenderView != null) {
                    vRenderView.setVideoSize(videoWidth, videoHeight);
                    videoPlayer.renderView.setVideoSampleAspectRatio(videoPlayer.sarNum, videoPlayer.sarDen);
                    // With a fixed-aspect render view, the start or seek below happens only when
                    // the size equals lastWidth and lastHeight. Nothing here starts playback when
                    // there is no render view.
                    if (!videoPlayer.renderView.isFixedAspect() || (videoPlayer.lastWidth == videoPlayer.videoWidth && videoPlayer.lastHeight == videoPlayer.videoHeight)) {
                        if (videoPlayer.targetState == 3) {
                            videoPlayer.startPlayer();
                        } else if (!videoPlayer.isPlaying()) {
                            try {
                                // When not starting, the player seeks 1000 past its current
                                // position, for example from 0 to 1000; an exception is only
                                // printed.
                                videoPlayer.seekTo(videoPlayer.getCurrentPosition() + 1000);
                            } catch (Exception th) {
                                th.printStackTrace();
                            }
                        }
                    }
                }
        } else if (videoPlayer.targetState == 3) {
            // The video size is unknown (sound only): start anyway.
            videoPlayer.startPlayer();
        }
        try {
            // Posting is wrapped so an EventBus failure cannot escape the player callback.
            EventBus.getDefault().post("com.android.vid.playstate");
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }
}
