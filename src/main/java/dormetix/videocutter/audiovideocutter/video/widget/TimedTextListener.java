package dormetix.videocutter.audiovideocutter.video.widget;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

/**
 * Subtitle text from the player; the view shows no subtitles, so the text is dropped.
 */
public final class TimedTextListener implements IntrfceMediaPlayer.OnTimedTextListener {
    public final ABVideoView videoView;

    public TimedTextListener(ABVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onTimedText(IntrfceMediaPlayer mp, String text) {
    }
}
