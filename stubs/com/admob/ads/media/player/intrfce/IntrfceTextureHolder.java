// Stands for the player library's ISurfaceTextureHolder: a player that keeps its SurfaceTexture.
package com.admob.ads.media.player.intrfce;

import android.graphics.SurfaceTexture;

public interface IntrfceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(IntrfceTextureHost host);
}
