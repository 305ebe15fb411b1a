/*
 * Reacts to audio-focus changes for one ABVideoView by pausing it on transient or permanent loss
 * and possibly restarting it on gain. A transient loss sets resumeOnFocus and records in the
 * view's pausedForFocus whether playback was running. On gain, the player restarts only when both
 * of those are true. A permanent loss drops the view's focus and pauses, but leaves resumeOnFocus
 * as it was.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.media.AudioManager;

import dormetix.videocutter.audiovideocutter.MyApplication;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Set on a transient loss and cleared on the next gain; it gates the restart in the gain
     * branch.
     */
    public boolean resumeOnFocus;
    /**
     * -1 means unset; becomes 1000 when a duck request arrives during playback, and goes back to
     * -1 on a gain while the view has a player.
     */
    public int pausedPosition;
    public final ABVideoView video;

    public AudioFocusListener(ABVideoView abVideoView) {
        video = abVideoView;
        resumeOnFocus = false;
        pausedPosition = -1;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        ABVideoView videoPlayer = video;
        // A request to duck leaves playback running.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            IntrfceMediaPlayer intrfceMediaPlayer = videoPlayer.mediaPlayer;
            if (intrfceMediaPlayer != null && intrfceMediaPlayer.isPlaying()) {
                pausedPosition = 1000;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            resumeOnFocus = true;
            // Records whether playback was running, so the gain branch restarts only a player this
            // listener paused.
            videoPlayer.pausedForFocus = videoPlayer.isPlaying();
            if (videoPlayer.pausedForFocus) {
                videoPlayer.pausePlayer();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            videoPlayer.audioFocusHeld = false;
            MyApplication.instance.getClass();
            videoPlayer.setAudioFocus(false);
            videoPlayer.pausePlayer();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            int pPos = pausedPosition;
            // Both fields are read before anything below changes them, so the gain decisions use
            // the values from before this callback.
            boolean resume = resumeOnFocus;
            videoPlayer.audioFocusHeld = true;
            if (pPos != -1 && videoPlayer.mediaPlayer != null) {
                pausedPosition = -1;
            }
            if (resume) {
                if (videoPlayer.pausedForFocus) {
                    videoPlayer.startPlayer();
                }
                resumeOnFocus = false;
            }
        }
    }
}
