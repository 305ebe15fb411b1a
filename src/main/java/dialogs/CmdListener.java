/*
 * Receives the command service's progress events for the audio editor and shows each one as a
 * percentage: a progress of 42 is shown as "42 %", and the text is made visible.
 */
package dialogs;

import android.view.View;

import com.admob.ads.cmd.CmdService;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Shows the running save command's progress in the audio editor's progress text.
 */
public class CmdListener implements CmdService.EventListener {
    private final ActivityAudioEditor editor;

    public CmdListener(ActivityAudioEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onProgress(int progress) {
        // When the editor has no progress text view, the event is ignored.
        if (editor.saveProgressText != null) {
            editor.saveProgressText.setVisibility(View.VISIBLE);
            editor.saveProgressText.setText(progress + " %");
        }
    }
}
