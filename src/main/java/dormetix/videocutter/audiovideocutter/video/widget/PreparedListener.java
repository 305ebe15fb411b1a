package dormetix.videocutter.audiovideocutter.video.widget;

import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import app.dispatch.Analytics;
import holder.AdSettingsHolder;
import render.RenderView;
import app.imageloader.AdSettings;

/**
 * Marks the view prepared, applies any pending seek and starts playback if targetState asks for
 * it.
 */
public final class PreparedListener implements IntrfceMediaPlayer.OnPreparedListener {
    public final ABVideoView video;

    public PreparedListener(ABVideoView abVideoView) {
        video = abVideoView;
    }

    @Override
    public final void onPrepared(IntrfceMediaPlayer intrfceMediaPlayer) {
        ABVideoView videoPlayer = video;
        // State 2 is set before the client listener runs, so that listener sees the view as
        // prepared.
        videoPlayer.currentState = 2;
        ActivityPermissionWithEventBus preparedListener = videoPlayer.preparedListener;
        // The stored listener must implement OnPreparedListener or this cast throws.
        if (preparedListener != null) {
            ((IntrfceMediaPlayer.OnPreparedListener) preparedListener).onPrepared(videoPlayer.mediaPlayer);
        }
        videoPlayer.videoWidth = intrfceMediaPlayer.getVideoWidth();
        videoPlayer.videoHeight = intrfceMediaPlayer.getVideoHeight();
        int seekWhenPrepared = videoPlayer.seekWhenPrepared;
        // A zero seekWhenPrepared means no pending seek.
        if (seekWhenPrepared != 0) {
            videoPlayer.seekTo(seekWhenPrepared);
        }
        int videoWidth = videoPlayer.videoWidth;
        if (videoWidth != 0) {
            int videoHeight = videoPlayer.videoHeight;
            if (videoHeight != 0) {
                RenderView vRenderView = videoPlayer.mRenderview;
                if (vRenderView != null) {
                    vRenderView.setVideoSize(videoWidth, videoHeight);
                    videoPlayer.mRenderview.setSampleAspectRatio(videoPlayer.sarNum, videoPlayer.sarDen);
                    // When not starting, a paused view is moved 1000 ms forward, e.g. 0 to 1000
                    // ms.
                    if (!videoPlayer.mRenderview.isFixedAspect() || (videoPlayer.lastWidth == videoPlayer.videoWidth && videoPlayer.lastHeight == videoPlayer.videoHeight)) {
                        if (videoPlayer.targetState == 3) {
                            videoPlayer.start();
                        } else if (!videoPlayer.isPlaying()) {
                            try {
                                videoPlayer.seekTo(videoPlayer.getCurrentPosition() + 1000);
                            } catch (Exception th) {
                                th.printStackTrace();
                            }
                        }
                    }
                }
                // A zero width or height skips every start from this listener.
                if (videoPlayer.targetState == 3) {
                    videoPlayer.start();
                }
            }
        }
        AdSettings adSettings = AdSettingsHolder.settings;
        try {
            Analytics.getInstance().logEvent("com.android.vid.playstate");
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }
}
