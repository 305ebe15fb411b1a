/*
 * Makes a two-second 440 Hz mp3, installs it into emulated storage, and opens it through
 * MediaUtils.openInPlayer. The preview player is then built from the intent that call started. The
 * test checks that playback started and that the title and length labels show the media store's
 * title and the file's length.
 */
package dormetix.videocutter.audiovideocutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.media.helpers.MediaUtils;
import dormetix.videocutter.audiovideocutter.MediaHost;

/** Row menu "play": openInPlayer opens the preview player, which plays the file. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreviewPlayerTest {
    @Test
    public void playReachesPlaying() throws Exception {
        File folder = java.nio.file.Files.createTempDirectory("phone").toFile();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", "-c:a", "libmp3lame", new File(folder, "tone.mp3").getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        // MediaHost gives the shadow media player each file's ffprobe length, so the player sees
        // about 2000 ms rather than zero.
        MediaHost.install(folder);
        File tone = new File(Environment.getExternalStorageDirectory(), "tone.mp3");

        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openInPlayer(row, tone.getPath());
        Intent started = shadowOf(row).getNextStartedActivity();
        // Building from the started intent carries its extras into the player as a real launch
        // would.
        ActivityPreviewPlayer player = Robolectric.buildActivity(ActivityPreviewPlayer.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(player.mediaPlayer.isPlaying());
        // The media store's title of the file.
        assertEquals("tone", player.titleView.getText().toString());
        // The two-second length is shown as minutes and zero-padded seconds.
        assertEquals("0:02", player.timeView.getText().toString());
    }
}
