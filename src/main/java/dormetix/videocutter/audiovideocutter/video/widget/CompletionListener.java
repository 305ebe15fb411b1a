/*
 * Handles the end of playback for one ABVideoView. It sets both of the view's states to 5, then
 * forwards the event to the completion listener the view holds, if one is set.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;


public final class CompletionListener implements IntrfceMediaPlayer.OnCompletionListener {
    public final ABVideoView video;

    public CompletionListener(ABVideoView abVideoView) {
        video = abVideoView;
    }

    @Override
    public final void onCompletion(IntrfceMediaPlayer intrfceMediaPlayer) {
        ABVideoView vPlayer = video;
        // Both states are set before the outer listener runs, so that listener already sees the
        // new values.
        vPlayer.playerState = 5;
        vPlayer.targetState = 5;
        IntrfceMediaPlayer.OnCompletionListener onCompletionListener = vPlayer.onCompletionListener;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(vPlayer.mediaPlayer);
        }
    }
}
