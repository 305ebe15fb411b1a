package app.media.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Row menu actions through MediaUtils.performAction -> ActionRunnable. */
@RunWith(RobolectricTestRunner.class)
public class AudioRowActionsTest {
    private String song() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=duration=1", "-metadata", "artist=Tester", "-c:a", "libmp3lame",
                new File(media, "song.mp3").getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        MediaHost.install(media);
        return new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath();
    }

    @Test
    public void detailsShowsTheFileFacts() throws Exception {
        String path = song();
        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        row.setTheme(R.style.AppTheme);
        MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_details);
        ShadowLooper.idleMainLooper();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Tester"));
        assertTrue(message.getText().toString().contains(path));
    }

    @Test
    public void sendCarriesAContentUri() throws Exception {
        String path = song();

        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_send);
        ShadowLooper.idleMainLooper();

        Intent send = shadowOf(row).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://dormetix.videocutter.audiovideocutter.provider/"));
    }
}
