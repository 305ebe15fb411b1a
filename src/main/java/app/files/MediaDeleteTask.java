/*
 * Background task that removes the MediaStore rows for each path in its TaskParams.
 * deleteMediaStoreEntry queries the external Files table for the _id whose _data column equals the
 * file's absolute path, builds that row's content URI and deletes it; when no row matches, nothing
 * is deleted. The task returns no result, and onPostExecute does nothing with it.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

public final class MediaDeleteTask extends BackgroundTask {
	@Override
	public final Object doInBackground(Object[] params) {
		TaskParams[] taskParams = (TaskParams[]) params;
		Context applicationContext = taskParams[0].context.getApplicationContext();
		taskParams[0].getClass();
		ArrayList paths = taskParams[0].paths;
		if (paths == null) {
			// A null file makes deleteMediaStoreEntry fail, so this path always throws.
			deleteMediaStoreEntry(applicationContext, null);
			throw null;
		}
		int size = paths.size();
		for (int i = 0; i < size; i++) {
			deleteMediaStoreEntry(applicationContext, new File((String) paths.get(i)));
		}
		return null;
	}

	@Override
	public final void onPostExecute(Object result) {
		Void ignored = (Void) result;
	}

	public static void deleteMediaStoreEntry(Context context, File file) {
		String absolutePath = file.getAbsolutePath();

		String selection = "_data=? ";
		String[] selectionArgs = new String[]{absolutePath};
		Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_id"}, selection, selectionArgs, null);
		Uri uri = null;
		// Only the first matching row is used, and the cursor is closed on both branches.
		if (cursor != null && cursor.moveToFirst()) {
			int idColumnIndex = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			uri = MediaStore.Files.getContentUri("external", (long) idColumnIndex);
		} else if (cursor != null) {
			cursor.close();
		}
		if (uri != null) {
			context.getContentResolver().delete(uri, null, null);
		} else {
			file.getAbsolutePath();
		}
	}
}
