package render;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

/**
 * The surface of one RenderView, handed to RenderCallback; binds it to a player.
 */
public interface SurfaceBinder {
    RenderView getRenderView();

    void attachPlayer(IntrfceMediaPlayer mediaPlayer);
}
