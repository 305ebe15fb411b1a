// Stand-in for the app's ad controller, which drives the Google Mobile Ads SDK (not served here).
// It loads and shows no ad: the banner, native ad and pending interstitial stay null.
package ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import app.dispatch.CallbackDispatcher;

public class AdController {
    public Context context;
    public SharedPreferences preferences;
    public CallbackDispatcher callbackDispatcher;
    public BaseAdView adView;
    public NativeAd nativeAd;
    public Object pendingAd;

    public void load() {
    }

    public void show() {
    }

    public void refresh() {
    }
}
