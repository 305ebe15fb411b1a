package videoplayer;

import com.github.rubensousa.previewseekbar.PreviewBar;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import util.TimeFormatter;

/**
 * The player's preview seek bar: while the user scrubs, the controls stay up and the time labels
 * follow the thumb; on release the player seeks there and the controls' hide timer restarts.
 */
public final class SeekBarListener implements PreviewBar.OnScrubListener {
    public final ActivityVideoPlayback playback;

    public SeekBarListener(ActivityVideoPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onScrubStart(PreviewBar previewBar) {
        playback.seekInProgress = true;
        playback.handler.removeMessages(1);
    }

    @Override
    public void onScrubMove(PreviewBar previewBar, int progress, boolean fromUser) {
        if (fromUser) {
            String time = TimeFormatter.formatTime(progress);
            playback.previewSeekText.setText(time);
            playback.timeText.setText(time);
        }
    }

    @Override
    public void onScrubStop(PreviewBar previewBar) {
        playback.seekInProgress = false;
        if (playback.videoView != null && playback.videoView.mediaPlayer != null) {
            playback.seekTo(previewBar.getProgress(), playback.getDuration());
        }
        playback.showControls(4000);
    }
}
