package dormetix.videocutter.audiovideocutter.cutter;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.filelist.FileAdapter;
import app.media.ui.MediaLoadTask;
import dormetix.dialogs.FileItemClickListener;
import dormetix.videocutter.audiovideocutter.R;

/**
 * The outputs list: the audio files in AppDirs.getOutputDir() (MediaLoadTask kind 2). A tap opens
 * the options of FileMenuListener: preview, share, ringtone, rename, delete.
 */
public class ActivityTrimmed extends AppCompatActivity {
    public File[] files;
    public ListView list;
    public MediaLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        String[] options = {getString(R.string.preview_play), getString(R.string.send),
                getString(R.string.set_as_ringtone), getString(R.string.rename), getString(R.string.delete)};
        list.setOnItemClickListener(new FileItemClickListener(this, options));
        refreshFiles();
    }

    /** Lists the output directory again (after a delete or rename). */
    public void refreshFiles() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new MediaLoadTask(this, 2);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel();
        }
        super.onDestroy();
    }
}
