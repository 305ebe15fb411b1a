/*
 * Asks the user for write access to a document tree and reports the outcome to the rest of the app
 * through a local broadcast. onCreate shows a dialog whose grant button hands the tree-picker
 * intent to DialogClickHandler. onActivityResult records whether a tree was granted and finishes,
 * and onDestroy then broadcasts that flag, so listeners hear back even when nothing was picked.
 */
package dormetix.videocutter.audiovideocutter.FileOperation.Acitivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dormetix.videocutter.audiovideocutter.R;

import app.dialog.DialogClickHandler;
import app.dialog.SafPermissionCancelListener;

import helpers.PlayerReleaser;

public class SafPermissionActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Stays false unless onActivityResult sees a successful tree pick; onDestroy sends whatever
     * value it holds.
     */
    public boolean accessGranted = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // No installed app can handle the tree picker, so the screen closes without a dialog and
        // onDestroy broadcasts false.
        if (intent.resolveActivity(getPackageManager()) == null) {
            finish();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.write_access)
                .setMessage(R.string.saf_message)
                .setNeutralButton(R.string.help, new PlayerReleaser(this, 2))
                .setPositiveButton(R.string.grant_access, new DialogClickHandler(this, intent, 0))
                .setOnCancelListener(new SafPermissionCancelListener(this))
                .show();
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.uplayer.SAF_RESULT");
        // Sent on every destroy, including after a cancel, so receivers must read the flag rather
        // than treat the broadcast's arrival as a grant.
        intent.putExtra("com.uplayer.SAF_GRANTED", this.accessGranted);
        localBroadcastManager.sendBroadcast(intent);
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code are ignored, and the screen is not finished here.
        if (requestCode != 1) {
            return;
        }
        if (resultCode == RESULT_OK && intent.getData() != null) {
            Uri data = intent.getData();
            // The persistable grant keeps read and write access to the picked tree across device
            // restarts, beyond this activity's lifetime.
            getContentResolver().takePersistableUriPermission(data,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.accessGranted = true;
        } else {
            this.accessGranted = false;
        }
        finish();
    }
}
