/*
 * Consent-form dismissal listener with no observable effect: it only reads the debug flag and
 * ignores any form error.
 */
package app.media.helpers;

import dormetix.videocutter.audiovideocutter.activity.MainActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class NoOpConsentListener implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError formError) {
        boolean debugEnabled = MainActivity.debugEnabled;
    }
}
