package dormetix.videocutter.audiovideocutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Issue 25: the trim-and-export screen opened, as its intent gives it, with a 6 s video's path. */
@RunWith(RobolectricTestRunner.class)
public class ActivityConvertTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityConvert open() throws Exception {
        File folder = tmp.newFolder("Movies");
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-g", "25", "-c:a", "aac", "-shortest",
                "-f", "mov", new File(folder, "clip.mp4").getPath()).inheritIO().start().waitFor();
        MediaHost.install(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // The path alone, with no "oprtn" (audio or video output) beside it.
        Intent intent = new Intent(app, ActivityConvert.class)
                .putExtra("key_vidpath", new File(android.os.Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath());
        ActivityConvert activity = Robolectric.buildActivity(ActivityConvert.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutAnOperationItExportsAudioAsItsRadioShows() throws Exception {
        ActivityConvert activity = open();
        assertEquals(R.id.radioButton_audio, activity.radioGroup.getCheckedRadioButtonId());
        assertEquals(680, activity.operation);
        assertEquals(View.VISIBLE, activity.qualityHolder.getVisibility());
    }

    @Test
    public void backWhileAnExportRunsOnlyAsks() throws Exception {
        ActivityConvert activity = open();
        activity.findViewById(R.id.btn_xtrct).performClick();
        // The click binds the service; its connection replays the click, which starts the export. The run's end is
        // reported on the main looper, so it still runs until that is idled.
        while (activity.cmdService == null) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(activity.cmdService.getIsProcessRunning());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // The running export's hide-or-cancel question, not the rating prompt that follows it otherwise.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Let the export end before the next test, the service's running flag being shared.
        long end = System.currentTimeMillis() + 20000;
        while (activity.cmdService.getIsProcessRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
