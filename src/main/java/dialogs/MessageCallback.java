package dialogs;

import android.view.View;

import com.admob.ads.cmd.ServiceUtils;

import app.dispatch.CallbackDispatcher;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * Reads the audio editor's waveform off the UI thread, reporting progress to the dispatcher, then
 * shows it with the first 15 s selected and the selection's times. A source that can't be read is first converted into the
 * temp mp3 (mode 683) by the command service.
 */
public class MessageCallback extends Thread {
    private final ActivityAudioEditor editor;
    private final CallbackDispatcher dispatcher;

    public MessageCallback(ActivityAudioEditor editor, CallbackDispatcher dispatcher) {
        this.editor = editor;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        final WaveformData data = new WaveformData();
        try {
            data.setProgressListener(dispatcher);
            data.ReadFile(editor.sourceFile);
            if (data.getNumFrames() <= 0) throw new IllegalStateException("no audio frames");
        } catch (Throwable e) {
            e.printStackTrace();
            if (!editor.isActive || editor.sourceFile.equals(ActivityAudioEditor.tempFile)) return;
            editor.runOnUiThread(() -> {
                editor.mode = 683;
                if (editor.cmdService != null) {
                    editor.startSaveProcess();
                } else {
                    ServiceUtils.bindToService(editor, editor);
                }
            });
            return;
        }
        if (!editor.isActive) return;
        editor.runOnUiThread(() -> {
            editor.waveformData = data;
            editor.waveformView.setWaveformData(data);
            editor.waveformView.setDensity(editor.density);
            editor.maxPosition = editor.waveformView.maxPos();
            editor.startPixel = 0;
            editor.endPixel = Math.min(editor.maxPosition, editor.waveformView.secondsToPixels(15.0));
            editor.saveProgressText.setVisibility(View.GONE);
            editor.updateZoomButtons();
            editor.updateLayout();
            editor.infoText.setText(editor.formatTimeAt(editor.startPixel) + " - " + editor.formatTimeAt(editor.endPixel));
        });
    }
}
