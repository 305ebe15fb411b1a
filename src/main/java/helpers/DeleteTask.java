/*
 * doInBackground goes through the activity's itemPaths and removes each file and its media row,
 * and onPostExecute then sends the event and closes the screen. The activity's itemPaths and
 * fileHelper must be set before execute is called.
 */
package helpers;

import java.io.File;
import java.util.ArrayList;

import androidx.documentfile.provider.DocumentFile;

import org.greenrobot.eventbus.EventBus;

import app.files.MediaDeleteTask;
import app.task.BackgroundTask;
import config.AdConfig;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;

/**
 * Deletes ActivityFileAccess2's files (directly, or through the stored document-tree grant) and
 * their media-library rows, then posts "filedel" and closes the activity.
 */
public final class DeleteTask extends BackgroundTask {
    public final ActivityFileAccess2 activity;

    public DeleteTask(ActivityFileAccess2 activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object... params) {
        ArrayList paths = activity.itemPaths;
        // The cancelled flag is checked before each item, so a cancel stops between files, and
        // files already deleted stay deleted.
        for (int i = 0; i < paths.size() && !cancelled.get(); i++) {
            File file = new File((String) paths.get(i));
            try {
                // A path the app can write to directly is deleted as a file. Any other path goes
                // through the DocumentFile that fileHelper finds, and a path with no matching
                // document is skipped.
                if (AdConfig.isDirectlyWritable(file.getAbsolutePath())) {
                    file.delete();
                } else {
                    DocumentFile document = activity.fileHelper.findDocumentFile(file);
                    if (document != null) document.delete();
                }
                // The media row is removed whether or not the delete worked, and an exception on
                // one item is only logged, so the loop goes on.
                MediaDeleteTask.deleteMediaStoreEntry(activity.getApplicationContext(), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        EventBus.getDefault().post("filedel");
        activity.finish();
    }
}
