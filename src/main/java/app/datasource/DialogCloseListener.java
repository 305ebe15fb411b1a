/*
 * Dialog button listener whose mode, fixed at construction, decides how a click closes the dialog:
 * mode 11 and any value outside 0 to 12 cancel it, mode 2 leaves it open, and every other mode in
 * range dismisses it.
 */
package app.datasource;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogCloseListener(int mode) {
        this.mode = mode;
    }

    private final void noOp(DialogInterface dialog, int which) { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel() differs from dismiss() in that it also notifies any cancel listener registered
        // on the dialog.
        switch (mode) {
            case 0: dialog.dismiss(); break;
            case 1: dialog.dismiss(); break;
            case 2: break;
            case 3: dialog.dismiss(); break;
            case 4: dialog.dismiss(); break;
            case 5: dialog.dismiss(); break;
            case 6: dialog.dismiss(); break;
            case 7: dialog.dismiss(); break;
            case 8: dialog.dismiss(); break;
            case 9: dialog.dismiss(); break;
            case 10: dialog.dismiss(); break;
            case 11: dialog.cancel(); break;
            case 12: dialog.dismiss(); break;
            default: dialog.cancel(); break;
        }
    }

}
