/*
 * Called when the consent form closes. If the activity's consent info allows ad requests and the
 * shared AdsState flag says ads are not yet initialized, it starts the mobile ads SDK and sets
 * that flag. When the privacy-options requirement status equals 3, the options menu is
 * invalidated.
 */
package app.media.helpers;

import ads.AdsState;
import ads.InitListener;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class MobileAdsInitListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public MobileAdsInitListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            boolean debugEnabled = MainActivity.debugEnabled;
        }
        MainActivity mainActivity = this.activity;
        if (mainActivity.consentInfo.canRequestAds() && !AdsState.initialized) {
            MobileAds.initialize(mainActivity, new InitListener());
            // Setting the flag right after initialize keeps later dismissals from initializing
            // again.
            AdsState.initialized = true;
        }
        if (mainActivity.consentInfo.getPrivacyOptionsRequirementStatus() == 3) {
            mainActivity.invalidateOptionsMenu();
        }
    }
}
