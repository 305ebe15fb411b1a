/*
 * Routes clicks on the SD card permission dialog's three buttons by an action code set at
 * construction: 0 dismisses, 1 opens a help video, and any other value opens the system folder
 * picker.
 */
package app.sdcard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SdCardDialogClickListener implements View.OnClickListener
{
    public final SdCardPermissionDialog dialog;
    public final int action;

    public SdCardDialogClickListener(SdCardPermissionDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        SdCardPermissionDialog dialog = this.dialog;
        switch (action) {
            case 0:
                dialog.dismiss();
                return;

            case 1:
                helpClick(dialog);
                return;

            default:
                selectSDclick(dialog);
        }
    }

    private void helpClick(SdCardPermissionDialog dialog) {

        final String uriText = "vnd.youtube:7hYf954AycA";

        final Context context = dialog.getActivity();

        Intent vndYouTube = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
        // The web address is only used when no activity handles the app URI; if that launch also
        // fails, the exception propagates.
        Intent webDemo = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=7hYf954AycA"));


        try {
            context.startActivity(vndYouTube);
        } catch (ActivityNotFoundException ex) {

            context.startActivity(webDemo);
        }
    }


    private void selectSDclick(SdCardPermissionDialog dialog) {

        try {
            Intent intent = new Intent(
                    Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The picker is started from the dialog's activity, so the chosen tree arrives in that
            // activity's onActivityResult under 818.
            dialog.getActivity().startActivityForResult(intent, 818);

            // The dialog is dismissed only after a successful launch; if starting the picker
            // throws, the trace is printed and the dialog stays open.
            dialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
