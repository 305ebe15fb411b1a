package app.storage;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on shared storage and the keys of its arguments and sort preferences.
 */
public final class AppDirs {
    /** Argument key of the list mode (1 audio, 2 video and the list types). */
    public static final String EXTRA_MODE = "mode";
    public static final String PATH_KEY = "path";
    public static final String sortTypeKey = "sort_type";
    public static final String sortOrderKey = "sort_order";
    /** Cuts of this length or shorter are refused. */
    public static final long minDurationMs = 1000L;
    public static final String baseDir = "VideoCutter";
    public static final String basePath = baseDir;
    public static final String tempFolder = ".temp";

    /** Where the video cutter writes its results (and the audio editor its ".temp" folder). */
    public static File getOutputDir() {
        return dir(baseDir);
    }

    /** Audio cutter results: where the audio editor writes. */
    public static File getAudioDir() {
        return dir(baseDir + "/AudioCutter");
    }

    /** Video to audio results: where the video-to-MP3 screen writes. */
    public static File getVideoDir() {
        return dir(baseDir + "/VideoToMp3");
    }

    private static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
