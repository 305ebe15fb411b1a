package dormetix.videocutter.audiovideocutter.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.media.helpers.MobileAdsInitListener;
import app.permission.PermissionGranted;
import app.permission.PermissionHelper;
import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import com.google.android.ump.ConsentInformation;

/**
 * The launcher: a toolbar over the navigation host whose graph starts at the home tiles.
 */
public class MainActivity extends ActivityPermissionWithEventBus {
    public static boolean isActive;
    public static boolean debugEnabled;
    public Toolbar toolbar;
    public SharedPreferences preferences;
    public NavHostFragment navHostFragment;
    public ConsentInformation consentInfo;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        isActive = true;
        consentInfo = new ConsentInformation();
        consentInfo.loadAndShowConsentFormIfRequired(this, new MobileAdsInitListener(this));
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * Asks for the storage/media permissions; once they are granted, goes on to the tile that was
     * pressed (MyApplication.pendingAction, with the video mode of MyApplication.pendingMode).
     */
    @PermissionGranted(123)
    public void SDandRecPermissionReq() {
        if (PermissionHelper.hasPermissions(this)) {
            Bundle args = new Bundle();
            args.putInt(AppDirs.EXTRA_MODE, MyApplication.instance.pendingMode);
            int action = MyApplication.instance.pendingAction;
            // The title that the tile sets when the permissions are already granted.
            toolbar.setTitle(action == R.id.action_home_to_audio_cutter ? R.string.audio_cutter
                    : action == R.id.action_home_to_video_cutter ? R.string.video_cutter : R.string.video_to_audio);
            try {
                navHostFragment.getNavController().navigate(MyApplication.instance.pendingAction, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PermissionHelper.requestPermissions(this);
        }
    }
}
