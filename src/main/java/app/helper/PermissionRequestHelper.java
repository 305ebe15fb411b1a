/*
 * Wraps an Activity for runtime permission requests. shouldShowRationale and requestPermissions
 * pass straight to ActivityCompat with the host. showRationale packs the message, permissions and
 * button labels into a Bundle and shows a rationale dialog through whichever fragment manager the
 * host offers.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.permission.RationaleCompatDialogFragment;
import app.permission.RationaleDialogFragment;

/**
 * Asks an Activity host for runtime permissions, first showing the rationale dialog when the
 * system says the user should see one.
 */
public final class PermissionRequestHelper {
    public final Activity host;

    public PermissionRequestHelper(Activity host) {
        this.host = host;
    }

    /**
     * Same as the constructor. The helper keeps no other state.
     */
    public static PermissionRequestHelper forActivity(Activity activity) {
        return new PermissionRequestHelper(activity);
    }

    /**
     * The host Activity itself serves as the Context.
     */
    public Context getContext() {
        return host;
    }

    public boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(host, permission);
    }

    public void requestPermissions(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(host, permissions, requestCode);
    }

    /** The rationale dialog (request 123); its OK asks again, its Cancel reports the denial. */
    public void showRationale(String rationale, String[] permissions) {
        // The dialog fragments read their setup from these keys. The request code is fixed at 123
        // here, independent of any code passed to requestPermissions.
        Bundle args = new Bundle();
        args.putString("rationaleMsg", rationale);
        args.putInt("requestCode", 123);
        args.putStringArray("permissions", permissions);
        args.putInt("positiveButton", android.R.string.ok);
        args.putInt("negativeButton", android.R.string.cancel);
        // A FragmentActivity gets the support dialog and the support fragment manager. A plain
        // Activity falls back to the framework dialog and getFragmentManager, each under its own
        // tag.
        if (host instanceof FragmentActivity) {
            RationaleCompatDialogFragment dialog = new RationaleCompatDialogFragment();
            dialog.setArguments(args);
            dialog.show(((FragmentActivity) host).getSupportFragmentManager(), "RationaleDialogFragmentCompat");
        } else {
            RationaleDialogFragment dialog = new RationaleDialogFragment();
            dialog.setArguments(args);
            dialog.show(host.getFragmentManager(), "RationaleDialogFragment");
        }
    }
}
