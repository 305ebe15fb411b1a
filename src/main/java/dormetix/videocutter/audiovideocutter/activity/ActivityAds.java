/*
 * Base activity that owns an AdController and forwards lifecycle events to its ads. onCreate
 * builds the controller with this activity as context, the default preferences and a callback
 * dispatcher. onResume and onPause resume and pause its banner view, and onDestroy destroys the
 * banner and the native ad and drops any pending ad. Each forwarding step catches every Throwable,
 * so an ad failure is only printed and never stops the lifecycle call.
 */
package dormetix.videocutter.audiovideocutter.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;

import app.dispatch.CallbackDispatcher;

import ads.AdController;

public class ActivityAds extends AppCompatActivity {
    public AdController adController;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);

        AdController controller = new AdController();
        controller.context = this;
        controller.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        controller.callbackDispatcher = new CallbackDispatcher(this);
        this.adController = controller;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is public and may be unset, so each callback checks it before touching the
        // ads.
        AdController controller = adController;
        if (controller != null) {
            try {
                BaseAdView adView = controller.adView;
                if (adView != null) {
                    // Not every controller has a banner; adView is null when none was created.
                    adView.resume();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        AdController controller = adController;
        if (controller != null) {
            try {
                BaseAdView adView = controller.adView;
                if (adView != null) {
                    adView.destroy();
                }

                NativeAd nativeAd = controller.nativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                // Only the reference is cleared; the pending ad itself gets no destroy call.
                Object pendingAd = controller.pendingAd;
                if (pendingAd != null) {
                    controller.pendingAd = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // The ads are released first, then the framework teardown runs.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AdController controller = adController;
        if (controller != null) {
            try {
                BaseAdView adView = controller.adView;
                if (adView != null) {
                    adView.pause();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Here the ads pause before super.onPause, while in onResume super runs first, so the
        // banner only runs while the activity is resumed.
        super.onPause();
    }
}
