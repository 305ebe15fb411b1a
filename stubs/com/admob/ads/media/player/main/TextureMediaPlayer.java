// Stands for the player library's TextureMediaPlayer: a wrapper that keeps the SurfaceTexture across
// views (detached surface texture) and hands every other call to the wrapped player.
package com.admob.ads.media.player.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder;
import com.admob.ads.media.player.intrfce.IntrfceTextureHost;
import com.admob.ads.media.player.intrfce.IntrfceTrackInfo;
import com.admob.ads.media.player.misc.Idatasource;

import java.io.IOException;
import java.util.Map;

public class TextureMediaPlayer implements IntrfceMediaPlayer, IntrfceTextureHolder {
    public final IntrfceMediaPlayer internalPlayer;
    private SurfaceTexture surfaceTexture;
    private IntrfceTextureHost surfaceTextureHost;

    public TextureMediaPlayer(IntrfceMediaPlayer player) {
        internalPlayer = player;
    }

    public IntrfceMediaPlayer getInternalMediaPlayer() {
        return internalPlayer;
    }

    public void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            if (surfaceTextureHost != null) {
                surfaceTextureHost.releaseSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture.release();
            }
            surfaceTexture = null;
        }
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        if (surfaceTexture == texture) {
            return;
        }
        releaseSurfaceTexture();
        surfaceTexture = texture;
        internalPlayer.setSurface(texture == null ? null : new Surface(texture));
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setSurfaceTextureHost(IntrfceTextureHost host) {
        surfaceTextureHost = host;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (surfaceTexture == null) {
            internalPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (surfaceTexture == null) {
            internalPlayer.setSurface(surface);
        }
    }

    @Override
    public void reset() {
        internalPlayer.reset();
        releaseSurfaceTexture();
    }

    @Override
    public void release() {
        internalPlayer.release();
        releaseSurfaceTexture();
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        internalPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(Idatasource dataSource) {
        internalPlayer.setDataSource(dataSource);
    }

    @Override
    public void prepareAsync() {
        internalPlayer.prepareAsync();
    }

    @Override
    public void start() {
        internalPlayer.start();
    }

    @Override
    public void stop() {
        internalPlayer.stop();
    }

    @Override
    public void pause() {
        internalPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        internalPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return internalPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return internalPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return internalPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return internalPlayer.getVideoSarDen();
    }

    @Override
    public boolean isPlaying() {
        return internalPlayer.isPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        internalPlayer.seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return internalPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return internalPlayer.getDuration();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        internalPlayer.setAudioStreamType(streamType);
    }

    @Override
    public IntrfceTrackInfo[] getTrackInfo() {
        return internalPlayer.getTrackInfo();
    }

    // Listeners receive this wrapper, not the wrapped player, as a player does.
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        internalPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        internalPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        internalPlayer.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        internalPlayer.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        internalPlayer.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height, sarNum, sarDen) -> listener.onVideoSizeChanged(this, width, height, sarNum, sarDen));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        internalPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        internalPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        internalPlayer.setOnTimedTextListener(listener == null ? null : (mp, text) -> listener.onTimedText(this, text));
    }
}
