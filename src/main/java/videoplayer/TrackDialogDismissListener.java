/*
 * Ties the end of the audio-track dialog back to playback, using flags the playback activity
 * keeps.
 */
package videoplayer;

import android.content.DialogInterface;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

/**
 * Closing the audio-track dialog resumes playback if it was playing when the dialog opened.
 */
public final class TrackDialogDismissListener implements DialogInterface.OnDismissListener {
    public final ActivityVideoPlayback playback;

    public TrackDialogDismissListener(ActivityVideoPlayback playback) {
        this.playback = playback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // resumeAfterTrack keeps a video that was paused before the dialog paused, and the null
        // check skips the resume when there is no video view.
        if (playback.resumeAfterTrack && playback.videoView != null) {
            playback.videoView.startPlayer();
            // The activity's playing flag is set to match the restarted player, and
            // showControls(0) brings the controls back up.
            playback.playing = true;
            playback.showControls(0);
        }
    }
}
