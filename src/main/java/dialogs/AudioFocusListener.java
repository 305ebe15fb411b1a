/*
 * Click handler for the audio editor's busy dialog. Kind 1 stops the running command and hides the
 * progress text, while any other kind only closes the dialog.
 */
package dialogs;

import android.content.DialogInterface;
import android.view.View;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Buttons of the audio editor's busy dialog: 0 Hide (the command keeps running), 1 Stop it.
 */
public class AudioFocusListener implements DialogInterface.OnClickListener {
    private final ActivityAudioEditor editor;
    private final int kind;

    public AudioFocusListener(ActivityAudioEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a bound service, Stop also just dismisses the dialog.
        if (kind == 1 && editor.cmdService != null) {
            editor.cmdService.stop();
            if (editor.saveProgressText != null) editor.saveProgressText.setVisibility(View.GONE);
        }
        dialog.dismiss();
    }
}
