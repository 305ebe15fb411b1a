/*
 * Click handler for the permission dialog: it calls SDandRecPermissionReq on the home fragment's
 * MainActivity and then dismisses the dialog.
 */
package app.audiolist;

import android.app.Dialog;
import android.view.View;

import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.sakalam.FragmentHome;

public final class PermissionClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final FragmentHome home;

    public PermissionClickListener(FragmentHome fragmentHome, Dialog dialog) {
        this.home = fragmentHome;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) this.home.getActivity()).SDandRecPermissionReq();
        // The dismiss comes after the request call, so a cast failure there leaves the dialog
        // open.
        this.dialog.dismiss();
    }
}
