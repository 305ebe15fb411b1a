// Stand-in for the Google Mobile Ads SDK's banner view (not served here): shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {
    public BaseAdView(Context context) {
        super(context);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
