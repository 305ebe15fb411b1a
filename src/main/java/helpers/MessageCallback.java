/*
 * Renames one file when OK is pressed, using the trimmed text of editText as the new base name. In
 * saf mode the DocumentFile that fileHelper finds is renamed; otherwise File.renameTo moves the
 * file to the new name in the same folder. Afterwards ActivityFileAccess gets a TaskRunnable of
 * kind 5 on its UI thread, and any other activity gets the "fileren" event and is finished.
 */
package helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.documentfile.provider.DocumentFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import app.media.helpers.MediaUtils;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;

/**
 * OK of the rename dialogs of ActivityFileAccess and ActivityFileAccess2: gives the file the typed
 * name (keeping its extension), directly or through the document-tree grant (saf), asks the media
 * scanner about the old and new paths, posts "fileren" and closes the activity.
 */
public final class MessageCallback implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final EditText editText;
    public final String path;
    public final String extension;
    public final boolean saf;
    public final MultiPurposeHolder fileHelper;

    /**
     * owner supplies only fileHelper; activity is the screen that is passed to scanFile and closed
     * afterwards.
     */
    public MessageCallback(ActivityFileAccess owner, EditText editText, String path, boolean saf,
                           String extension, ActivityFileAccess activity) {
        this.activity = activity;
        this.editText = editText;
        this.path = path;
        this.extension = extension;
        this.saf = saf;
        this.fileHelper = owner.fileHelper;
    }

    public MessageCallback(ActivityFileAccess2 owner, EditText editText, String path, String extension,
                           boolean saf, ActivityFileAccess2 activity) {
        this.activity = activity;
        this.editText = editText;
        this.path = path;
        this.extension = extension;
        this.saf = saf;
        this.fileHelper = owner.fileHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = editText.getText().toString().trim();
        // A name that is empty or only spaces renames nothing and just closes the screen.
        if (name.isEmpty()) {
            activity.finish();
            return;
        }
        // extension is stored without its dot: the name "clip" with extension "mp4" becomes
        // "clip.mp4", and a null extension leaves the typed name as it is.
        if (extension != null) name = name + "." + extension;
        File source = new File(path);
        File target = new File(source.getParentFile(), name);
        try {
            if (saf) {
                DocumentFile document = fileHelper.findDocumentFile(source);
                // Only the name is passed here, so target is used only for the direct rename and
                // the scan; if no document matches, the file stays as it was.
                if (document != null) document.renameTo(name);
            } else {
                source.renameTo(target);
            }
            // Both the old and the new path are scanned even if no rename took place; an exception
            // is only logged, and the steps below still run.
            MediaUtils.scanFile(activity, source);
            MediaUtils.scanFile(activity, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity instanceof ActivityFileAccess) {
            activity.runOnUiThread(new TaskRunnable(activity, 5));
        } else {
            EventBus.getDefault().post("fileren");
            activity.finish();
        }
    }
}
