/*
 * Runs ActivityVideoToMp3 under Robolectric on real clips. open() encodes a short test clip with
 * the ffmpeg command line, installs the temporary root through MediaHost and starts the activity
 * on the clip's path under Environment.getExternalStorageDirectory(). Tests steer the timeline by
 * calling its listener with fractions and clicking buttons. They then check either the converted
 * file's length, read back with FFmpegMeta, or the activity's and timeline's millisecond and
 * fraction fields. Posted main-thread work runs when a test idles the main looper, so steps that
 * post are followed by an idle.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.admob.ads.cmd.FFmpegMeta;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Issue 10: the sound of 1 s - 4 s of a 6 s video as MP3 320 kbps and as AAC. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoToMp3Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The screen on a video of that length, as MediaUtils.startVideoToMp3 starts it. */
    private ActivityVideoToMp3 open(int seconds) throws Exception {
        File folder = tmp.newFolder("Movies");
        // A 160x120, 25 fps test pattern and a sine tone of the given length, encoded as H.264 and
        // AAC.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-c:a", "aac", "-shortest",
                new File(folder, "clip.mp4").getPath()).inheritIO().start().waitFor();
        MediaHost.install(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ActivityVideoToMp3.class)
                .putExtra("key_vidpath", new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath());
        ActivityVideoToMp3 activity = Robolectric.buildActivity(ActivityVideoToMp3.class, intent).setup().get();
        // Runs what startup posted; callers divide by durationMs right after this, so it has to be
        // set by now.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Selects the fractions of the timeline's current span and zooms in on it. */
    private static void zoomIn(ActivityVideoToMp3 activity, float startFraction, float endFraction) {
        // Fractions are of the span shown now: after a zoom, 0.25 is a quarter of the window, not
        // of the video.
        activity.timeline.listener.onStartChanged(startFraction);
        activity.timeline.listener.onEndChanged(endFraction);
        activity.findViewById(R.id.button_zoom_in).performClick();
    }

    private long convert(int formatRow, String outName) throws Exception {
        ActivityVideoToMp3 activity = open(6);
        ((Spinner) activity.findViewById(R.id.format_spinner)).setSelection(formatRow);
        // Fractions use the measured durationMs, so a 6016 ms clip still maps to exactly 1000 ms
        // and 4000 ms.
        activity.timeline.listener.onStartChanged(1000f / activity.durationMs);
        activity.timeline.listener.onEndChanged(4000f / activity.durationMs);
        activity.findViewById(R.id.convert).performClick();
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while ((activity.cmdService == null || activity.cmdService.getIsProcessRunning()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("playlistfrag"));
        FFmpegMeta meta = new FFmpegMeta();
        meta.setDataSource(new File(AppDirs.getVideoDir(), outName).getPath());
        // The duration comes back as whole milliseconds in a string; a missing key makes parseLong
        // throw NumberFormatException.
        return Long.parseLong(meta.extractMeta("duration"));
    }

    @Test
    public void mp3At320kbps() throws Exception {
        assertEquals(3000, convert(0, "clip_320kbps.mp3"), 100);
    }

    @Test
    public void aacCopy() throws Exception {
        assertEquals(3000, convert(1, "clip.aac"), 100);
    }

    @Test
    public void endHandleOutsideRangeModeMapsOverTheWholeVideo() throws Exception {
        ActivityVideoToMp3 activity = open(6);
        // a range start left from an earlier range, with range mode off
        activity.zoomStart = 2000;
        // Over the whole 6 s video, 0.5 gives about 3000 ms, not a point in a window that starts
        // at the stale 2000 ms.
        activity.timeline.listener.onEndChanged(0.5f);
        assertEquals(activity.durationMs / 2, activity.endMs, 1);
    }

    /** Zoom 1 s - 9 s, then 3 s - 7 s, then out again: the markers and drags use the 1 s - 9 s window. */
    @Test
    public void zoomOutToTheSecondLevel() throws Exception {
        ActivityVideoToMp3 activity = open(10);
        // The first window is 1 s to 9 s (8000 ms); 0.25 and 0.75 of it are 3000 ms and 7000 ms.
        zoomIn(activity, 1000f / activity.durationMs, 9000f / activity.durationMs);
        zoomIn(activity, 0.25f, 0.75f);
        activity.findViewById(R.id.button_zoom_out).performClick();
        assertEquals(8000, activity.timeline.durationMs, 10);
        // Back in that window, the 3 s to 7 s selection reads (3000 − 1000) / 8000 = 0.25 and
        // (7000 − 1000) / 8000 = 0.75.
        assertEquals(0.25f, activity.timeline.startFraction, 0.005f);
        assertEquals(0.75f, activity.timeline.endFraction, 0.005f);
        activity.timeline.listener.onStartChanged(0.5f);
        // 1000 + 0.5 × 8000 = 5000 ms.
        assertEquals(5000, activity.startMs, 10);
    }

    /** The 100 ms steps, while zoomed to 1 s - 5 s, draw the markers within that window. */
    @Test
    public void stepButtonsWhileZoomed() throws Exception {
        ActivityVideoToMp3 activity = open(10);
        zoomIn(activity, 1000f / activity.durationMs, 5000f / activity.durationMs);
        activity.findViewById(R.id.btn_rpt_left_max).performClick();
        activity.findViewById(R.id.btn_rpt_rght_min).performClick();
        // In the 1 s to 5 s window, a start 100 ms later gives (1100 − 1000) / 4000 = 0.025, and
        // an end 100 ms earlier gives (4900 − 1000) / 4000 = 0.975.
        assertEquals(0.025f, activity.timeline.startFraction, 0.005f);
        assertEquals(0.975f, activity.timeline.endFraction, 0.005f);
    }
}
