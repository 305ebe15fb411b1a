package dormetix.dialogs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;

/**
 * Holds the context a posted task (TaskRunnable kind 7) reads its resources from. Started as a
 * thread by the audio editor, it prepares the editor's MediaPlayer on its source file; a failure
 * posts TaskRunnable kind 7.
 */
public final class ContextHolder extends Thread {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (!(context instanceof ActivityAudioEditor)) return;
        ActivityAudioEditor editor = (ActivityAudioEditor) context;
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(editor.sourceFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            editor.mediaPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(this, 7));
        }
    }
}
