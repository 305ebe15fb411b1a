/*
 * Runs one menu action, chosen by a resource id, against media-store ids; MediaUtils.performAction
 * posts it to a Handler. Each branch hands off to a MediaUtils or FileUtils helper. Single-item
 * actions read only ids[0], while delete and send pass the whole array. An exception thrown by a
 * helper is caught and its stack trace printed rather than passed to the handler's looper.
 */
package app.media.helpers;

import android.app.Activity;
import android.content.Context;

import app.files.FileUtils;
import dormetix.videocutter.audiovideocutter.R;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Context context;
    /**
     * Media-store _id values. Single-item branches index 0 directly, so an empty array makes them
     * throw, and the catch below takes that exception.
     */
    public final long[] ids;

    public ActionRunnable(int action, Context context, long[] ids) {
        this.action = action;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public final void run() {
        Exception e;
        try {
            int action = this.action;
            long[] ids = this.ids;
            Context context = this.context;
            switch (action) {
                case R.id.action_cut:
                    MediaUtils.editAudioById(context, ids[0]);
                    return;
                case R.id.action_delete:
                    // The context is cast to Activity because startFileOperation needs one, so a
                    // non-activity context ends in the catch. 112 is passed on unchanged as the
                    // operation type.
                    MediaUtils.startFileOperation((Activity) context, ids, 112);
                    return;
                case R.id.action_details:
                    MediaUtils.showFileDetails(context, Long.valueOf(ids[0]));
                    return;
                case R.id.action_rename:
                    String filePathById = MediaUtils.getFilePathById(context, ids[0]);
                    // A track whose path lookup returns null (no matching row or a failed query)
                    // gets no rename dialog.
                    if (filePathById != null) {
                        FileUtils.showRenameDialog(context, filePathById);
                        return;
                    }
                    return;
                case R.id.action_playsel:
                    long id = ids[0];
                    // A null path is passed through as is; openInPlayer shows its not-found toast
                    // for null or missing files.
                    MediaUtils.openInPlayer(context, MediaUtils.getFilePathById(context, id));
                    return;
                case R.id.action_send:
                    MediaUtils.shareTracks(context, ids);
                    return;
                case R.id.action_setringtone:
                    MediaUtils.setAsRingtone(context, Long.valueOf(ids[0]));
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            e = ex;
        }
        e.printStackTrace();
    }
}
