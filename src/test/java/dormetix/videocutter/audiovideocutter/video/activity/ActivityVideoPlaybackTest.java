/*
 * Robolectric tests of the video player, over clips that ffmpeg renders from its test pattern.
 * play() starts the player through MediaUtils.startVideoPlayback, gives its texture view a surface
 * so the video opens, and waits until it is prepared and playing. The tests then check playback
 * and the reported length, a double-tap seek, the details dialog, the landscape seek buttons, and
 * that a VIEW intent for one file loads that file's folder as the playlist.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.datasource.MediaUtils;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.TextureRenderView;

/** Play a video: start from a list, play, double-tap seek, details; a VIEW plays the file's folder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlaybackTest {
    static File video(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // -y lets a file already at the path be replaced instead of ffmpeg stopping to ask.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5:duration=" + seconds, "-pix_fmt", "yuv420p", file.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return file;
    }

    /**
     * Up to 100 passes of 50 ms, about 5 s, then one last check that fails the test on timeout.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ActivityVideoPlayback open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both the newer media-read permissions and the older storage ones, so the player
        // finds them granted whichever API level the test runs on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ActivityVideoPlayback.class, intent).setup().get();
    }

    static void tap(ActivityVideoPlayback player, int action, long time, float x) {
        // Touches at y 200 and the caller's x; each event uses its own time as its down time, so
        // every down and up pair is a separate tap.
        player.onTouchEvent(MotionEvent.obtain(time, time, action, x, 200, 0));
    }

    /** Starts the player from a list holding a video of that length and waits until it plays. */
    static ActivityVideoPlayback play(int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), seconds);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(clip.getPath());
        // Robolectric only records the started activity; the recorded intent is then built into a
        // live player.
        MediaUtils.startVideoPlayback(app, paths, 0);
        ActivityVideoPlayback player = open(shadowOf(app).getNextStartedActivity());
        // The display system hands the texture view its surface; that opens the video.
        ((TextureRenderView) player.videoView.renderView).surfaceCallback.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // prepared and isPlaying together mean the video opened and started on its own.
        waitFor(() -> player.prepared && player.videoView.isPlaying());
        return player;
    }

    @Test
    public void playsSeeksAndShowsDetails() throws Exception {
        ActivityVideoPlayback player = play(6);
        long before = player.videoView.mediaPlayer.getCurrentPosition();
        // Advancing the clock 1.5 s lets the shadow player's position move forward.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        long position = player.videoView.mediaPlayer.getCurrentPosition();
        assertTrue(position > before);
        assertEquals(6000, player.getDuration(), 100);

        // A double tap on the right part of the screen seeks 10 s forward, kept within the video.
        float right = player.getResources().getDisplayMetrics().widthPixels * 6 / 7f;
        long t = SystemClock.uptimeMillis();
        tap(player, MotionEvent.ACTION_DOWN, t, right);
        tap(player, MotionEvent.ACTION_UP, t + 50, right);
        tap(player, MotionEvent.ACTION_DOWN, t + 150, right);
        tap(player, MotionEvent.ACTION_UP, t + 200, right);
        ShadowLooper.idleMainLooper();
        // After about 1.5 s of a 6 s clip, 10 s ahead is past the end, so the position stops at
        // exactly the duration.
        assertEquals(player.getDuration(), player.videoView.mediaPlayer.getCurrentPosition());
        assertTrue(((TextView) player.findViewById(R.id.forwardDoubleTapTextView)).getText().toString().startsWith("[+"));

        shadowOf(player).clickMenuItem(R.id.action_details);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The details text must hold the length as MediaUtils.formatDuration writes 6000 ms.
        assertTrue(shadowOf(details).getMessage().toString().contains(MediaUtils.formatDuration(6000)));
    }

    @Test
    public void landscapeSeekButtonsSeekTenSeconds() throws Exception {
        // Adds the landscape qualifier before the activity is built, so the landscape layout, with
        // its seek buttons, is inflated.
        RuntimeEnvironment.setQualifiers("+land");
        // A 40 s clip leaves room to seek 10 s either way without reaching an end.
        ActivityVideoPlayback player = play(40);
        View forward = player.findViewById(R.id.img_ff_fwd);
        assertEquals(View.VISIBLE, forward.getVisibility());
        // The player drops seeks within 200 ms of the last one, counted from a clock start of 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long before = player.videoView.mediaPlayer.getCurrentPosition();
        forward.performClick();
        // Within 100 ms, since playback may move between reading the position and the seek.
        assertEquals(before + 10000, player.videoView.mediaPlayer.getCurrentPosition(), 100);
        // A later press starts from the position then, not from the first press's target.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        before = player.videoView.mediaPlayer.getCurrentPosition();
        player.findViewById(R.id.img_ff_bwd).performClick();
        assertEquals(before - 10000, player.videoView.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void viewOfAFilePlaysItsFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/Trip");
        video(new File(folder, "b.mp4"), 1);
        File a = video(new File(folder, "a.mp4"), 1);
        // A file URI for a.mp4 with a video type, like an open request from another app.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(a), "video/mp4");
        ActivityVideoPlayback player = open(view);
        // Both clips in Movies/Trip form the playlist, and the file the intent named is the
        // current one even though b.mp4 was written first.
        assertEquals(2, player.playlist.size());
        assertEquals(a.getPath(), player.currentPath);
    }
}
