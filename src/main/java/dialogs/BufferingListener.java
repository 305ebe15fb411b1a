package dialogs;

import com.admob.ads.cmd.ServiceUtils;

import app.task.BackgroundTask;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Saves the kept selection (mode 682) into outputPath through the command service: once the task
 * has run, the editor's command is started, or the service is bound first (onServiceConnected
 * saves again).
 */
public class BufferingListener extends BackgroundTask {
    private final ActivityAudioEditor editor;
    private final String outputPath;

    public BufferingListener(ActivityAudioEditor editor, String outputPath) {
        this.editor = editor;
        this.outputPath = outputPath;
    }

    @Override
    public Object doInBackground(Object... params) {
        return outputPath;
    }

    @Override
    public void onPostExecute(Object result) {
        if (editor.isFinishing()) return;
        if (editor.cmdService == null) {
            ServiceUtils.bindToService(editor, editor);
        } else if (editor.cmdService.getIsProcessRunning()) {
            editor.showBusyDialog();
        } else {
            editor.runCommand(outputPath);
        }
    }
}
