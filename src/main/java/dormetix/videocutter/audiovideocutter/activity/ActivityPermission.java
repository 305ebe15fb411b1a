/*
 * Shows a permission message chosen by the what_permission extra and, for code 2424, requests the
 * permissions in PERMISSIONS. Code 2423 only shows a dialog whose OK button goes to
 * PermissionDialogListener with code 0. For code 2424, if read storage is not yet granted, the
 * screen shows a rationale dialog when the system says one is due and otherwise requests the
 * permissions directly. The direct request's outcome comes back to onRequestPermissionsResult,
 * which opens MainActivity on success and finishes in both cases.
 */
package dormetix.videocutter.audiovideocutter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dormetix.videocutter.audiovideocutter.R;

import helpers.PermissionDialogListener;

public class ActivityPermission extends AppCompatActivity {
    /**
     * Requested together, but onRequestPermissionsResult judges the outcome only by the first
     * entry, read storage.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    public TextView messageView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission);
        this.messageView = findViewById(R.id.textView);
        Intent intent = getIntent();

        // Without an intent or extras there is no permission type to act on, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }

        Bundle bundleExtra = intent.getExtras();

        if (bundleExtra == null) {
            finish();
            return;
        }

        int permissionType = bundleExtra.getInt("what_permission");
        if (permissionType != 2423) {
            if (permissionType != 2424) {
                // Any other code leaves the screen open on its layout with no message and no
                // dialog.
                return;
            }

            this.messageView.setText(getString(R.string.sd_permi));

            // When read storage is already granted, nothing further happens.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // The rationale dialog appears only when the system reports an earlier denial; its
                // OK button goes to PermissionDialogListener with code 1.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.sd_permi));
                    builder.setPositiveButton(android.R.string.ok, new PermissionDialogListener(this, 1));
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 2424);
                }
            }

            return;
        }

        this.messageView.setText(getString(R.string.grant_ring_per));

        AlertDialog.Builder builderStartActivity = new AlertDialog.Builder(this);
        builderStartActivity.setCancelable(false);
        builderStartActivity.setMessage(getString(R.string.grant_ring_per));
        builderStartActivity.setPositiveButton(android.R.string.ok, new PermissionDialogListener(this, 0));
        builderStartActivity.create().show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and the screen stays open.
        if (requestCode != 2424) {
            return;
        }

        // An empty result array, which the platform returns when the request is interrupted,
        // counts as a denial and closes the screen.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            this.messageView.setText(getString(R.string.sd_permi));
            Toast.makeText(this, getString(R.string.sd_permi), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // On success MainActivity opens and this screen finishes, so Back does not return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
