package helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import dormetix.videocutter.audiovideocutter.activity.ActivityPermission;

/**
 * OK of ActivityPermission's dialogs. Kind 1 asks again for the storage and record permissions
 * (request 2424); kind 0 opens the system screen where the app may be allowed to modify system
 * settings (needed to set a ringtone) and closes the activity.
 */
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final ActivityPermission activity;
    public final int kind;

    public PermissionDialogListener(ActivityPermission activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            ActivityCompat.requestPermissions(activity, ActivityPermission.PERMISSIONS, 2424);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        activity.finish();
    }
}
