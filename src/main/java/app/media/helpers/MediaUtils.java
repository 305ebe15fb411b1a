/*
 * Static helpers that turn media-store ids or file paths into user actions on audio: opening the
 * editor or preview player, showing details, sharing, renaming, deleting and setting a ringtone.
 * Most helpers query external audio through queryMedia, which returns null instead of throwing,
 * then start an activity or show a dialog or toast. performAction is the entry from a file list:
 * it resolves paths to ids and posts an ActionRunnable, which calls back into these helpers.
 * formatDuration reuses one shared builder, formatter and argument array, so it must be called
 * from one thread at a time.
 */
package app.media.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.datasource.DialogCloseListener;
import app.dialog.DialogClickHandler;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermission;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;
import app.storage.AppDirs;
import strings.NameFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Locale;

public abstract class MediaUtils {
    /**
     * Backing buffer of formatter. Every format call appends to it, so formatDuration clears it
     * first.
     */
    public static final StringBuilder sharedBuilder;
    public static final java.util.Formatter formatter;
    /**
     * Five positional arguments reused by formatDuration; the duration format strings pick among
     * them by index.
     */
    public static final Object[] formatArgs;

    static {
        sharedBuilder = new StringBuilder();
        formatter = new Formatter(MediaUtils.sharedBuilder, Locale.getDefault());
        formatArgs = new Object[5];
    }

    /**
     * Passes 112 as the media kind, which selects the audio table because it is not 113. Null ids
     * mean an empty path list or a failed query, and nothing is shown. An empty array means no
     * path matched and a toast says so. Otherwise the action is posted to the calling thread's
     * looper and runs after the current callback returns.
     */
    public static void performAction(Context context, ArrayList files, int what) {
        long[] ids = MediaUtils.getAudioIdsForPaths(context, files, 112);
        if (ids == null) {
            return;
        }
        if (ids.length < 1) {
            Toast.makeText(context, context.getString(R.string.list_empty), 0).show();
            return;
        }
        Handler handler = new Handler();
        handler.post(new ActionRunnable(what, context, ids));
    }

    /**
     * Returns true when the app may already write system settings. Otherwise it opens
     * ActivityPermission with what_permission 2423 and returns false, so callers cannot assume the
     * permission is granted on return.
     */
    public static boolean requestWritePermission(Context context) {
        String[] permsArray = ActivityPermission.PERMISSIONS;
        boolean flag;
        flag = Settings.System.canWrite(context);
        if (flag) {
            flag = true;
        } else {
            // Open the permission screen to ask for changing system settings
            Intent destApp = new Intent(new Intent(context, ActivityPermission.class));
            Bundle destAppBundle = new Bundle();
            destAppBundle.putInt("what_permission", 2423);
            destApp.putExtras(destAppBundle);
            context.startActivity(destApp);
            flag = false;
        }
        return flag;
    }

