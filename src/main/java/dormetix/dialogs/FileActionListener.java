/*
 * Runs the confirmed action from a file's option dialog. Action 0 registers the file in the media
 * store and makes it the default ringtone; any other value deletes it. The file is looked up again
 * through the owner's index into the activity's files array, so it is whatever sits at that
 * position when OK is pressed.
 */
package dormetix.dialogs;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import dormetix.videocutter.audiovideocutter.R;

import java.io.File;

import app.media.helpers.MediaUtils;

public final class FileActionListener implements DialogInterface.OnClickListener {
	/**
	 * FileMenuListener passes 0 for the ringtone confirm and 1 for the delete confirm.
	 */
	public final int action;
	public final FileMenuListener owner;

	public FileActionListener(FileMenuListener owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileMenuListener menuListener = owner;
		File file;
		Uri newUri;

		switch (action) {
			case 0:
				// Nothing happens when the permission helper returns false.
				if (MediaUtils.requestWritePermission(menuListener.parent.activity)) {
					file = menuListener.parent.activity.files[menuListener.index];
					// A file that vanished since the menu opened just closes the dialog, with no
					// message.
					if (!file.exists()) {
						dialog.dismiss();
						return;
					}

					ContentValues values = new ContentValues();
					// The _data column ties the row to this path, which the delete below matches
					// on.
					values.put("_data", file.getAbsolutePath());
					values.put("title", "ring");
					values.put("mime_type", "audio/mp3");
					values.put("_size", file.length());
					values.put("artist", menuListener.parent.activity.getString(R.string.appname));
					values.put("is_ringtone", true);
					values.put("is_notification", false);
					values.put("is_alarm", false);
					values.put("is_music", false);
					// Picks the media store's audio table for the file's path.
					Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
					// remove any existing entry for this path before inserting the new one
					menuListener.parent.activity.getContentResolver().delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
					newUri = menuListener.parent.activity.getContentResolver().insert(contentUri, values);

					// A row that could not be made, or a failure here, shows the failed toast instead.
					try {
						if (newUri == null) throw new IllegalStateException("no media row for " + file);
						// This writes a system setting and can throw without the needed
						// permission, which lands in the catch below.
						RingtoneManager.setActualDefaultRingtoneUri(menuListener.parent.activity, RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(
								menuListener.parent.activity,
								String.format(
										menuListener.parent.activity.getResources().getString(R.string.set_as_ring),
										file.getName()),
								Toast.LENGTH_LONG)
								.show();
					} catch (Throwable ignored) {
						// Throwable also covers a failing format of the set_as_ring string.
						Toast.makeText(menuListener.parent.activity, menuListener.parent.activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				file = menuListener.parent.activity.files[menuListener.index];
				// delete returns false for a missing file as well, which shows the failed toast.
				if (file.delete()) {
					// Asks the media scanner to rescan the path so the removed file leaves the
					// media store.
					menuListener.parent.activity.sendBroadcast(
							new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE").setData(Uri.fromFile(file)));
					// The list is only reread after a successful delete.
					menuListener.parent.activity.refreshFiles();
				} else {
					Toast.makeText(menuListener.parent.activity,
							menuListener.parent.activity.getString(R.string.failed),
							Toast.LENGTH_SHORT)
							.show();
				}
				break;
		}
	}
}
