package dormetix.dialogs;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import dormetix.videocutter.audiovideocutter.cutter.ActivityTrimmed;

import java.io.File;

import app.datasource.DialogCloseListener;

/**
 * Opens the options dialog for the tapped row. The row position is used directly as the index
 * into activity.files.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
	public final ActivityTrimmed activity;
	public final String[] options;

	public FileItemClickListener(ActivityTrimmed activity, String[] options) {
		this.activity = activity;
		this.options = options;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		File[] files = activity.files;
		// Taps are ignored while the file list is null or empty.
		if (files == null || files.length < 1) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.files[position].getName());
		builder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(5));

		// Only the position is stored, so later actions resolve the file again from activity.files.
		builder.setItems(this.options, new FileMenuListener(this, position));

		builder.create().show();

	}
}
