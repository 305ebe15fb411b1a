/*
 * Each editor button gets its own listener, and the kind picks its action. Save pauses playback
 * and fills in the editor's baseName. A dialog choice then sets the editor's mode and calls
 * saveAudio. The zoom buttons step EditorGraph's level. Rewind and fast forward either seek the
 * playing MediaPlayer or scroll the waveform.
 */
package dialogs;

import android.app.AlertDialog;
import android.view.View;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * The audio editor's buttons: 0 save, 1 play/pause, 2 zoom in, 3 zoom out, 4 rewind, 5 fast
 * forward. Save asks whether the selection is kept (682) or cut out (8885).
 */
public class EditorButtonListener implements View.OnClickListener {
    private final ActivityAudioEditor editor;
    private final int kind;

    public EditorButtonListener(ActivityAudioEditor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Before the waveform loads there are no zoom factors or pixel positions, so every button
        // does nothing.
        if (!editor.waveformView.initialized) return;
        switch (kind) {
            case 0:
                editor.pausePlayback();
                String name = editor.sourceFile.getName();
                // Only the last extension is cut: "song.live.mp3" gives "song.live", and a name
                // with no dot is kept whole.
                editor.baseName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                new AlertDialog.Builder(editor)
                        .setItems(new CharSequence[]{editor.getString(R.string.keep_selection), editor.getString(R.string.remove_selection)},
                                (dialog, which) -> {
                                    // Item 0 sets mode 682 and item 1 sets 8885. saveAudio runs
                                    // only after a choice, so dismissing the dialog saves nothing.
                                    editor.mode = which == 0 ? 682 : 8885;
                                    editor.saveAudio();
                                })
                        .show();
                break;
            case 1:
                editor.togglePlayback(editor.startPixel);
                break;
            case 2:
                // Lower levels have larger zoom factors, so minus one zooms in. setZoomLevel
                // ignores out-of-range levels, so pressing past either end does nothing.
                editor.waveformView.setZoomLevel(editor.waveformView.zoomLevel - 1);
                break;
            case 3:
                editor.waveformView.setZoomLevel(editor.waveformView.zoomLevel + 1);
                break;
            case 4:
            case 5:
                // While playing, the player jumps 5000 ms and is clamped at 0. Otherwise the start
                // or end marker is centred: endPixel 1200 with a width of 800 gives target 800.
                int step = kind == 4 ? -5000 : 5000;
                if (editor.isPlaying && editor.mediaPlayer != null) {
                    editor.mediaPlayer.seekTo(Math.max(0, editor.mediaPlayer.getCurrentPosition() + step));
                } else {
                    editor.setScrollTarget((kind == 4 ? editor.startPixel : editor.endPixel) - editor.waveformWidth / 2);
                    editor.updateLayout();
                }
                break;
        }
    }
}
