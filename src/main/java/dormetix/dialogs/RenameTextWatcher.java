package dormetix.dialogs;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

/**
 * Keeps the rename dialog's positive button enabled only while the field
 * holds text.
 */
public final class RenameTextWatcher implements TextWatcher {
	public final AlertDialog dialog;

	public RenameTextWatcher(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
		String text = sequence.toString();
		// the positive button is only enabled while a name is entered
		if (text != null && !text.equals("")) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		} else {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
}
