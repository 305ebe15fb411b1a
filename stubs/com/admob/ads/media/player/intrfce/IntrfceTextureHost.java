// Stands for the player library's ISurfaceTextureHost: who releases a SurfaceTexture given back.
package com.admob.ads.media.player.intrfce;

import android.graphics.SurfaceTexture;

public interface IntrfceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
