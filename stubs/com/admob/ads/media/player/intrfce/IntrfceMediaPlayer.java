// Stands for the player library's media-player interface (ijkplayer's IMediaPlayer shape), whose
// native decoder can't be had; abMediaPlayer in stubs/ is its plain stand-in.
package com.admob.ads.media.player.intrfce;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.admob.ads.media.player.misc.Idatasource;

import java.io.IOException;
import java.util.Map;

public interface IntrfceMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(Idatasource dataSource);

    void prepareAsync();

    void start();

    void stop();

    void pause();

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    boolean isPlaying();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    void setAudioStreamType(int streamType);

    IntrfceTrackInfo[] getTrackInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    interface OnPreparedListener {
        void onPrepared(IntrfceMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IntrfceMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IntrfceMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IntrfceMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IntrfceMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IntrfceMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IntrfceMediaPlayer mp, int what, int extra);
    }

    /**
     * The subtitle comes as a plain String here, where ijkplayer passes an IjkTimedText object
     * holding the text and its bounds.
     */
    interface OnTimedTextListener {
        void onTimedText(IntrfceMediaPlayer mp, String text);
    }
}
