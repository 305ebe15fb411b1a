/*
 * Closes one of the two result bottom sheets when its close button is tapped. The kind value
 * selects which sheet type the fragment is cast to.
 */
package app.audioresult;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class DismissOnClick implements View.OnClickListener {
    public final int kind;
    public final BottomSheetDialogFragment fragment;

    public DismissOnClick(BottomSheetDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 means AudioResultSheet and any other value means FileResultSheet. A failed cast
        // or dismiss is caught and printed instead of propagating.
        switch (kind) {
            case 0:
                try {
                    ((AudioResultSheet) fragment).dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    ((FileResultSheet) fragment).dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
