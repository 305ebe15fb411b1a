/*
 * Handles the OK button of the rename dialog built by FileUtils.showRenameDialog. It re-appends
 * the extension that the dialog stripped, so path /a/clip.mp4 with the typed name new targets
 * /a/new.mp4 in the same parent. An existing target only shows a toast; otherwise the move is
 * handed to MultiPurposeHolder with a FileOperationListener, and "fileren" is posted on the
 * default EventBus.
 */
package app.files;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;

import org.greenrobot.eventbus.EventBus;

import app.dispatch.CallbackDispatcher;

import app.fileops.FileOperationListener;

import java.io.File;

public final class RenameClickListener implements DialogInterface.OnClickListener {
	public final EditText nameInput;
	public final String path;
	public final String extension;
	public final Context context;

	public RenameClickListener(EditText nameOutput, String inputPath,
			String extension, Context outContext) {
		this.nameInput = nameOutput;
		this.path = inputPath;
		this.extension = extension;
		this.context = outContext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = this.nameInput.getText().toString();
		final File oldFile = new File(this.path);
		final String extension = this.extension;
		if (extension != null) {
			name = name + "." + extension;
		}
		final File newFile = new File(oldFile.getParent(), name);

		// This is checked before the empty-name test, so a clash is reported even when the typed
		// name is empty.
		if (newFile.exists()) {
			Toast.makeText(this.context, R.string.already_avail,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Context context = this.context;
		// The typed name must not be empty (the added extension alone would make a hidden file).
		if (this.nameInput.getText().length() > 0) {
			new MultiPurposeHolder(context, new CallbackDispatcher(context), 15)
					.moveFile(new FileOperationListener(context, 1), new MultiPurposeHolder(
							oldFile, name));
			EventBus.getDefault().post("fileren");
		}
	}
}
