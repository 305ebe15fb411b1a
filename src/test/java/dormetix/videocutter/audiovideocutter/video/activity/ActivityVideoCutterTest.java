package dormetix.videocutter.audiovideocutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.admob.ads.cmd.CmdService;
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
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityVideoCutter open() throws Exception {
        File folder = tmp.newFolder("Movies");
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-c:a", "aac", "-shortest",
                new File(folder, "clip.mp4").getPath()).inheritIO().start().waitFor();
        MediaHost.install(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        CmdService service = Robolectric.buildService(CmdService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdService.class), service.onBind(null));
        // As MediaUtils.startVideoCutter starts it.
        Intent intent = new Intent(app, ActivityVideoCutter.class)
                .putExtra("key_vidpath", new File(android.os.Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath());
        ActivityVideoCutter activity = Robolectric.buildActivity(ActivityVideoCutter.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The handles as the timeline reports their drags. */
    private void select(ActivityVideoCutter activity, long startMs, long endMs) {
        activity.timeline.listener.onStartChanged(startMs / (float) activity.durationMs);
        activity.timeline.listener.onEndChanged(endMs / (float) activity.durationMs);
        activity.findViewById(R.id.convert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cutsTheRangeAndListsIt() throws Exception {
        ActivityVideoCutter activity = open();
        assertEquals(6000, activity.durationMs, 100);
        select(activity, 1000, 3000);
        File out = new File(AppDirs.getOutputDir(), "clip.mp4");
        long end = System.currentTimeMillis() + 20000;
        while (activity.cmdService == null || activity.cmdService.getIsProcessRunning()) {
            if (System.currentTimeMillis() > end) break;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FFmpegMeta meta = new FFmpegMeta();
        meta.setDataSource(out.getPath());
        assertEquals(2000, Long.parseLong(meta.extractMeta("duration")), 100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("playlistfrag"));
    }

    @Test
    public void refusesARangeUnderTheMinimum() throws Exception {
        ActivityVideoCutter activity = open();
        select(activity, 1000, 1000 + AppDirs.minDurationMs / 2);
        assertEquals(activity.getString(R.string.file_smal), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppDirs.getOutputDir(), "clip.mp4").exists());
    }
}
