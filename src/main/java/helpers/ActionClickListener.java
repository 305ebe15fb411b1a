package helpers;

import android.content.DialogInterface;

import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;

/**
 * ActivityFileAccess2's dialog buttons: kind 0 (delete confirmed) deletes the items in the
 * background; kinds 1 (delete cancelled) and 2 (rename cancelled) close the activity.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final ActivityFileAccess2 activity;
    public final int kind;

    public ActionClickListener(ActivityFileAccess2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            activity.deleteTask = new DeleteTask(activity);
            activity.deleteTask.execute();
            return;
        }
        activity.finish();
    }
}
