package dormetix.videocutter.audiovideocutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.media.helpers.MediaUtils;

/** Row menu "play": openInPlayer opens the preview player, which plays the file. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreviewPlayerTest {
    @Test
    public void playReachesPlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File tone = new File(app.getCacheDir(), "tone.mp3");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", "-c:a", "libmp3lame", tone.getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));

        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.openInPlayer(row, tone.getPath());
        Intent started = shadowOf(row).getNextStartedActivity();
        ActivityPreviewPlayer player = Robolectric.buildActivity(ActivityPreviewPlayer.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals("tone.mp3", player.titleView.getText().toString());
        assertEquals("0:02", player.timeView.getText().toString());
    }
}
