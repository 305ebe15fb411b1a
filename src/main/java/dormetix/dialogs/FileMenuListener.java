/*
 * Carries out the option picked in a file's menu, for the file at index in the activity's files
 * array, read at click time. Preview and share start intents carrying a FileProvider content URI.
 * Ringtone and delete open a confirm dialog whose OK button is a FileActionListener owned by this
 * listener. Rename opens a text dialog whose OK button is enabled by RenameTextWatcher.
 */
package dormetix.dialogs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.cutter.ActivityTrimmed;

import java.io.File;
import java.util.ArrayList;

import strings.NameFormatter;
import app.datasource.DialogCloseListener;
import app.media.helpers.MediaUtils;
import app.files.RenameClickListener;
import app.storage.AppDirs;

/**
 * Handles the per-file options list. which is the chosen item: 0 preview, 1 share, 2 ringtone, 3
 * rename, 4 delete.
 */
public final class FileMenuListener implements DialogInterface.OnClickListener {
	/**
	 * FileActionListener reaches the activity through parent.activity as well.
	 */
	public final FileItemClickListener parent;
	/**
	 * Position of the file in activity.files when the menu was opened.
	 */
	public final int index;

	public FileMenuListener(FileItemClickListener parent, int index) {
		this.parent = parent;
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		ActivityTrimmed activity = this.parent.activity;

		// Any other value only reaches the final dismiss.
		switch (which) {
			case 0:
				Intent previewIntent = new Intent();
				previewIntent.setAction("android.intent.action.VIEW");
				// The explicit component sends the intent only to the app's preview player.
				previewIntent.setComponent(new ComponentName(activity, ActivityPreviewPlayer.class));
				// The app's preview player plays the file it is given under PATH_KEY.
				previewIntent.putExtra(AppDirs.PATH_KEY, activity.files[index].getAbsolutePath());
				previewIntent.setDataAndType(
						FileProvider.getUriForFile(activity, "dormetix.videocutter.audiovideocutter.provider", activity.files[index]),
						"audio/*");
				activity.startActivity(previewIntent);
				break;

			case 1:
				ArrayList<String> paths = new ArrayList<>();
				// The list holds just the selected file's path.
				paths.add(activity.files[index].getAbsolutePath());
				if (paths.size() >= 1) {
					ArrayList<Uri> uris = new ArrayList<>();
					for (String path : paths) {
						try {
							File shareFile = new File(path);
							// A missing file, or a URI that fails, is left out, so uris may end up
							// empty.
							if (shareFile.exists()) {
								uris.add(FileProvider.getUriForFile(activity,
										"dormetix.videocutter.audiovideocutter.provider", shareFile));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Intent shareIntent = new Intent();
					// The text and package come from the default preferences; with no stored
					// intent_pkg, the link ends with the app's own package name.
					String shareText = PreferenceManager.getDefaultSharedPreferences(activity)
							.getString("intent_t", activity.getString(R.string.share_app_text));
					String sharePackage = PreferenceManager.getDefaultSharedPreferences(activity)
							.getString("intent_pkg", activity.getPackageName());
					shareIntent.putExtra("android.intent.extra.SUBJECT",
							shareText + " https://play.google.com/store/apps/details?id=" + sharePackage);
					shareIntent.putExtra("android.intent.extra.TEXT",
							NameFormatter.appendAll(new StringBuilder(), shareText,
									" https://play.google.com/store/apps/details?id=", sharePackage));
					// One URI goes out as SEND with a single stream. With zero URIs, for a file
					// that is gone, it falls to SEND_MULTIPLE with an empty list, so the chooser
					// still opens with just the text.
					if (uris.size() == 1) {
						shareIntent.setAction("android.intent.action.SEND");
						shareIntent.setType("audio/*");
						shareIntent.putExtra("android.intent.extra.STREAM", uris.get(0));
					} else {
						shareIntent.setType("audio/*");
						shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
						shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
					}
					// Lets the receiving app open the content URIs.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send)));
				}
				break;

			case 2:
				// The result is not used here; FileActionListener checks permission again when OK
				// is pressed.
				MediaUtils.requestWritePermission(activity);
				AlertDialog.Builder ringtoneBuilder = new AlertDialog.Builder(activity);
				ringtoneBuilder.setTitle(activity.getString(R.string.set_as_ringtone));
				ringtoneBuilder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(6));
				// Action 0 is the ringtone branch of FileActionListener.
				ringtoneBuilder.setPositiveButton(android.R.string.ok, new FileActionListener(this, 0));
				ringtoneBuilder.create().show();
				break;

			case 3:
				AlertDialog.Builder renameBuilder = new AlertDialog.Builder(activity);
				renameBuilder.setTitle(R.string.rename);
				View renameView = activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
				EditText nameInput = renameView.findViewById(R.id.playlist_name);
				renameBuilder.setView(renameView);
				File renameFile = activity.files[index];
				// A missing file shows no rename dialog and no message.
				if (!renameFile.exists()) return;

				try {
					// The name is set before the watcher is added, so prefilling does not enable
					// the button.
					nameInput.setText(renameFile.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				renameBuilder.setPositiveButton(activity.getString(R.string.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text is the whole new file name (no extension added), renamed as the
						// app's other rename dialog does it; then the list is read again.
						new RenameClickListener(nameInput, renameFile.getPath(), null, activity).onClick(dialog, which);
						// Rereads the list after the rename attempt.
						activity.refreshFiles();
						dialog.dismiss();
					}
				});
				renameBuilder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogCloseListener(8));

				AlertDialog renameDialog = renameBuilder.create();
				nameInput.addTextChangedListener(new RenameTextWatcher(renameDialog));
				renameDialog.show();
				// Buttons exist only after show, so the button is disabled here; the user must
				// edit the name to enable it.
				renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				break;

			case 4:
				AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(activity);
				deleteBuilder.setTitle(activity.getResources().getString(R.string.delete));

				String message = null;
				try {
					// If formatting fails, message stays null and the dialog shows only the title
					// and buttons.
					message = String.format(activity.getString(R.string.delete_message), activity.files[index].getName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				deleteBuilder.setMessage(message);
				deleteBuilder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(9));
				// Action 1 takes FileActionListener's delete branch.
				deleteBuilder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new FileActionListener(this, 1));
				deleteBuilder.create().show();
				break;
		}

		dialogInterface.dismiss();
	}
}
