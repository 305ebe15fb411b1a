package app.audioresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

/** Home -> the result tiles: each sheet lists the output folder's files and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ResultSheetsTest {
    MainActivity start(String source, String... names) throws Exception {
        File copied = java.nio.file.Files.createTempDirectory("phone").toFile();
        File out = new File(copied, AppDirs.baseDir);
        out.mkdirs();
        for (String name : names) {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source,
                    "-t", "1", "-pix_fmt", "yuv420p", new File(out, name).getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        MediaHost.install(copied);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void audioResultsListAndPlay() throws Exception {
        MainActivity activity = start("sine", "cut1.mp3", "cut2.mp3");
        activity.findViewById(R.id.btn_audio_cutter_result).performClick();
        ShadowLooper.idleMainLooper();
        AudioResultSheet sheet = (AudioResultSheet) activity.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        waitFor(() -> sheet.loaded && sheet.recycler.getChildCount() == 2);
        String first = (String) sheet.adapter.files.get(0);
        sheet.recycler.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPreviewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(first, play.getStringExtra(AppDirs.PATH_KEY));
    }

    @Test
    public void videoResultsListAndPlay() throws Exception {
        MainActivity activity = start("testsrc=size=64x48:rate=5", "cut1.mp4", "cut2.mp4");
        activity.findViewById(R.id.btn_video_cutter_result).performClick();
        ShadowLooper.idleMainLooper();
        FileResultSheet sheet = (FileResultSheet) activity.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        waitFor(() -> sheet.loaded && sheet.recycler.getChildCount() == 2);
        sheet.recycler.getChildAt(1).performClick();
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ActivityVideoPlayback.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("currentpos", -1));
        assertEquals(2, MyApplication.instance.video_paths.size());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
