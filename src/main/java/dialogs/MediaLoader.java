package dialogs;

import android.media.MediaPlayer;

import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;

/**
 * End of the audio editor's playback: stops it and clears the cursor.
 */
public class MediaLoader implements MediaPlayer.OnCompletionListener {
    private final ActivityAudioEditor editor;

    public MediaLoader(ActivityAudioEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        editor.pausePlayback();
    }
}
