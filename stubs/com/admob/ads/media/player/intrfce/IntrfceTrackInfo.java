// Stands for the player library's track-info interface (ijkplayer's ITrackInfo shape).
package com.admob.ads.media.player.intrfce;

public interface IntrfceTrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
