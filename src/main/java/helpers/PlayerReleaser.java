package helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog buttons: kinds 0 (delete cancelled) and 1 (rename cancelled) close the activity; kind 2
 * (SafPermissionActivity's Help) opens the help video, as the SD card dialog's Help does.
 */
public final class PlayerReleaser implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public PlayerReleaser(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind != 2) {
            activity.finish();
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:7hYf954AycA")));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=7hYf954AycA")));
        }
    }
}
