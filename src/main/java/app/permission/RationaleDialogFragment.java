/*
 * Framework-DialogFragment version of the rationale dialog. It finds a PermissionCallback on
 * attach, builds a non-cancelable alert whose two buttons share a RationaleClickListener, and
 * records when its state has been saved.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class RationaleDialogFragment extends DialogFragment  {

    public PermissionCallback callback;

    /**
     * Becomes true once onSaveInstanceState runs and is never reset here.
     */
    public boolean stateSaved=false;

    @Override
    final public void onAttach(Context context) {

        super.onAttach(context);
        // A parent fragment implementing PermissionCallback takes priority over the activity
        // context.
        if (getParentFragment() != null && getParentFragment() instanceof PermissionCallback) {
            callback = (PermissionCallback) getParentFragment();
        } else if (context instanceof PermissionCallback) {
            callback = (PermissionCallback) context;
        }
    }

    @Override
    final public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        final Bundle args = getArguments();
        final RationaleArgs rationaleArgs = new RationaleArgs(args);

        final PermissionCallback listener = callback;

        final RationaleClickListener clickListener = new RationaleClickListener();
        // The host decides who issues the request: the parent fragment if there is one, otherwise
        // the activity.
        clickListener.host = getParentFragment() != null ? getParentFragment() : getActivity();
        clickListener.args = rationaleArgs;
        clickListener.listener = listener;


        final Activity context = getActivity();
        // Button labels are passed as int ids from the arguments, so they must be string resource
        // ids.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(rationaleArgs.positiveButton, clickListener)
                .setNegativeButton(rationaleArgs.negativeButton, clickListener)
                .setMessage(rationaleArgs.rationaleMsg).create();
    }

    @Override
    final public void onDetach()
    {
        super.onDetach();
        callback = null;
    }


    @Override
    final public void onSaveInstanceState(Bundle outState) {
        stateSaved=true;
        super.onSaveInstanceState(outState);
    }
}
