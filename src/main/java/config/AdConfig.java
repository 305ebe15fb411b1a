package config;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

import app.storage.AppDirs;
import app.task.BackgroundTask;
import app.task.TaskStatus;

/**
 * Small static helpers the screens share: storage checks, a keyed path builder, dp conversion and
 * the reload guard for list tasks.
 */
public final class AdConfig {
    /** Fragment argument holding a directory path. */
    public static final String EXTRA_PATH = "extra_path";

    /** The first root of the video folder scan: the primary shared storage. */
    public static String defaultFolder = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** A path the File API can change directly (no SAF tree needed). */
    public static boolean isDirectlyWritable(String path) {
        return path != null && new File(path).canWrite();
    }

    /** A list event may reload unless a load is still running. */
    public static boolean canReload(BackgroundTask task) {
        return task == null || task.getStatus() != TaskStatus.RUNNING;
    }

    public static void onActionModeStarted(android.app.Activity activity) {
    }

    /** Seconds rounded to milliseconds, as the ffmpeg time options take them. */
    public static double roundSeconds(double seconds) {
        return Math.round(seconds * 1000.0) / 1000.0;
    }

    /** A folder under the app's output directory. */
    public static String buildPath(int kind, String folder) {
        return new File(AppDirs.getOutputDir(), folder).getAbsolutePath();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The names reach here encoded; no decoder is written, the argument is returned unchanged. */
    public static String decode(String encoded) {
        return encoded;
    }

    public static void init() {
    }
}
