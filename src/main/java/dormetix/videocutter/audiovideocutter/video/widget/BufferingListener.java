/*
 * Receives buffering-percentage updates from the player; the callback body is empty, so they are
 * ignored.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

public final class BufferingListener implements IntrfceMediaPlayer.OnBufferingUpdateListener {
    @Override
    public final void onBufferingUpdate(IntrfceMediaPlayer intrfceMediaPlayer, int mPercent) {
    }
}
