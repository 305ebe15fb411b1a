/*
 * Receives the audio-becoming-noisy broadcast, for example when headphones are unplugged, and
 * pauses the player screen that registered it. With kind 0 the held activity is the audio preview
 * player: its MediaPlayer is paused only if it exists and is playing, then the play-state UI is
 * refreshed. Any other kind treats it as the video playback screen. Other actions are ignored.
 */
package app.media.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    public final ActivityPermissionWithEventBus bus;
    public final int kind;

    public NoisyAudioReceiver(ActivityPermissionWithEventBus bus, int kind) {
        super();
        this.kind = kind;
        this.bus = bus;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object activity = this.bus;
        switch (kind) {
            case 0:
                // Calling equals on the constant accepts a null action. This branch matches
                // case-sensitively, while the video branch ignores case.
                if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                    ActivityPreviewPlayer player = (ActivityPreviewPlayer) activity;
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        player.mediaPlayer.pause();
                        player.updatePlayState();
                        return;
                    }
                    return;
                }
                return;
            default:
                String action = intent.getAction();
                if (action != null && action.equalsIgnoreCase("android.media.AUDIO_BECOMING_NOISY")) {
                    ((ActivityVideoPlayback) activity).pausePlayback();
                    return;
                }
                return;
        }
    }
}
