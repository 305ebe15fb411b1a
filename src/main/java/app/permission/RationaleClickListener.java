/*
 * Handles both buttons of the rationale dialogs: the positive one requests the permissions through
 * the host, and any other reports them all as denied; host, args and listener must be set before
 * the dialog is clicked.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import app.helper.PermissionRequestHelper;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import java.util.Arrays;

public final class RationaleClickListener implements DialogInterface.OnClickListener {

    public Object host;
    public RationaleArgs args;
    public PermissionCallback listener;

    @Override
    final public void onClick(DialogInterface dialog, int which)
    {
        final RationaleArgs args = this.args;
        if (which == -1) {// -1 is the positive button


            final Object host = this.host;

            // The androidx Fragment is checked before the framework Fragment and Activity, and any
            // other host type throws on the positive click.
            if (host instanceof Fragment) {

                final Fragment fragment = (Fragment) host;
                fragment.requestPermissions(args.permissions, args.requestCode);

            } else if (host instanceof android.app.Fragment) {
                final android.app.Fragment fragment = (android.app.Fragment) host;
                fragment.requestPermissions(args.permissions, args.requestCode);

            } else if (host instanceof Activity) {

                final Activity activity = (Activity) host;
                PermissionRequestHelper.forActivity(activity).requestPermissions(args.requestCode, args.permissions);
            } else {

                throw new RuntimeException("Host must be an Activity or Fragment!");
            }


        } else {


            // A null listener makes a refusal silent; otherwise every permission in args counts as
            // denied.
            if (listener != null) {
                listener.onPermissionsDenied(Arrays.asList(args.permissions));
            }
        }
    }
}
