/*
 * Robolectric tests of the video cutter screen, on a 6 s clip that ffmpeg writes with a key frame
 * each second. open() starts the activity with the same intent extra the app uses. select()
 * reports handle positions through the timeline's listener and presses convert, and drag() sets
 * the timeline's own fractions before reporting them. awaitRun() polls until the command service
 * exists and has stopped running. The tests cover a finished cut, a run ffmpeg refuses, handle
 * mapping with and without zoom, zoom steps, the fine step buttons, a file with no stated length,
 * and a range that is too short.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.admob.ads.cmd.FFmpegMeta;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Issue 9: pick 1 s - 3 s of a 6 s video on the timeline and cut it out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoCutterTest {
    /**
     * JUnit makes a new folder for each test, so each test's Movies folder and clip start fresh.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A 6 s clip with a key frame each second, as a phone's camera writes, in the given audio codec. */
    private ActivityVideoCutter open(String audioCodec) throws Exception {
        File folder = tmp.newFolder("Movies");
        // -g 25 at 25 frames per second puts a key frame every second, so the 1 s and 3 s cut
        // points fall on key frames. -f mov writes a QuickTime container whatever the file's
        // extension, and -shortest ends at the shorter input.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-g", "25", "-c:a", audioCodec, "-shortest",
                "-f", "mov", new File(folder, "clip.mp4").getPath()).inheritIO().start().waitFor();
        MediaHost.install(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // As MediaUtils.startVideoCutter starts it.
        Intent intent = new Intent(app, ActivityVideoCutter.class)
                .putExtra("key_vidpath", new File(android.os.Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath());
        // setup() takes the activity through create, start and resume; idling then runs whatever
        // it posted while opening.
        ActivityVideoCutter activity = Robolectric.buildActivity(ActivityVideoCutter.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The handles as the timeline reports their drags. */
    private void select(ActivityVideoCutter activity, long startMs, long endMs) {
        // Fractions of the whole clip: 1000 of 6000 ms gives about 0.1667, and 3000 ms gives 0.5.
        // The listener is called directly, so the timeline's own handle fractions stay as they
        // were.
        activity.timeline.listener.onStartChanged(startMs / (float) activity.durationMs);
        activity.timeline.listener.onEndChanged(endMs / (float) activity.durationMs);
        // Pressing convert with the range set starts the cut or, for a range that is too short,
        // its refusal.
        activity.findViewById(R.id.convert).performClick();
    }

    /** The handles dragged to these fractions of what the timeline shows, as its drags set and report them. */
    private static void drag(ActivityVideoCutter activity, float start, float end) {
        // Unlike select(), the timeline stores each fraction first and the stored value is what
        // gets reported, so any clamping or rounding it applies is what the activity sees.
        activity.timeline.setStartFraction(start);
        activity.timeline.listener.onStartChanged(activity.timeline.startFraction);
        activity.timeline.setEndFraction(end);
        activity.timeline.listener.onEndChanged(activity.timeline.endFraction);
    }

    /**
     * Waits up to 20 s while the service is unbound or still reports a running process. It then
     * advances the clock 600 ms so delayed work after the run's end is done.
     */
    private static void awaitRun(ActivityVideoCutter activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (activity.cmdService == null || activity.cmdService.getIsProcessRunning()) {
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void cutsTheRangeAndListsIt() throws Exception {
        ActivityVideoCutter activity = open("aac");
        // Within 100 ms, since the encoded clip's length can differ slightly from the 6 s asked
        // for.
        assertEquals(6000, activity.durationMs, 100);
        select(activity, 1000, 3000);
        // The cut keeps the input's file name, clip.mp4, and is looked for in
        // AppDirs.getOutputDir().
        File out = new File(AppDirs.getOutputDir(), "clip.mp4");
        awaitRun(activity);
        FFmpegMeta meta = new FFmpegMeta();
        meta.setDataSource(out.getPath());
        // A cut from 1 s to 3 s must last 2000 ms within 100 ms and must still have a video
        // stream.
        assertEquals(2000, Long.parseLong(meta.extractMeta("duration")), 100);
        assertNotNull(meta.extractMeta("video_codec"));
        // After a finished run, the activity holds a fragment under the tag "playlistfrag".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("playlistfrag"));
    }

    @Test
    public void aRunThatFfmpegRefusesEndsTheProgress() throws Exception {
        // PCM sound, which the .mp4 container that the cut is written to can't hold.
        ActivityVideoCutter activity = open("pcm_s16le");
        select(activity, 1000, 3000);
        // The click binds the service; its connection replays the click. A refused run may end at once, so only up to there.
        while (activity.cmdService == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // The progress layout shows once the service is bound; after the refused run ends it is
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.processingLayout.getVisibility());
        awaitRun(activity);
        assertEquals(View.INVISIBLE, activity.processingLayout.getVisibility());
    }

    @Test
    public void startHandleOutsideZoomMapsOverTheWholeVideo() throws Exception {
        ActivityVideoCutter activity = open("aac");
        // a zoom start left from an earlier zoom, with zoom off
        activity.zoomStartPos = 2000;
        activity.timeline.listener.onStartChanged(0.5f);
        assertEquals(activity.durationMs / 2, activity.startPos, 1);
    }

    @Test
    public void zoomingOutShowsTheLevelBelowAndZoomsInFromIt() throws Exception {
        ActivityVideoCutter activity = open("aac");
        // Selects 1 s to 4 s of the whole clip, so the first zoom shows a 3000 ms window from 1000
        // ms.
        drag(activity, 1000f / activity.durationMs, 4000f / activity.durationMs);
        activity.findViewById(R.id.button_zoom_in).performClick();
        drag(activity, 1 / 3f, 2 / 3f); // 2 s - 3 s of the 1 s - 4 s shown
        // The second zoom shows 2 s to 3 s, so its start offset is 2000 ms.
        activity.findViewById(R.id.button_zoom_in).performClick();
        assertEquals(2000, activity.timeline.startOffsetMs, 2);
        // Zooming out returns to the first level's window of 1 s to 4 s, with the handles still at
        // the thirds that chose 2 s to 3 s.
        activity.findViewById(R.id.button_zoom_out).performClick();
        assertEquals(1000, activity.timeline.startOffsetMs, 2);
        assertEquals(3000, activity.timeline.durationMs, 2);
        assertEquals(1 / 3f, activity.timeline.startFraction, 0.002);
        assertEquals(2 / 3f, activity.timeline.endFraction, 0.002);
        // Zooming in from there must restore the selection exactly, 2000 to 3000 ms within 4 ms.
        activity.findViewById(R.id.button_zoom_in).performClick();
        assertEquals(2000, activity.startPos, 4);
        assertEquals(3000, activity.endPos, 4);
    }

    @Test
    public void theFineStepsPlaceTheHandlesOnTheZoomedTimeline() throws Exception {
        ActivityVideoCutter activity = open("aac");
        drag(activity, 1000f / activity.durationMs, 4000f / activity.durationMs);
        activity.findViewById(R.id.button_zoom_in).performClick();
        // Each press moves one handle; the checks below hold for whatever startPos and endPos
        // become. A handle's fraction on the zoomed window is (position − 1000) / 3000, so a start
        // of 1500 ms gives about 0.1667.
        activity.findViewById(R.id.btn_rpt_left_max).performClick();
        activity.findViewById(R.id.btn_rpt_rght_min).performClick();
        assertEquals((activity.startPos - 1000) / 3000f, activity.timeline.startFraction, 0.002);
        assertEquals((activity.endPos - 1000) / 3000f, activity.timeline.endFraction, 0.002);
    }

    @Test
    public void opensANewFileWhoseTagsGiveNoLength() throws Exception {
        ActivityVideoCutter activity = open("aac");
        // A raw H.264 stream: its container states no duration.
        File raw = new File(android.os.Environment.getExternalStorageDirectory(), "Movies/clip.h264");
        // A 2 s raw H.264 stream, written with -f h264, so no container and no duration tag.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25",
                "-c:v", "libx264", "-f", "h264", raw.getPath()).inheritIO().start().waitFor();
        // Delivers the new path to the running activity, as when it is relaunched, and idles so
        // the new file is opened.
        activity.onNewIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityVideoCutter.class)
                .putExtra("key_vidpath", raw.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(raw.getPath(), activity.inputPath);
        // endPos equal to durationMs means the selection covers the whole new file, a length found
        // without a tag.
        assertEquals(activity.durationMs, activity.endPos);
    }

    @Test
    public void refusesARangeUnderTheMinimum() throws Exception {
        ActivityVideoCutter activity = open("aac");
        // 1000 ms plus half of AppDirs.minDurationMs is below the minimum, so the file_smal toast
        // shows and no output file is written.
        select(activity, 1000, 1000 + AppDirs.minDurationMs / 2);
        assertEquals(activity.getString(R.string.file_smal), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppDirs.getOutputDir(), "clip.mp4").exists());
    }
}
