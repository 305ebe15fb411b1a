/*
 * Shows a non-cancelable AppCompat alert built from the fragment's arguments, with both buttons
 * sharing one RationaleClickListener. onAttach looks up the PermissionCallback, onCreateDialog
 * hands it and the host to the listener, and onDetach clears the field.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * This class displays the rationale for a
 * permission request using an AppCompat dialog;
 * {@link RationaleDialogFragment} is the framework variant.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RationaleCompatDialogFragment extends AppCompatDialogFragment {

    public PermissionCallback callback;


    @Override
    final public void onAttach(Context context) {

        super.onAttach(context);
        // A parent fragment that implements PermissionCallback wins over the attaching context; if
        // neither implements it, callback keeps its previous value.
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
        // getArguments must hold the rationale keys, because RationaleArgs reads from the bundle
        // directly and a null bundle throws.
        final RationaleArgs rationaleArgs = new RationaleArgs(args);


        final PermissionCallback listener = callback;

        //create click listener instance and set arguments
        final RationaleClickListener clickListener = new RationaleClickListener();
        // The permission request goes back through the parent fragment when there is one, so its
        // result reaches that fragment rather than the activity.
        clickListener.host = getParentFragment() != null ? getParentFragment() : getActivity();
        clickListener.args = rationaleArgs;
        clickListener.listener = listener;



        final Context context = getContext();
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(rationaleArgs.positiveButton, clickListener)
                .setNegativeButton(rationaleArgs.negativeButton, clickListener)
                .setMessage(rationaleArgs.rationaleMsg).create();
    }

    @Override
    final public void onDetach() {
        super.onDetach();
        callback = null;
    }


}
