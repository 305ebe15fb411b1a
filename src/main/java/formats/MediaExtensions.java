package formats;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Lower-case extensions, with the dot, of files that hold sound only; ABVideoView gives the player
 * one more option for them.
 */
public final class MediaExtensions {
    public static final Collection<String> extensions = new HashSet<>(Arrays.asList(
            ".mp3", ".aac", ".m4a", ".wav", ".ogg", ".oga", ".flac", ".amr", ".wma", ".opus", ".mka", ".ac3"));
    /** Lower-case extensions, with the dot, of the videos the folder scan and the lists show. */
    public static final Collection<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".mp4", ".mkv", ".avi", ".3gp", ".3g2", ".mov", ".webm", ".flv", ".wmv", ".m4v", ".mpg",
            ".mpeg", ".ts", ".m2ts", ".mts", ".vob", ".ogv", ".asf", ".divx", ".rm", ".rmvb", ".f4v"));
    /** Never listed as videos (unfinished downloads). */
    public static final Collection<String> EXCLUDED_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".tmp", ".part", ".crdownload"));
}
