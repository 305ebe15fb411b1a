// Stand-in for the Google Mobile Ads SDK's entry point (not served here): initialises nothing, so no ad loads.
package com.google.android.gms.ads;

import android.content.Context;

import ads.InitListener;

public final class MobileAds {
    public static void initialize(Context context, InitListener listener) {
    }
}
