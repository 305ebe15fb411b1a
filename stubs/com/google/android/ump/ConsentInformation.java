// Stand-in for the consent SDK's (User Messaging Platform, not served here) consent information.
// There is no consent service: no form is shown, consent is never obtained, so ads may not be
// requested and no privacy-options entry is required.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    /** Whether ads may be requested: never, without the consent service. */
    public boolean canRequestAds() {
        return false;
    }

    /** The privacy-options requirement status: 0, unknown. */
    public int getPrivacyOptionsRequirementStatus() {
        return 0;
    }

    /** Shows the consent form if one is required (none here), then tells the listener, with no error. */
    public void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
