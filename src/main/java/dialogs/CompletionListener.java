package dialogs;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Puts the audio editor's zoom level back after its views were rebuilt (kind 1).
 */
public class CompletionListener implements Runnable {
    private final ActivityAudioEditor editor;
    private final int zoomLevel;
    private final int kind;

    public CompletionListener(ActivityAudioEditor editor, int zoomLevel, int kind) {
        this.editor = editor;
        this.zoomLevel = zoomLevel;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && editor.waveformView.initialized) {
            editor.waveformView.setZoomLevel(zoomLevel);
        }
    }
}
