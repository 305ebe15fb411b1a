/*
 * Player error handler that sets the video view's playerState and targetState to -1 and may show a
 * non-cancelable dialog. The dialog's close button reports completion through
 * CompletionDialogListener, and the handler returns true in every case.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import androidx.appcompat.app.AlertDialog;

import dormetix.videocutter.audiovideocutter.R;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

public final class VideoErrorListener implements IntrfceMediaPlayer.OnErrorListener {
    public final ABVideoView videoView;

    public VideoErrorListener(ABVideoView aBVideoView) {
        videoView = aBVideoView;
    }

    @Override
    public final boolean onError(IntrfceMediaPlayer intrfceMediaPlayer, int what, int extra) {
        videoView.playerState = -1;
        videoView.targetState = -1;
        // The error dialog is shown only once
        if (videoView.retryCount <= 0) {
            videoView.retryCount = videoView.retryCount + 1;
            // The dialog needs an attached window. If the view is detached the count is still
            // incremented, so later errors show no dialog either.
            if (videoView.getWindowToken() != null) {
                videoView.context.getResources();
                new AlertDialog.Builder(videoView.getContext()).setMessage(R.string.unknown).setPositiveButton(R.string.close, new CompletionDialogListener(this))
                                                               .setCancelable(false)
                                                               .show();
            }
        }
        return true;
    }
}
