package config;

import android.os.Build;

/**
 * Display-level switches.
 */
public final class UiConfig {
    /** Whether the system-UI flags may also hide the navigation bar (API 19+, immersive mode). */
    public static final boolean combineFlags = Build.VERSION.SDK_INT >= 19;

    private UiConfig() {
    }
}