    /**
     * Opens the editor only when the file still exists on disk. When no row matches,
     * getTrackInfoById returns null and the resulting exception is caught and printed, so nothing
     * opens.
     */
    public static void editAudioById(Context context, long id) {
        try {
            MultiPurposeHolder trackInfo = getTrackInfoById(context, id);
            String trackPath = (String)trackInfo.second;
            String trackTitle = (String)trackInfo.first;
            if (trackPath == null || !new File(trackPath).exists()) {
                Toast.makeText(context, context.getResources().getString(R.string.file_not_fou), Toast.LENGTH_LONG).show();
            } else {
                openAudioEditor(context, trackPath, trackTitle);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Starts ActivityAudioEditor with url and title extras and an empty artist extra. A failure to
     * start is swallowed without output.
     */
    public static void openAudioEditor(Context context, String path, String title) {
        try {
            Intent destApp = new Intent(context, ActivityAudioEditor.class);
            Bundle destAppBundle = new Bundle();
            destAppBundle.putString("url", path);
            destAppBundle.putString("title", title);
            String albumName = AppDirs.baseDir;
            String artistName = "";
            destAppBundle.putString("artist", artistName);
            destApp.putExtras(destAppBundle);
            context.startActivity(destApp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Hands the ids to ActivityFileAccess2 with oprtn 502 and the caller's code as type. Null or
     * empty ids show a not-found toast instead.
     */
    public static void startFileOperation(Activity context, long[] ids, int operation) {
        try {
            if (ids == null || ids.length < 1) {
                Toast.makeText(context, R.string.file_not_fou, Toast.LENGTH_SHORT).show();
            } else {
                Bundle info = new Bundle();
                info.putLongArray("items", ids);
                info.putInt("oprtn", 502);
                info.putInt("type", operation);
                Intent destApp = new Intent();
                destApp.setClass(context, ActivityFileAccess2.class);
                destApp.putExtras(info);
                context.startActivity(destApp);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Queries one audio row and builds a message of label and value pairs, one per projected
     * column. fields and labels must stay index-aligned. The dialog title is column 0, the track
     * title.
     */
    public static void showFileDetails(Context context, Long id) {
        try {
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] fields = {"title", "artist", "album", "composer", "year", "_data"};
            String[] labels = {context.getString(R.string.title), context.getString(R.string.artist), context.getString(R.string.album), context.getString(R.string.composer), context.getString(R.string.year), context.getString(R.string.path)};
            // The id is concatenated into the selection because queryMedia passes no selection
            // arguments.
            Cursor cursor = queryMedia(context, contentUri, fields, "_id=" + id, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    StringBuilder message = new StringBuilder();
                    for (int i = 0; i < cursor.getColumnNames().length; ++i) {
                        try {
                            String value = cursor.getString(i);
                            // Empty fields are skipped without separators
                            if (value == null || value.equals("null")) {
                                continue;
                            }
                            message.append(labels[i]).append(System.getProperty("line.separator")).append(value);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        // Reached only for non-empty values or when reading a value threw, and
                        // adds a blank line between entries.
                        message.append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(cursor.getString(0));
                    builder.setMessage(message);
                    builder.setNegativeButton(
                            android.R.string.ok,
                            new DialogCloseListener(3));
                    builder.create().show();
                }
                cursor.close();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns null for an empty list or a failed query. Otherwise it returns one id per matching
     * row in cursor order, which need not follow the order of paths. Paths with no row are simply
     * absent, so the result can be shorter than the input.
     */
    public static long[] getAudioIdsForPaths(Context context, ArrayList paths, int media) {
        long[] result = null;
        if (paths.size() >= 1) {
            try {
                Uri USE_URI2;
                // Only 113 selects the video table; any other value queries audio.
                if (media != 113) {
                    USE_URI2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    USE_URI2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                // One placeholder per path, e.g. three paths give "_data IN (?,?,?)". The paths
                // are bound as arguments, so every element must be a String.
                String where = "_data IN (" + TextUtils.join(",", Collections.nCopies(paths.size(), "?")) + ")";
                Cursor cursor = context.getContentResolver().query(USE_URI2, new String[]{"_id"}, "" + where, (String[]) paths.toArray(new String[paths.size()]), null);
                if (cursor != null) {
                    result = new long[cursor.getCount()];
                    if (cursor.moveToFirst()) {
                        int columnindex = cursor.getColumnIndexOrThrow("_id");
                        for (int i = 0; i < result.length; i++) {
                            result[i] = cursor.getLong(columnindex);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the _data of the first matching audio row, or null when the query fails or finds
     * nothing. The catch closes the cursor only before rethrowing; the normal path closes it
     * below.
     */
    public static String getFilePathById(Context context, long id) {
        String path = null;
        String[] fields = {"_id", "_data", "title"};
        String[] selector = {NameFormatter.formatIdClause(id, "_id=")};
        Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = queryMedia(context, MEDIA_URI, fields, selector[0], null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
            } catch (Throwable throwable) {
                cursor.close();
                throw throwable;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Returns a holder with the title in first and the file path in second, or null when no row
     * matches or the query fails. An Exception while reading is printed, and the result as filled
     * so far is returned after closing. Any other Throwable closes the cursor and is rethrown. The
     * labeled block lets the normal path skip the inner close and reach the shared close and
     * return below.
     */
    public static MultiPurposeHolder getTrackInfoById(Context context, long id) {
        MultiPurposeHolder result = null;
        String[] fields = {"_id", "_data", "title", "artist", "album", "duration"};
        String[] selector = {NameFormatter.formatIdClause(id, "_id=")};

        Uri USE_URI1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = queryMedia(context, USE_URI1, fields, selector[0], null);
        query:
        {
            if (cursor != null) {
                try {
                    try {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int dataIndex = cursor.getColumnIndex("_data");
                            int titleIndex = cursor.getColumnIndex("title");
                            int artistIndex = cursor.getColumnIndex("artist");
                            int albumIndex = cursor.getColumnIndex("album");
                            int durationIndex = cursor.getColumnIndex("duration");
                            result = new MultiPurposeHolder(4);
                            result.second = cursor.getString(dataIndex);
                            result.first = cursor.getString(titleIndex);
                            String artist = cursor.getString(artistIndex);
                            String album = cursor.getString(albumIndex);
                            long duration = cursor.getLong(durationIndex);
                        }
                        break query;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable throwable) {
                    cursor.close();
                    throw throwable;
                }
                cursor.close();
                return result;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * duration is in seconds. Values under 3600 use the short format resource and larger ones the
     * long one.
     */
    public static String formatDuration(ActivityPreviewPlayer context, long duration) {
        String playtimeformat;
        if (duration < 3600) {
            playtimeformat = context.getString(R.string.durationformatshort);
        } else {
            playtimeformat = context.getString(R.string.durationformatlong);
        }
        // Without this reset, each result would also contain the text of every earlier call.
        MediaUtils.sharedBuilder.setLength(0);
        // Arguments: hours, total minutes, minutes of the hour, total seconds, seconds of the minute
        Object[] playtimeargs = MediaUtils.formatArgs;
        // E.g. 3725 seconds gives 1, 62, 2, 3725 and 5.
        playtimeargs[0] = duration / 3600;
        playtimeargs[1] = duration / 60;
        playtimeargs[2] = (duration / 60) % 60;
        playtimeargs[3] = duration;
        playtimeargs[4] = duration % 60;
        String result = MediaUtils.formatter.format(playtimeformat, playtimeargs).toString();
        return result;
    }

    public static void openInPlayer(Context context, String path) {
        String KEY = "showadinopenwith";
        try {
            Uri TARGET_APP_NAME = null;
            if (path != null) {
                if (new File(path).exists()) {
                    TARGET_APP_NAME = FileProvider.getUriForFile(context, "dormetix.videocutter.audiovideocutter.provider", new File(path));
                    boolean setAdHide = false;
                    Intent destApp = new Intent(context, ActivityPreviewPlayer.class);
                    Bundle destAppBundle = new Bundle();
                    destAppBundle.putBoolean(KEY, setAdHide);
                    destAppBundle.putString(AppDirs.PATH_KEY, path);
                    destApp.putExtras(destAppBundle);
                    destApp.setDataAndType(TARGET_APP_NAME, "audio/*");
                    context.startActivity(destApp);
                    return;
                }
            }
            Toast.makeText(context, context.getResources().getString(R.string.file_not_fou), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing: a missing resolver, an Exception or any other Throwable
     * all yield null. Callers must null-check and close the cursor.
     */
    public static Cursor queryMedia(Context context, Uri uri, String[] projection, String selection, String sortorder) {
        Cursor result = null;
        ContentResolver contentresolver;
        try {
            contentresolver = context.getContentResolver();
            if (contentresolver == null) {
                return null;
            } else {
                result = contentresolver.query(uri, projection, selection, null, sortorder);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the media scanner, by broadcast, to index the file so later media-store queries can
     * find it. Failures are only printed.
     */
    public static void scanFile(Context context, File file) {
        try {
            Uri fileUri = Uri.fromFile(file);
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Builds "_id IN (...)" from the ids, e.g. {5, 9} gives "_id IN (5,9)", then shares every row
     * whose file still exists as FileProvider content URIs. Subject and text carry a share message
     * and store link from preferences, defaulting to the app's own text and package name. An empty
     * id array does nothing.
     */
    public static void shareTracks(Context context, long[] ids) {
        if (ids.length >= 1) {
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] fields = {"_data"};
            StringBuilder selection = new StringBuilder();
            selection.append("_id IN (");
            int i = 0;
            while (true) {
                // The loop appends ids with commas between them. Once past the last one it closes
                // the list, runs the query once and leaves through the break below.
                if (i >= ids.length) {
                    selection.append(")");
                    Cursor cursor = queryMedia(context, contentUri, fields, selection.toString(), null);
                    if (cursor != null) {
                        ArrayList uris = new ArrayList();
                        if (cursor.moveToFirst()) {
                            int count = cursor.getCount();
                            int dataIndex = cursor.getColumnIndex("_data");
                            // Rows whose path is null or whose file is gone are skipped. The
                            // cursor still advances once per row.
                            for (i = 0; i < count; ++i) {
                                try {
                                    File file = new File(cursor.getString(dataIndex));
                                    if (file.exists()) {
                                        Uri uri = FileProvider.getUriForFile(context, "dormetix.videocutter.audiovideocutter.provider", file);
                                        uris.add(uri);
                                    }
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();
                            Intent destApp = new Intent();
                            String shareText = PreferenceManager.getDefaultSharedPreferences(context).getString("intent_t", context.getString(R.string.share_app_text));
                            String sharePackage = PreferenceManager.getDefaultSharedPreferences(context).getString("intent_pkg", context.getPackageName());
                            destApp.putExtra("android.intent.extra.SUBJECT", shareText + " https://play.google.com/store/apps/details?id=" + sharePackage);
                            destApp.putExtra("android.intent.extra.TEXT", NameFormatter.appendAll(new StringBuilder(), shareText, " https://play.google.com/store/apps/details?id=", sharePackage));
                            // Exactly one URI uses SEND with a single stream. Zero or several take
                            // SEND_MULTIPLE with the whole list.
                            if (uris.size() == 1) {
                                Uri uri = (Uri) uris.get(0);
                                destApp.setAction("android.intent.action.SEND");
                                destApp.putExtra("android.intent.extra.STREAM", uri);
                            } else {
                                destApp.setAction("android.intent.action.SEND_MULTIPLE");
                                destApp.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                            }
                            destApp.setType("audio/*");
                            destApp.addFlags(1);
                            Intent createdapp = Intent.createChooser(destApp, context.getString(R.string.send));
                            context.startActivity(createdapp);
                        } else {
                            cursor.close();
                        }
                    }
                    break;
                }
                selection.append(ids[i]);
                if (i < ids.length - 1) {
                    selection.append(",");
                }
                ++i;
            }
        }
    }

    /**
     * The path is looked up twice, once for the null check and again to build the File. The
     * confirmation dialog is shown whatever requestWritePermission returns. DialogClickHandler
     * receives the file for the OK button.
     */
    public static void setAsRingtone(Context context, Long id) {
        if (getFilePathById(context, id) == null) {
            Toast.makeText(context, context.getResources().getString(R.string.file_not_fou), 0).show();
        } else {
            File ringtoneFile = new File(getFilePathById(context, id.longValue()));
            try {
                if (!ringtoneFile.exists()) {
                    Toast.makeText(context, context.getResources().getString(R.string.file_not_fou), Toast.LENGTH_SHORT).show();
                } else {
                    requestWritePermission(context);
                    AlertDialog.Builder setasringtone = new AlertDialog.Builder(context);
                    setasringtone.setTitle(context.getResources().getString(R.string.set_as_ringtone));
                    setasringtone.setMessage(ringtoneFile.getName());
                    setasringtone.setNegativeButton(android.R.string.cancel, new DialogCloseListener(4));
                    setasringtone.setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogClickHandler(context, ringtoneFile));
                    setasringtone.create().show();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

    }
}
