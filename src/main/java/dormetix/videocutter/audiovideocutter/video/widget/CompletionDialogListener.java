/*
 * Dialog button handler that, when clicked, reports playback completion for the video view reached
 * through the given error listener. It passes that view's current media player to the view's
 * completion listener, if one is set.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.DialogInterface;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

public final class CompletionDialogListener implements DialogInterface.OnClickListener {
    public final VideoErrorListener errorListener;

    public CompletionDialogListener(VideoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ABVideoView videoView = errorListener.videoView;
        IntrfceMediaPlayer.OnCompletionListener onCompletionListener = videoView.completionListener;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(videoView.mediaPlayer);
        }
    }
}
