package tracks;

import com.admob.ads.media.player.intrfce.IntrfceTrackInfo;

/**
 * An audio track offered in the player's track dialog: its index in the player's full track list
 * (what selectTrack/getSelectedTrack use) and the track's info.
 */
public final class AudioTrackInfo {
    public final int trackIndex;
    public final IntrfceTrackInfo trackInfo;

    public AudioTrackInfo(int trackIndex, IntrfceTrackInfo trackInfo) {
        this.trackIndex = trackIndex;
        this.trackInfo = trackInfo;
    }
}
