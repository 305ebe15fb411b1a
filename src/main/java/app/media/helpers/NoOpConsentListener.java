package app.media.helpers;

import dormetix.videocutter.audiovideocutter.activity.MainActivity;

/**
 * Ignores the callback completely, whether or not an error is passed.
 */
public final class NoOpConsentListener implements m0.c_2 {
    @Override
    public final void a(m0.f formError) {
        boolean debugEnabled = MainActivity.debugEnabled;
    }
}
