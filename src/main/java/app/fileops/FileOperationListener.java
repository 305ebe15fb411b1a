package app.fileops;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import app.files.MediaDeleteTask;
import app.files.TaskParams;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * Result of a file move (MultiPurposeHolder.moveFile): paths holds the old paths, which leave the
 * media store after a successful move, and the new file is scanned in.
 */
public final class FileOperationListener {
    public final Context context;
    public final int kind;
    public final ArrayList<String> paths = new ArrayList<>();

    public FileOperationListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** pending holds the target as first and the source as second. */
    public void onResult(boolean success, MultiPurposeHolder pending) {
        if (!success) {
            Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        TaskParams params = new TaskParams();
        params.context = context;
        params.paths = paths;
        new MediaDeleteTask().execute((Object[]) new TaskParams[]{params});
        MediaScannerConnection.scanFile(context, new String[]{((File) pending.first).getAbsolutePath()}, null, null);
    }
}
