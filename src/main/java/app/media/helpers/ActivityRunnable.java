package app.media.helpers;

import android.app.Activity;

import app.sdcard.SdCardPermissionDialog;

/**
 * Run on the UI thread when a file can't be written directly and no document-tree grant reaches
 * it (kind 0 ActivityFileAccess, 1 ActivityFileAccess2): shows the SD card dialog, whose Select
 * button opens the tree picker with request 818 that those activities handle.
 */
public final class ActivityRunnable implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityRunnable(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        new SdCardPermissionDialog().show(activity.getFragmentManager(), "sdcard");
    }
}
