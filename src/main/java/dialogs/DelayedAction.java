package dialogs;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * The audio editor's delayed steps. 0/1: show the start/end marker again; 2: after the source was
 * converted into the temp mp3, open that file; 3: open the output list; 4: tell the lists that
 * files changed; 5: redraw after a marker was released and show the selection's times.
 */
public class DelayedAction implements Runnable {
    private final ActivityAudioEditor editor;
    private final int kind;

    public DelayedAction(ActivityAudioEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (editor.isFinishing()) return;
        switch (kind) {
            case 0:
                editor.startMarkerShown = true;
                editor.startMarker.setVisibility(View.VISIBLE);
                break;
            case 1:
                editor.endMarkerShown = true;
                editor.endMarker.setVisibility(View.VISIBLE);
                break;
            case 2:
                editor.sourcePath = ActivityAudioEditor.tempFile.getAbsolutePath();
                editor.loadAudioFile();
                break;
            case 3:
                editor.showPlaylist();
                break;
            case 4:
                EventBus.getDefault().post("filedel");
                break;
            case 5:
                editor.updateLayout();
                editor.infoText.setText(editor.formatTimeAt(editor.startPixel) + " - " + editor.formatTimeAt(editor.endPixel));
                break;
        }
    }
}
