/*
 * Resolves a java.io.File on a secondary external storage volume to a DocumentFile under a
 * persisted writable tree permission. getDocumentFile gets the volume root from
 * FileUtils.getStorageRoot and strips it to a relative path. It then takes the first writable tree
 * whose root matches that volume by name and modification time, and walks the path segment by
 * segment, optionally creating the missing ones. collectPaths gathers paths recursively, and
 * scanner is a shared MediaScanListener.
 */
package app.files;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public abstract class DocumentFiles {
	public static final MediaScanListener scanner = new MediaScanListener();

	/**
	 * A null path never matches; otherwise the name and the modification time must both agree.
	 */
	public static boolean matchesFile(String path, DocumentFile documentFile) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.lastModified() == documentFile.lastModified() && file.getName().equals(documentFile.getName());
	}

	/**
	 * Depth-first, with contents before their directory: a directory d holding file f yields [d/f,
	 * d], and a plain file yields only itself.
	 */
	public static void collectPaths(List list, File file) {
		File[] listFiles = file.listFiles();
		if (listFiles != null) {
			for (File child : listFiles) {
				if (child.isDirectory()) {
					collectPaths(list, child);
				} else {
					list.add(child.getAbsolutePath());
				}
			}
		}
		list.add(file.getAbsolutePath());
	}

	public static DocumentFile getDocumentFile(Context context, File file, String mimeType, boolean create) {
		boolean isRoot;
		String storageRoot = FileUtils.getStorageRoot(context, file);
		if (storageRoot != null) {
			String canonicalPath;
			try {
				canonicalPath = file.getCanonicalPath();
				if (storageRoot.equals(canonicalPath)) {
					canonicalPath = null;
					isRoot = true;
				} else {
					// The extra 1 skips the separator, so root /storage/sd and file
					// /storage/sd/Movies/a.mp4 give Movies/a.mp4.
					canonicalPath = canonicalPath.substring(storageRoot.length() + 1);
					isRoot = false;
				}
			} catch (IOException e) {
				return null;
			} catch (SecurityException e) {
				canonicalPath = null;
				isRoot = true;
			}
			List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
			Uri uri = null;
			Iterator<UriPermission> it = persistedUriPermissions.iterator();
			// Finds the first writable tree whose root matches the file's storage root
			search:
			while (it.hasNext()) {
				UriPermission permission = it.next();
				if (permission.isWritePermission()) {
					DocumentFile fromTreeUri = DocumentFile.fromTreeUri(context, permission.getUri());
					for (String root : (List<String>) FileUtils.getExternalStorageRoots(context)) {
						if (root.equals(storageRoot) && matchesFile(root, fromTreeUri)) {
							uri = fromTreeUri.getUri();
							break search;
						}
					}
				}
			}
			if (uri == null) {
				return null;
			}
			DocumentFile current = DocumentFile.fromTreeUri(context, uri);
			if (isRoot) {
				return current;
			}
			String[] split = canonicalPath.split("/");
			for (int i = 0; i < split.length; i++) {
				String segment = split[i];
				boolean isLast = i == split.length + -1;
				DocumentFile findFile = current.findFile(segment);
				if (findFile == null && create) {
					// Inner segments are always created as directories; the last one becomes a
					// file only when a MIME type is given.
					if (!isLast || mimeType == null) {
						findFile = current.createDirectory(segment);
					} else {
						findFile = current.createFile(mimeType, segment);
					}
				}
				current = findFile;
				// Null when a segment is missing and create is false, or when creating it failed.
				if (current == null) {
					return null;
				}
			}
			return current;
		}
		return null;
	}
}
