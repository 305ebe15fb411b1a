// Stand-in for the Google Mobile Ads SDK's native ad (not served here): never loaded.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
