/*
 * Posted through the view's handler when setting a data source throws IOException. When run, it
 * clears the view's preparing flag, sets both states to -1 and reports completion to the view's
 * listener, passing the view's player.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import java.io.IOException;

public final class ErrorCompletionRunnable implements Runnable {
    public final PrepareMediaRunnable target;

    public ErrorCompletionRunnable(PrepareMediaRunnable prepareMediaRunnable, IOException ex) {
        this.target = prepareMediaRunnable;
    }

    @Override
    public final void run() {
        PrepareMediaRunnable prepareMediaRunnable = this.target;
        ABVideoView view = prepareMediaRunnable.view;
        // Acts only if the view's loadToken is still the token this load started with, so a late
        // result from a superseded load changes nothing.
        if (view.loadToken == prepareMediaRunnable.loadToken) {
            view.preparing = false;
            String.valueOf(prepareMediaRunnable.uri);
            view.playerState = -1;
            view.targetState = -1;
            com.admob.ads.media.player.intrfce.IntrfceMediaPlayer.OnCompletionListener onCompletionListener =
                    view.onCompletionListener;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(view.mediaPlayer);
            }
        }
    }
}
