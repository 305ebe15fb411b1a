/*
 * Renames or deletes media-store items given by id, working from ids where ActivityFileAccess
 * works from paths. onCreate resolves the ids in the intent to existing file paths through the
 * audio or video table chosen by the type extra, then handleOperation either shows a rename dialog
 * for the first path or starts a delete. Below API 30 the delete first checks that the path is
 * writable, directly or through a stored tree grant, and then shows a confirmation dialog listing
 * the item titles. From API 30 it builds a MediaStore delete request instead, whose result reaches
 * CallbackDispatcher through deleteLauncher. onDestroy cancels deleteTask while it is still
 * running.
 */
package dormetix.videocutter.audiovideocutter.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;

import app.dispatch.CallbackDispatcher;

import app.task.BackgroundTask;
import app.task.TaskStatus;

import app.files.FileUtils;

import app.media.helpers.ActivityRunnable;
import helpers.ActionClickListener;
import helpers.DeleteTask;
import app.media.helpers.MediaUtils;
import helpers.MessageCallback;
import helpers.TouchDismissListener;

import config.AdConfig;

import java.io.File;
import java.util.ArrayList;

public class ActivityFileAccess2 extends AppCompatActivity {
    public static final int DEFAULT_TYPE = 0;
    /**
     * onDestroy cancels this when it exists and has not finished, so the task does not keep
     * running after the screen is gone.
     */
    public DeleteTask deleteTask;
    /**
     * Registered as a field initialiser, before the activity starts, as registerForActivityResult
     * requires; results of the system delete request go to CallbackDispatcher built with code 8.
     */
    public final ActivityResultLauncher deleteLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    new CallbackDispatcher(this, 8)
            );
    public MultiPurposeHolder fileHelper;
    public String currentPath;
    /**
     * Media-store ids from the items extra; both the title lookup and the delete request build
     * their selections or URIs from them.
     */
    public long[] itemIds;
    /**
     * Absolute paths of the items whose files still exist, in cursor order; it can be shorter than
     * itemIds, because rows whose file is gone are dropped.
     */
    public ArrayList itemPaths;
    public int operationType;
    /**
     * Holds 112 until onCreate reads the type extra; only 113 selects the video table, and any
     * other value selects the audio table.
     */
    public int mediaType = 112;

    /**
     * Same flow as in ActivityFileAccess, but the field is a plain EditText and the extension is
     * taken from the full path rather than the file name. The field shows the name up to its last
     * dot when an extension is found, and ActionClickListener with code 2 handles Cancel.
     */
    public final void showRenameDialog(ActivityFileAccess2 activity, String currentPath, boolean isSafAccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        EditText editText = new EditText(activity);
        final String fileName = FileUtils.getFileName(currentPath);
        String extension = FileUtils.getExtension(currentPath);
        editText.setText(extension != null ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        builder.setTitle(getString(R.string.rename));
        builder.setView(editText);
        builder.setPositiveButton(getString(android.R.string.ok),
                new MessageCallback(this, editText, currentPath, extension, isSafAccess, activity));
        builder.setNegativeButton(getString(android.R.string.cancel),
                new ActionClickListener(this, 2));
        builder.show();
    }

    public final void handleOperation(int operationType) {
        // Codes other than 501, the rename branch at the bottom, and 502, the delete branch, do
        // nothing.
        if (operationType != 501) {
            if (operationType != 502) {
                return;
            }
            // Below API 30 the app confirms the delete with its own dialog; from API 30 the system
            // shows its own consent screen for the delete request.
            if (Build.VERSION.SDK_INT < 30) {
                // Only the first path is checked: if it is neither directly writable nor inside
                // the granted tree, ActivityRunnable runs and no dialog appears.
                if (!AdConfig.isDirectlyWritable(currentPath)) {
                    File file = new File(currentPath);
                    if (fileHelper.findDocumentFile(file) == null) {
                        runOnUiThread(new ActivityRunnable(this, 1));
                        return;
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.delete));
                String messageFormat = getString(R.string.delete_message);
                long[] ids = itemIds;
                // Same rule as onCreate, where 113 means video, so titles come from the table in
                // which the ids were resolved.
                boolean isVideo = mediaType == 113;
                String itemList = null;

                // Numbered list of the titles of the items to delete
                if (ids != null) {
                    Cursor cursor = null;
                    try {
                        if (ids.length >= 1) {
                            Uri contentUri;
                            String typeName;
                            if (isVideo) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                typeName = getString(R.string.video);
                            } else {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                typeName = getString(R.string.song);
                            }
                            String[] projection = {"title"};
                            // Builds an _id IN selection with the ids joined by commas; for ids 4,
                            // 9 and 12 it reads _id IN (4,9,12).
                            StringBuilder selection = new StringBuilder();
                            selection.append("_id");
                            selection.append(" IN (");
                            for (int index = 0; index < ids.length; index++) {
                                selection.append(ids[index]);
                                if (index < ids.length - 1) {
                                    selection.append(",");
                                }
                            }
                            cursor = MediaUtils.queryMedia(this, contentUri, projection,
                                    selection.append(")").toString(), null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int count = cursor.getCount();
                                StringBuilder titles = new StringBuilder();
                                // A count header is added only when more than one row came back:
                                // three songs give an open parenthesis, 3, a space, the song label
                                // and a closing parenthesis, while a single item has no header.
                                if (count > 1) {
                                    titles.append("(");
                                    titles.append(count);
                                    titles.append(" ");
                                    titles.append(typeName);
                                    titles.append(")");
                                }
                                // The header is followed by a blank line, then each title on its
                                // own line numbered from 1; two titles A and B give the header, a
                                // blank line, 1.A and 2.B.
                                titles.append(System.getProperty("line.separator"));
                                int index = 0;
                                while (index < count) {
                                    titles.append(System.getProperty("line.separator"));
                                    index++;
                                    titles.append(index);
                                    titles.append(".");
                                    titles.append(cursor.getString(0));
                                    cursor.moveToNext();
                                }
                                cursor.close();
                                itemList = titles.toString();
                            } else {
                                // No rows, or a failed query, leave the list empty, so the message
                                // is formatted with an empty string instead of titles.
                                if (cursor != null) cursor.close();
                                itemList = "";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cursor != null) cursor.close();
                        itemList = "";
                    }
                }

                // itemList stays null only if ids is null or empty, and onCreate calls
                // handleOperation only when ids holds at least one entry.
                String message = String.format(messageFormat, itemList);
                // Not cancelable, so the user must press OK or Cancel, which go to
                // ActionClickListener with codes 0 and 1.
                builder.setCancelable(false);
                builder.setMessage(message);
                builder.setPositiveButton(getString(android.R.string.ok),
                        new ActionClickListener(this, 0));
                builder.setNegativeButton(getString(android.R.string.cancel),
                        new ActionClickListener(this, 1));
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int type = mediaType;
                long[] ids = itemIds;

                // Type 113 uses video; every other type uses audio, the table onCreate resolved the ids in.
                Uri contentUri =
                        type != 113
                                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // One content URI per id; id 42 becomes the chosen table's external content URI
                // with /42 appended.
                ArrayList<Uri> uris = new ArrayList<>();

                for (long id : ids) {
                    uris.add(ContentUris.withAppendedId(contentUri, id));
                }

                // The request is built only for a non-empty list; with no ids nothing is launched
                // and the screen stays open.
                if (!uris.isEmpty()) {
                    IntentSender intentSender = MediaStore
                            .createDeleteRequest(
                                    getContentResolver(),
                                    uris
                            )
                            .getIntentSender();
                    IntentSenderRequest intentSenderRequest =
                            new IntentSenderRequest.Builder(intentSender)
                            .setFillInIntent(null)
                            .setFlags(2, 0)
                            .build();
                    // The outcome of the system consent screen goes to the CallbackDispatcher
                    // registered with deleteLauncher, not to onActivityResult.
                    deleteLauncher.launch(intentSenderRequest);
                }
            }
        } else {
            // Rename acts on the first existing path only, which need not match the first id when
            // some files were missing.
            String selectedPath = (String) itemPaths.get(0);
            if (AdConfig.isDirectlyWritable(selectedPath)) {
                showRenameDialog(this, selectedPath, false);
            } else if (!fileHelper.hasPermission() || fileHelper.findDocumentFile(new File(selectedPath)) == null) {
                runOnUiThread(new ActivityRunnable(this, 1));
            } else {
                showRenameDialog(this, selectedPath, true);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A failed or cancelled result closes the screen, and the call to super below still runs.
        if (resultCode != RESULT_OK) {
            finish();
        }
        if (resultCode == RESULT_OK && intent != null && requestCode == 818) {
            Uri data = intent.getData();
            // The granted tree URI is saved under the key permission in the holder's preferences
            // and then persisted, before the waiting operation runs again.
            SharedPreferences sharedPreferences = (SharedPreferences) fileHelper.second;
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("permission", intent.getData().toString());
                editor.apply();
            }
            getContentResolver().takePersistableUriPermission(data,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            handleOperation(operationType);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_fayalacess);
        findViewById(R.id.layout).setOnTouchListener(new TouchDismissListener(this, 1));
        fileHelper = new MultiPurposeHolder(this);
        Bundle extras = getIntent().getExtras();
        // Extras are read without a null check, so callers must supply a bundle with items, oprtn
        // and type.
        this.itemIds = extras.getLongArray("items");
        this.operationType = extras.getInt("oprtn");
        int type = extras.getInt("type");
        this.mediaType = type;
        long[] ids = this.itemIds;
        // Without ids there is nothing to resolve; the screen stays open and no operation starts.
        if (ids == null || ids.length < 1) {
            return;
        }
        ArrayList paths = null;
        if (ids.length >= 1) {
            Uri uri = type != 113 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {"_data"};
            StringBuilder selection = new StringBuilder();
            selection.append("_id" + " IN (");
            int index = 0;
            while (index < ids.length) {
                selection.append(ids[index]);
                if (index < ids.length - 1) {
                    selection.append(",");
                }
                index++;
            }
            // Queries only the _data column for the listed ids, in the table that type selects.
            Cursor cursorQueryMedia = MediaUtils.queryMedia(this, uri, projection,
                    selection.append(")").toString(), null);
            if (cursorQueryMedia != null) {
                ArrayList filePaths = new ArrayList();

                // An empty cursor leaves paths null, so no operation starts and the screen stays
                // open.
                if (cursorQueryMedia.moveToFirst()) {
                    int count = cursorQueryMedia.getCount();
                    int columnIndex = cursorQueryMedia.getColumnIndex("_data");
                    for (int row = 0; row < count; row++) {
                        try {
                            // Rows whose file is gone from disk are skipped, and a null path
                            // throws inside the try, so one bad row does not end the loop.
                            File file = new File(cursorQueryMedia.getString(columnIndex));

                            if (file.exists()) {
                                filePaths.add(file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursorQueryMedia.moveToNext();
                    }
                    cursorQueryMedia.close();
                    paths = filePaths;
                }
                // Closes the cursor in the empty case, where the close after the loop did not run.
                if (!cursorQueryMedia.isClosed()) cursorQueryMedia.close();
            }
        }
        this.itemPaths = paths;
        if (paths != null && paths.size() >= 1) {
            this.currentPath = (String) this.itemPaths.get(0);
            // currentPath is the first existing file, and the delete branch checks its writability
            // for the whole batch.
            handleOperation(this.operationType);
        }
    }

    @Override
    public final void onDestroy() {
        BackgroundTask backgroundTask = deleteTask;
        // Cancels only a task that exists and has not finished, then clears the reference so it is
        // not used again.
        if (backgroundTask != null && backgroundTask.getStatus() != TaskStatus.FINISHED) {
            deleteTask.cancel();
            deleteTask = null;
        }
        super.onDestroy();
    }
}
