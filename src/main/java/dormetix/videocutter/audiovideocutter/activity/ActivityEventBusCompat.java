package dormetix.videocutter.audiovideocutter.activity;

import android.os.Bundle;

import app.dispatch.Analytics;

public class ActivityEventBusCompat extends ActivityAds {
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        Analytics.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregister before super.onDestroy so that no event reaches this activity once its ads
        // are torn down.
        Analytics.getInstance().unregister(this);

        super.onDestroy();
    }


}
