/*
 * Closes the given SafPermissionActivity when the dialog it is attached to is cancelled rather
 * than answered with a button.
 */
package app.dialog;

import android.content.DialogInterface;

import dormetix.videocutter.audiovideocutter.FileOperation.Acitivity.SafPermissionActivity;

public final class SafPermissionCancelListener implements DialogInterface.OnCancelListener {
    public final SafPermissionActivity activity;

    public SafPermissionCancelListener(SafPermissionActivity safPermissionActivity) {
        this.activity = safPermissionActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
