package dormetix.videocutter.audiovideocutter.activity;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;

public class ActivityPermissionWithEventBus extends ActivityAds implements PermissionCallback {
    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregister before super.onDestroy so that no event reaches this activity once its ads
        // are torn down.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * The app's string events ("filedel", "fileren", "ffmpeg_excte"...); the screens that care
     * override it. EventBus refuses to register a class without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
    }

    /**
     * Told of the permissions the user refused; the screens that care override it.
     */
    public void onPermissionsDenied(List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.invokeGrantedMethods(requestCode, permissions, grantResults, this);
    }
}
