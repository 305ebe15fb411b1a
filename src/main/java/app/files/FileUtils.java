package app.files;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import dormetix.videocutter.audiovideocutter.R;


import app.datasource.DialogCloseListener;

import app.sort.FileSortComparator;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class FileUtils {

	/**
	 * context must be an Activity, because it is cast to one to get the inflater.
	 */
	public static void showRenameDialog(final Context context, final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String fileName = FileUtils.getFileName(path);
		final String extension = FileUtils.getExtension(fileName);

		builder.setTitle(context.getString(R.string.rename));
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_edittext, null);
		EditText nameInput = (EditText) view.findViewById(R.id.playlist_name);

		if (extension != null) {
			// A non-null extension means a dot at index above 0, so this leaves only the base name
			// for editing.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		nameInput.setText(fileName);
		builder.setView(view);
		builder.setPositiveButton(context.getString(android.R.string.ok),
				new RenameClickListener(nameInput, path, extension, context));

		builder.setNegativeButton(context.getString(android.R.string.cancel),
				new DialogCloseListener(2));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Deletes children before the directory itself. A failure does not stop the remaining
	 * deletions, but it makes the result false.
	 */
	public static boolean deleteRecursive(File file) {
		boolean success = true;
		File[] files = file.listFiles();
		if (files != null && files.length != 0) {
			for (File f : files) {
				success &= f.isDirectory() ? deleteRecursive(f) : !f.exists()
						|| f.delete();
			}
		}
		// The non-short-circuit & still attempts the directory delete after a child failed.
		return success & (!file.exists() || file.delete());
	}

	/**
	 * Returns the root paths of the external storage volumes other than the
	 * one holding the app's primary external files directory.
	 *
	 * @param context a valid context
	 * @return an unmodifiable list of canonicalized root paths, or an empty list
	 * if no such volume can be determined.
	 */
	public static List getExternalStorageRoots(Context context) {
		File[] files = context.getExternalFilesDirs(null);
		File external = context.getExternalFilesDir(null);

		List result = new ArrayList<String>();

		for (File file : files) {
			// Entries can be null for volumes that are not available. The primary volume is
			// skipped.
			if (file != null && !file.equals(external)) {
				// The root is the part before "/Android/data", e.g.
				// "/storage/sd/Android/data/x/files" gives "/storage/sd".
				int index = file.getAbsolutePath().lastIndexOf("/Android/data");
				if (index >= 0) {
					String path = file.getAbsolutePath().substring(0, index);
					try {
						file = new File(path);
						path = file.getCanonicalPath();
					} catch (IOException e) {
						// Keep non-canonical path.
					}
					result.add(path);
				}
			}
		}
		result.size();
		result = Collections.unmodifiableList(result);
		return result;
	}

	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}
		try {
			int dot = uri.lastIndexOf('.');
			// dot > 0 means names like ".nomedia" have no extension. A trailing dot gives "".
			if (dot > 0) {
				return uri.substring(dot + 1).toLowerCase();
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the root from {@link #getExternalStorageRoots(Context)} under which
	 * the given file is located.
	 *
	 * @param context a valid context
	 * @param file a valid file
	 * @return the root path, or {@code null} if the file lies under none of them
	 * or its path cannot be resolved.
	 */
	public static String getStorageRoot(Context context, File file) {
		String path;

		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}

		for (String root : (List<String>) getExternalStorageRoots(context)) {
			if (path.startsWith(root)) {
				return root;
			}
		}
		return null;
	}

	/**
	 * Given a valid filesystem path the method returns the name of the file(a file or directory) with the base path component removed.
	 *
	 * @param path to be processed
	 * @return file name
	 */
	public static String getFileName(final String path) {
		String fileName = "";
		if (path != null) {
			// Only '/' is treated as a separator. A path ending in '/' gives "".
			int idx = path.lastIndexOf('/');
			fileName = idx > -1 ? path.substring(idx + 1) : path;
		}
		return fileName;
	}

	public static ArrayList listFilePaths(final String uri) {
		ArrayList filesPaths = new ArrayList<>();

		File[] fileArray = new File(uri).listFiles();

		if (fileArray != null) {
			Arrays.sort(fileArray, new FileSortComparator(5));

			int len = fileArray.length;
			for (int i = 0; i < len; i++) {
				filesPaths.add((fileArray[i]).getPath());
			}
		}
		return filesPaths;
	}

	public static String formatFileSize(long size) {
		// Zero and negative sizes give an empty string.
		if (size <= 0) return "";
		String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
		// 1536 gives log1024 of about 1.06, so group 1 and "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#")
				.format(size / Math.pow(1024, digitGroups)) + " "
				+ units[digitGroups];
	}

	public static File getUniqueFile(File file, String name, String extension) {
		if (name != null) {
			// Strips characters that many file systems reject in names.
			name = name.replace("\\", "").replace("/", "").replace(":", "").replace("*", "").replace("\"", "").replace("<", "").replace(">", "").replace("|", "");
		}
		File[] files = file.listFiles();
		List<String> names = new ArrayList(); // Lista de nombres de archivos
		if (files != null) {
			int filesCount = files.length;
			for (int i = 0; i < filesCount; i++) { // Se añaden los nombres de la lista de archivos
				names.add(files[i].getName());
			}
		}
		int counter = 0;
		String prefix = "";

		if (extension != null && extension.length() > 0) {
			int lastindex = name.lastIndexOf(".");
			if (lastindex != -1) {
				name = name.substring(0, lastindex);
			}
			name = name + extension;
		}

		do {
			// Tries name, then "1_name", "2_name" and so on. The loop only ends at a name not in
			// the directory.
			String attempt = counter++ > 0 ? prefix + "_" + name : name;

			if (names.contains(attempt)) {
				prefix = counter + "";
			} else {
				return new File(file, attempt);
			}

		} while (true);
	}

}
