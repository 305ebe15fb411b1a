/*
 * Inflates the SD card permission layout and gives its cancel, help and select texts one
 * SdCardDialogClickListener each, with action codes 0, 1 and 2 matching the listener's switch.
 */
package app.sdcard;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dormetix.videocutter.audiovideocutter.R;

public class SdCardPermissionDialog extends DialogFragment
{
    public static  final int REQUEST_CODE = 0;

    public SdCardPermissionDialog() {
    }

    /**
     * The argument is ignored, so this builds the same empty fragment as the no-argument
     * constructor.
     */
    public SdCardPermissionDialog(int unused) {
    }

     @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.dial_sdcardpermission, container, false);

        /*******Cancel button************/
        TextView txtCancel = view.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new SdCardDialogClickListener(this, 0));



        /********Help button opens the demo video**********/
        TextView helpfulDemo = view.findViewById(R.id.txt_help);
        helpfulDemo.setOnClickListener(new SdCardDialogClickListener(this, 1));

        /********Select button opens the document tree picker**********/
        TextView selectSdCard = view.findViewById(R.id.txt_select);
        selectSdCard.setOnClickListener(new SdCardDialogClickListener(this, 2));

        // getDialog is used during onCreateView to set the title, so the fragment is expected to
        // be shown as a dialog.
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.hint);
        return view;

    }

}
