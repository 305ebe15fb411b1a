/*
 * Robolectric tests that render a five-second sine tone with the ffmpeg command line, start the
 * audio editor on it with an intent, and poll the main looper until the editor's waveform and
 * player are ready. One test checks that leaving the screen releases its MediaPlayer. The other
 * checks the waveform's length, where the start marker sits, that dragging the end marker moves
 * endPixel and the time text, and that the play button toggles playback. Both tests read fields
 * that open() waits for, so open() must return first.
 */
package dormetix.videocutter.audiovideocutter.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Issue 12: a 5 s tone opens with its waveform; a marker drag changes the shown times; play toggles. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {
    /**
     * JUnit gives each test its own folder and deletes it afterwards, so newFolder("Music") in
     * open() never meets an earlier test's folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sends down, move and up events to the marker, 50 ms apart, starting at x 100 and y 10, so
     * the gesture ends dx pixels from where it began.
     */
    private static void drag(MarkerGripView marker, float dx) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, which marks them as one gesture; only the event
        // time advances.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    /** The editor on a 5 s tone, once its waveform and player are loaded. */
    private ActivityController<ActivityAudioEditor> open() throws Exception {
        File folder = tmp.newFolder("Music");
        // The ffmpeg binary must be on the test machine's PATH; waitFor blocks so the MP3 exists
        // before the editor opens.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=5", "-c:a", "libmp3lame",
                new File(folder, "tone.mp3").getPath()).inheritIO().start().waitFor();
        // The editor is then given a path under Environment.getExternalStorageDirectory(), so the
        // test depends on MediaHost.install pointing that directory at the temporary root that
        // holds Music/tone.mp3.
        MediaHost.install(tmp.getRoot());
        String path = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3").getPath();
        // As MediaUtils.openAudioEditor starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioEditor.class)
                .putExtra("url", path).putExtra("title", "tone").putExtra("artist", "");
        ActivityController<ActivityAudioEditor> controller = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup();
        ActivityAudioEditor editor = controller.get();
        // Polls for at most 20 s. Each pass sleeps 50 ms for background work and then runs the
        // main looper's queued tasks, since posted main-thread callbacks run here only when the
        // test idles the looper. On timeout the loop just returns and the assertions fail instead.
        long end = System.currentTimeMillis() + 20000;
        while ((!editor.waveformView.initialized || editor.mediaPlayer == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @Test
    public void leavingReleasesTheLoadedPlayer() throws Exception {
        ActivityController<ActivityAudioEditor> editor = open();
        MediaPlayer player = editor.get().mediaPlayer;
        // The player is captured first so its shadow can be read after the activity is gone; END
        // is the state ShadowMediaPlayer records once release() has been called.
        editor.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void showsWaveformMovesMarkersAndPlays() throws Exception {
        ActivityAudioEditor editor = open().get();
        // Length in seconds is frames × samples per frame ÷ sample rate. For example, at 44100 Hz
        // with 1024 samples per frame, 215 frames give 215 × 1024 / 44100 ≈ 4.99 s, within the 0.1
        // s tolerance.
        double seconds = editor.waveformData.getNumFrames() * (double) editor.waveformData.getSamplesPerFrame()
                / editor.waveformData.getSampleRate();
        assertEquals(5.0, seconds, 0.1);
        // Laid out at start 0, the screen's next update shows the start marker with its right edge on the
        // selection's start, so a finger can take it.
        editor.updateLayout();
        // Advancing the paused clock 100 ms lets the delayed update run before the marker's bounds
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, editor.startMarker.getVisibility());
        assertEquals(editor.waveformView.getLeft(), editor.startMarker.getRight());

        String times = editor.infoText.getText().toString();
        // Saved before the drag so the move can be checked as an exact shift of 30 pixels, one
        // pixel of marker for each pixel of finger.
        int endPixel = editor.endPixel;
        drag(editor.endMarker, -30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(endPixel - 30, editor.endPixel);
        assertNotEquals(times, editor.infoText.getText().toString());

        // The first click starts playback and the second pauses it; both the activity's flag and
        // the MediaPlayer are checked so the two cannot disagree.
        editor.findViewById(R.id.play_imgbtn).performClick();
        assertTrue(editor.isPlaying && editor.mediaPlayer.isPlaying());
        editor.findViewById(R.id.play_imgbtn).performClick();
        assertFalse(editor.isPlaying || editor.mediaPlayer.isPlaying());
    }
}
