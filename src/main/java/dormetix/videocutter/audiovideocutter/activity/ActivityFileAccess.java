/*
 * Carries out a rename or a delete on file paths passed in the intent. onCreate reads the paths
 * and the operation code, then handleOperation checks whether the first path can be written
 * directly or through a stored document-tree grant. If neither is possible, it runs
 * ActivityRunnable on the UI thread. When a tree grant comes back with request code 818,
 * onActivityResult saves and persists it and runs handleOperation again. Button presses in the
 * dialogs go to MessageCallback, DialogClickHandler and PlayerReleaser.
 */
package dormetix.videocutter.audiovideocutter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;

import app.datasource.MediaUtils;

import app.files.FileUtils;

import app.dialog.DialogClickHandler;

import app.media.helpers.ActivityRunnable;
import helpers.MessageCallback;
import helpers.PlayerReleaser;
import helpers.TouchDismissListener;

import config.AdConfig;

import java.io.File;
import java.util.ArrayList;

public class ActivityFileAccess extends AppCompatActivity {
    public static final int DEFAULT_OPERATION = 0;
    public MultiPurposeHolder fileHelper;
    public ArrayList filePaths;
    public String currentPath;
    /**
     * Read from the oprtn extra and kept, so onActivityResult can rerun the same operation after a
     * grant.
     */
    public int operationType;

    /**
     * Pre-fills the field with the file name minus its extension when one is found, and passes the
     * extension and isSafAccess to MessageCallback for the OK button. Example: if an extension is
     * found for clip.mp4, the field shows clip.
     */
    public final void showRenameDialog(final ActivityFileAccess activity, String currentPath, final boolean isSafAccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String fileName = FileUtils.getFileName(currentPath);
        final String extension = FileUtils.getExtension(fileName);
        builder.setTitle(getString(R.string.rename));
        View dialogView = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        final EditText editText = dialogView.findViewById(R.id.playlist_name);
        editText.setText(extension != null ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(android.R.string.ok),
                new MessageCallback(this, editText, currentPath, isSafAccess, extension, activity));
        builder.setNegativeButton(getString(android.R.string.cancel),
                new PlayerReleaser(this, 1));
        builder.show();
    }

    public final void handleOperation(int operationType) {
        if (operationType == 501) {
            // Rename operation
            String filePath = (String) filePaths.get(0);

            if (AdConfig.isDirectlyWritable(filePath)) {
                showRenameDialog(this, filePath, false);
            } else if (!fileHelper.hasPermission() || fileHelper.findDocumentFile(new File(filePath)) == null) {
                runOnUiThread(new ActivityRunnable(this, 0));
            } else {
                showRenameDialog(this, filePath, true);
            }
            return;

        } else if (operationType == 502) {

            // Delete operation
            if (!AdConfig.isDirectlyWritable(currentPath)) {
                // Only currentPath, the first path, is checked against the tree; the other paths
                // are listed in the dialog without a check.
                File file = new File(currentPath);
                if (fileHelper.findDocumentFile(file) == null) {
                    runOnUiThread(new ActivityRunnable(this, 0));
                    return;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete));
            String msg = null;

            try {
                // If building the name list fails, msg stays null and the dialog shows no message
                // but still offers OK.
                msg = String.format(
                        getString(R.string.delete_message),
                        MediaUtils.INSTANCE.buildFileNameList(this, filePaths));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            builder.setMessage(msg);
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogClickHandler(this, filePaths, 1));
            builder.setNegativeButton(getString(android.R.string.cancel),
                    new PlayerReleaser(this, 0));
            builder.show();
            return;

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A failed or cancelled result closes the screen, and the call to super below still runs.
        if (resultCode != RESULT_OK) {
            finish();
        }
        if (resultCode == RESULT_OK && data != null && requestCode == 818) {
            Uri fileUri = data.getData();
            // The holder's second value is cast to SharedPreferences, and the granted tree URI is
            // stored there under the key permission.
            SharedPreferences prefs = (SharedPreferences) fileHelper.second;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("permission", data.getData().toString());
                editor.apply();
            }
            getContentResolver().takePersistableUriPermission(fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Running the operation again now that the tree is granted resumes the rename or
            // delete that was waiting for it.
            handleOperation(operationType);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fayalacess);
        findViewById(R.id.layout).setOnTouchListener(new TouchDismissListener(this, 0));
        fileHelper = new MultiPurposeHolder(this);
        // Extras are read without a null check, so the intent must carry a bundle with paths and
        // oprtn.
        Bundle bundle = getIntent().getExtras();
        filePaths = bundle.getStringArrayList("paths");
        operationType = bundle.getInt("oprtn");
        // With no paths nothing runs and the screen stays open on its layout.
        if (filePaths != null && filePaths.size() >= 1) {
            this.currentPath = (String) this.filePaths.get(0);
            handleOperation(operationType);
        }
    }
}
