package util;

import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.main.TextureMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time labels of the editing screens: "mm:ss.SSS", with the hours only when they are not zero, and a
 * "-" before a negative time.
 */
public final class TimeFormatter {
    public static String formatTime(long millis) {
        if (millis < 0) return "-" + formatTime(-millis);
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = fmt.format(new Date(millis));
        if (result.length() > 7 && result.startsWith("00:")) {
            result = result.substring(3);
        }
        return result;
    }

    /** True when the text starts with one of the prefixes. */
    public static boolean startsWithAny(String text, String[] prefixes) {
        for (String prefix : prefixes) {
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The native player behind a player, unwrapping a texture wrapper; null for any other kind. */
    public static abMediaPlayer unwrapPlayer(IntrfceMediaPlayer player) {
        if (player instanceof TextureMediaPlayer) {
            player = ((TextureMediaPlayer) player).getInternalMediaPlayer();
        }
        return player instanceof abMediaPlayer ? (abMediaPlayer) player : null;
    }
}
