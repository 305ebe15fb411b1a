package dormetix.dialogs;

import android.widget.TextView;

import app.dispatch.CallbackDispatcher;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Posted on the main thread while ActivityAudioEditor loads its audio: shows the loaded fraction
 * as a percentage in the editor's progress text.
 */
public final class ProgressUpdate implements Runnable {
    public final CallbackDispatcher dispatcher;
    public final double progress;

    public ProgressUpdate(CallbackDispatcher dispatcher, double progress) {
        this.dispatcher = dispatcher;
        this.progress = progress;
    }

    @Override
    public void run() {
        TextView progressText = ((ActivityAudioEditor) dispatcher.getTarget()).saveProgressText;
        if (progressText != null) {
            progressText.setText((int) (progress * 100) + " %");
        }
    }
}
