// Stands for the phone's media provider (MediaStore, authority "media") and its media scanner, which
// Robolectric doesn't have. Registered by the host set-up (src/test/java), not by the app's manifest.
// It keeps the Files table in SQLite and indexes every file under the emulated shared storage
// (Environment.getExternalStorageDirectory()) before each call: audio and video get their real
// duration, size, dates, tags and video size (durations and tags from Debian's `ffprobe`). The audio,
// video and images tables are views of it. query/insert/update/delete take the app's own selections,
// arguments and sort orders; delete also removes the file, insert makes the file that openFile writes,
// and call("create_delete_request") answers MediaStore.createDeleteRequest with a PendingIntent.
package com.android.providers.media;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private static final String[] MIME = {
            "mp3 audio/mpeg", "m4a audio/mp4", "aac audio/aac", "wav audio/x-wav", "ogg audio/ogg", "oga audio/ogg",
            "opus audio/ogg", "flac audio/flac", "amr audio/amr", "wma audio/x-ms-wma", "mka audio/x-matroska",
            "mp4 video/mp4", "m4v video/mp4", "mkv video/x-matroska", "webm video/webm", "3gp video/3gpp",
            "3g2 video/3gpp2", "avi video/avi", "mov video/quicktime", "ts video/mp2ts", "flv video/x-flv",
            "wmv video/x-ms-wmv", "mpg video/mpeg", "mpeg video/mpeg",
            "jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "webp image/webp"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is created in memory only, so every row and _id is lost each time the
        // provider is created again, whereas the phone's media provider keeps its database on disk
        // across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, artist TEXT, album TEXT, composer TEXT, year INTEGER, album_id INTEGER, artist_id INTEGER,"
                + " duration INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT, volume_name TEXT, mime_type TEXT,"
                + " media_type INTEGER, width INTEGER, height INTEGER, resolution TEXT, is_music INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = 1");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 3");
        return true;
    }

    /** content://media/VOLUME/{audio|video|images}/media[/ID] or content://media/VOLUME/file[/ID]. */
    private static int mediaType(Uri uri) {
        List<String> s = uri.getPathSegments();
        String kind = s.size() > 1 ? s.get(1) : "file";
        return "images".equals(kind) ? 1 : "audio".equals(kind) ? 2 : "video".equals(kind) ? 3 : 0;
    }

    private static String id(Uri uri) {
        List<String> s = uri.getPathSegments();
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        return last.matches("\\d+") ? last : null;
    }

    /** The uri's restriction (media type and id) joined to the caller's selection. */
    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder();
        int type = mediaType(uri);
        if (type != 0) where.append("media_type = ").append(type);
        String id = id(uri);
        if (id != null) where.append(where.length() > 0 ? " AND " : "").append("_id = ").append(id);
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(where.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
        }
        return where.length() > 0 ? where.toString() : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        // No permission or ownership filter is added to the selection here, so any row under
        // shared storage can be read; the phone's provider limits the rows it returns to those the
        // calling app is allowed to see.
        return builder.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null, whereas the phone's media provider reports a MIME type
        // for its media uris.
        return null;
    }

    /** A new row and its (empty) file; without _data the file goes to Music/, Movies/, Pictures/ or Download/. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int type = mediaType(uri);
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path == null) {
            String name = row.getAsString("_display_name") != null ? row.getAsString("_display_name") : row.getAsString("title");
            String ext = extensionOf(row.getAsString("mime_type"));
            if (ext != null && !name.toLowerCase(Locale.ROOT).endsWith("." + ext)) name = name + "." + ext;
            String dir = row.getAsString("relative_path") != null ? row.getAsString("relative_path")
                    : type == 2 ? "Music" : type == 3 ? "Movies" : type == 1 ? "Pictures" : "Download";
            path = new File(new File(Environment.getExternalStorageDirectory(), dir), name).getAbsolutePath();
        }
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        ContentValues given = row;
        row = describe(file, type != 0 ? type : typeOf(file));
        row.putAll(given);
        row.put("_data", path);
        row.put("date_added", System.currentTimeMillis() / 1000);
        db.delete("files", "_data = ?", new String[]{path});
        long id = db.insert("files", null, row);
        if (id < 0) return null;
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    /** Removes the rows and, as the phone does, their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        String where = where(uri, selection);
        Cursor c = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null);
        while (c.moveToNext()) {
            File file = new File(c.getString(0));
            if (file.isFile()) file.delete();
        }
        c.close();
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // No permission check is made on the caller or on the requested mode before the file is
        // opened, unlike the phone's provider, which checks the caller's access to the item.
        Cursor c = db.query("files", new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(id(uri))}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.createDeleteRequest: the PendingIntent of the confirmation screen, with the uris as ClipData. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only these two methods are answered, and any other method gives null here; the phone's
        // provider supports many more calls and checks the caller and the given uris before
        // building the request.
        if (!"create_delete_request".equals(method) && !"create_write_request".equals(method)) return null;
        Intent intent = new Intent("android.provider.action." + method.toUpperCase(Locale.ROOT));
        intent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** The media scanner: new or changed files get (re)described, rows of vanished files go. */
    private void scan() {
        Map<String, long[]> known = new HashMap<>();
        Cursor c = db.query("files", new String[]{"_data", "_size", "date_modified"}, null, null, null, null, null);
        while (c.moveToNext()) known.put(c.getString(0), new long[]{c.getLong(1), c.getLong(2)});
        c.close();
        List<String> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), false, known, found);
        for (String path : known.keySet()) {
            if (!found.contains(path)) db.delete("files", "_data = ?", new String[]{path});
        }
    }

    private void walk(File dir, boolean hidden, Map<String, long[]> known, List<String> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        hidden = hidden || new File(dir, ".nomedia").exists();
        for (File f : children) {
            if (f.isDirectory()) {
                walk(f, hidden || f.getName().startsWith("."), known, found);
                continue;
            }
            String path = f.getAbsolutePath();
            found.add(path);
            long[] row = known.get(path);
            if (row != null && row[0] == f.length() && row[1] == f.lastModified() / 1000) continue;
            ContentValues values = describe(f, hidden ? 0 : typeOf(f));
            if (row == null) {
                values.put("_data", path);
                values.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("files", null, values);
            } else {
                db.update("files", values, "_data = ?", new String[]{path});
            }
        }
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        for (String m : MIME) {
            if (m.startsWith(ext + " ")) return m.substring(ext.length() + 1);
        }
        return null;
    }

    private static String extensionOf(String mime) {
        for (String m : MIME) {
            if (m.endsWith(" " + mime)) return m.substring(0, m.indexOf(' '));
        }
        return null;
    }

    private static int typeOf(File file) {
        String mime = mimeOf(file);
        return mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : 3;
    }

    /** The columns the scanner fills for a file of this media type. */
    private static ContentValues describe(File file, int type) {
        ContentValues v = new ContentValues();
        String name = file.getName();
        File parent = file.getParentFile();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        v.put("_display_name", name);
        v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("_size", file.length());
        v.put("date_modified", file.lastModified() / 1000);
        v.put("datetaken", file.lastModified());
        v.put("mime_type", mimeOf(file));
        v.put("media_type", type);
        v.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", parent.getName());
        v.put("relative_path", parent.getAbsolutePath().startsWith(root) ? parent.getAbsolutePath().substring(Math.min(root.length() + 1, parent.getAbsolutePath().length())) + "/" : null);
        v.put("volume_name", "external_primary");
        if (type == 2 || type == 3) {
            Map<String, String> probe = ffprobe(file);
            String seconds = probe.get("duration");
            if (seconds != null && !seconds.equals("N/A")) v.put("duration", Math.round(Double.parseDouble(seconds) * 1000));
            if (probe.containsKey("TAG:title")) v.put("title", probe.get("TAG:title"));
            v.put("artist", probe.containsKey("TAG:artist") ? probe.get("TAG:artist") : "<unknown>");
            v.put("album", probe.containsKey("TAG:album") ? probe.get("TAG:album") : parent.getName());
            v.put("composer", probe.get("TAG:composer"));
            String date = probe.get("TAG:date");
            if (date != null && date.matches("\\d{4}.*")) v.put("year", Integer.parseInt(date.substring(0, 4)));
            v.put("artist_id", v.getAsString("artist").hashCode() & 0x7fffffff);
            v.put("album_id", v.getAsString("album").hashCode() & 0x7fffffff);
            v.put("is_music", type == 2 ? 1 : 0);
            if (probe.containsKey("width")) {
                v.put("width", Integer.parseInt(probe.get("width")));
                v.put("height", Integer.parseInt(probe.get("height")));
                v.put("resolution", probe.get("width") + "x" + probe.get("height"));
            }
        }
        return v;
    }

    /** ffprobe's duration, first video size and tags of the file ("TAG:title" ...); empty if it can't read it. */
    private static Map<String, String> ffprobe(File file) {
        Map<String, String> out = new HashMap<>();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "format=duration:format_tags=title,artist,album,composer,date:stream=width,height",
                    "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !out.containsKey(line.substring(0, eq))) out.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            out.clear();
        }
        return out;
    }
}
