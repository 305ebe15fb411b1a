/*
 * MediaPlayer that is also its own prepared listener: onPrepared records prepared and forwards to
 * the preview player's onPrepared, so player must be assigned before preparation completes.
 */
package app.media.helpers;

import android.media.MediaPlayer;

import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;

public final class PreparedListenerPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {
    public boolean prepared;
    public ActivityPreviewPlayer player;

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.prepared = true;
        this.player.onPrepared(mediaPlayer);
    }
}
