/*
 * Application subclass that publishes itself through the static instance field and configures the
 * shared image loader once at process start. Its public fields carry app-wide state, such as the
 * current video position and the pending home-tile action, and start at the values set here. All
 * setup in onCreate sits in one try block, so a failure is printed, the later steps are skipped,
 * and the app still starts.
 */
package dormetix.videocutter.audiovideocutter;

import android.app.Application;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.imageloader.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import config.AdConfig;

public class MyApplication extends Application {
    public static final String sleepIntentClassName;
    public static final int whiteColor = Color.parseColor("#ffffff");
    public static MyApplication instance;
    public boolean isActive = false;
    /**
     * Starts at -1, as does currentVideoPosition.
     */
    public float cubeValue = -1.0f;
    public int currentVideoPosition = -1;
    public int lastPosition;
    public ArrayList video_paths;
    /** The navigation action of the home tile that waits for the storage permission. */
    public int pendingAction;
    /** The video mode of the tile last pressed: 1 video cutter, 2 video to MP3. */
    public int pendingMode;

    static {
        sleepIntentClassName = "dormetix.videocutter.audiovideocutter.SleepIntent";
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        try {
            // Assigned first, so the instance is available even if the loader setup below throws.
            instance = this;
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
            builder.writeDebugLogs();
            // Caps decoded images at 480 by 320 pixels in the memory cache and, with no extra
            // processor, in the disk cache.
            builder.memoryCacheExtraOptions(480, 320);
            builder.diskCacheExtraOptions(480, 320, null);
            builder.threadPoolSize(10);
            ImageLoaderConfiguration config = builder.build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is only set up the first time
            synchronized (imageLoader) {
                // The check and the assignment share the loader's lock, so two threads cannot both
                // see primary as null and each install a configuration.
                if (imageLoader.primary == null) {
                    imageLoader.primary = config;
                }
            }
            // The returned preferences are not kept; the call only makes the default preferences
            // file load early.
            PreferenceManager.getDefaultSharedPreferences(this);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
