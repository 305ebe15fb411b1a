package dormetix.videocutter.audiovideocutter;

import android.app.Application;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.imageloader.ImageLoader;
import imageloader.LoaderConfig;
import imageloader.LoaderEngine;
import imageloader.MediaLoader;

import config.AdConfig;

/**
 * Process-wide Application. instance is set in onCreate, so static reads before that see null.
 */
public class MyApplication extends Application {
    public static final String sleepIntentClassName;
    public static final int whiteColor = Color.parseColor("#ffffff");
    public static MyApplication instance;
    public boolean isActive = false;
    public float cubeValue = -1.0f;
    public int currentVideoPosition = -1;
    public int lastPosition;
    public ArrayList video_paths;

    static {
        Color.parseColor("#ffffff");
        sleepIntentClassName = "dormetix.videocutter.audiovideocutter.SleepIntent";
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // A failure anywhere in setup is only printed, so the app still starts, possibly without a
        // configured image loader.
        try {
            instance = this;
            MediaLoader builder = new MediaLoader(this);
            builder.loggingEnabled = true;
            builder.maxImageWidth = 480;
            builder.maxImageHeight = 320;
            builder.diskMaxImageWidth = 480;
            builder.diskMaxImageHeight = 320;
            builder.dimensionLimit = 500;
            builder.memoryCache = AdConfig.defaultCache;
            if (builder.taskExecutor == null) {
                ThreadPoolExecutor threadPool = builder.cachedThreadPool;
            }
            builder.threadPoolSize = 10;
            LoaderConfig config = builder.build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is only set up the first time
            synchronized (imageLoader) {
                // Checking and assigning under the loader's lock keeps a second call from
                // replacing an engine that is already in use.
                if (imageLoader.config == null) {
                    imageLoader.engine = new LoaderEngine(config);
                    imageLoader.config = config;
                }
            }
            // Loads the default preferences file once at startup; the result is not stored.
            PreferenceManager.getDefaultSharedPreferences(this);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
