/*
 * Two Robolectric tests in the video widget package, each in a bare Activity with its files in a
 * TemporaryFolder. One encodes a 6 s clip with ffmpeg, hands ABVideoView a surface so that it
 * opens and plays the clip, and checks its duration, width and position. The other asks
 * MultiPurposeHolder to rename a file onto a name already taken in its folder and checks for the
 * failure toast.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.dispatch.CallbackDispatcher;
import app.fileops.FileOperationListener;
import dormetix.videocutter.audiovideocutter.R;

/** Issues 9/11: the player view opens a 6 s video, reports its duration, and its position advances. */
@RunWith(RobolectricTestRunner.class)
public class ABVideoViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsSixSecondVideo() throws Exception {
        File video = new File(tmp.getRoot(), "six.mp4");
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-c:a", "aac", "-shortest", video.getPath())
                .inheritIO().start().waitFor();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ABVideoView view = new ABVideoView(activity, null);
        activity.setContentView(view);
        // Set straight on the fields before any surface exists, since the open waits for the
        // surface.
        view.videoUri = Uri.fromFile(video);
        view.targetState = 3;
        // The display system hands the texture view its surface; that opens the video.
        ((TextureRenderView) view.renderView).surfaceCallback.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 120);
        // Polls for up to 200 × 50 ms, idling the main looper so that player callbacks posted
        // there run.
        for (int i = 0; i < 200 && !view.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.isPlaying());
        long duration = view.mediaPlayer.getDuration();
        // Allows 100 ms under and 200 ms over 6000 ms.
        assertTrue("duration " + duration, duration >= 5900 && duration <= 6200);
        assertEquals(160, view.videoWidth);
        int start = view.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exact equality: the position has to follow the looper's fake clock, moved by exactly
        // 2000 ms, not real time.
        assertEquals(start + 2000, view.getCurrentPosition());
    }

    /** Renaming a file to the name of another file in its folder fails, and both files stay. */
    @Test
    public void renameToATakenNameFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File a = tmp.newFile("a.mp4");
        File b = tmp.newFile("b.mp4");
        new MultiPurposeHolder(activity, new CallbackDispatcher(activity), 15)
                .moveFile(new FileOperationListener(activity, 1), new MultiPurposeHolder(a, "b.mp4"));
        assertTrue(a.exists() && b.exists());
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }
}
