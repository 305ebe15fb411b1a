/*
 * Dialog button listener that dismisses the clicked dialog; the mode is stored, but every value, 0
 * included, reaches the same dismiss call.
 */
package app.datasource;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
            default:
                dialog.dismiss();
                return;
        }
    }
}
