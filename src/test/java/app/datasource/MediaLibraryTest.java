/*
 * Checks that media made with ffmpeg and copied into the emulated shared storage by
 * MediaHost.install is found through the app's MediaStore-backed listing code. The files' paths,
 * sizes and durations are compared against the copied files on disk. A second test reads bytes
 * from FileDataSource at an offset. make runs an ffmpeg binary on the PATH, so the media tests
 * need one installed.
 */
package app.datasource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.audiolist.AudioItem;
import app.media.ui.MediaLoadTask;
import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.sakalam.AudtioCutterFrag;
import models.FolderInfo;
import models.MediaItem;

/** Issue 3: a folder with two mp3 and two mp4 files, found through the app's MediaStore queries. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    @Test
    public void findsCopiedMediaWithRealDurationsAndSizes() throws Exception {
        // This temp folder is only the source: install copies its tree under the external storage
        // directory, so every expected path below is built from storage, not from folder.
        File folder = Files.createTempDirectory("media").toFile();
        make(folder, "Songs/one.mp3", "sine=duration=2", "-c:a", "libmp3lame");
        make(folder, "Songs/two.mp3", "sine=duration=3", "-c:a", "libmp3lame");
        make(folder, "Clips/a.mp4", "testsrc=duration=2:size=160x120:rate=10", "-pix_fmt", "yuv420p");
        make(folder, "Clips/b.mp4", "testsrc=duration=4:size=160x120:rate=10", "-pix_fmt", "yuv420p");
        MediaHost.install(folder);
        File storage = Environment.getExternalStorageDirectory();

        // the audio cutter's list: MediaLoadTask kind 7 queries the audio table
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AudtioCutterFrag frag = new AudtioCutterFrag();
        // commitNow attaches the fragment synchronously, so it has its activity before the task is
        // run against it.
        activity.getSupportFragmentManager().beginTransaction().add(frag, "audio").commitNow();
        // doInBackground is called directly on the test thread, so the query finishes before the
        // assertions and no executor is involved.
        ArrayList<AudioItem> songs = (ArrayList<AudioItem>) new MediaLoadTask(frag, 7).doInBackground(new Object[0]);
        assertEquals(2, songs.size());
        for (AudioItem song : songs) {
            File file = new File(storage, "Songs/" + song.title + ".mp3");
            assertEquals(file.getPath(), song.path);
            // Size is compared in whole KiB by integer division; a 33,000-byte file, for example,
            // must report 32.
            assertEquals(file.length() / 1024, (long) song.size);
            long expected = song.title.equals("one") ? 2000 : 3000;
            // Encoded mp3 lengths differ a little from the nominal 2 s and 3 s, so a 100 ms
            // tolerance is allowed.
            assertTrue(song.title + " lasts " + song.duration, Math.abs(song.duration - expected) < 100);
        }

        // the video folders: MediaUtils.listVideoBuckets, the MediaStore pass of MediaLoadTask kind 0
        ArrayList<MediaItem> buckets = MediaUtils.listVideoBuckets(activity, new MediaLoadTask(null, 0));
        // Only Clips holds video, so the mp3-only Songs folder must not appear as a bucket.
        assertEquals(1, buckets.size());
        FolderInfo clips = buckets.get(0).folder;
        File clipsDir = new File(storage, "Clips");
        assertEquals(clipsDir.getPath(), clips.path);
        assertEquals(2, clips.count);
        // The bucket size is the sum of the two files' byte lengths, not KiB.
        assertEquals(new File(clipsDir, "a.mp4").length() + new File(clipsDir, "b.mp4").length(), clips.size);
    }

    @Test
    public void fileDataSourceReadsToTheGivenOffset() throws Exception {
        File file = File.createTempFile("data", ".bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        FileDataSource source = new FileDataSource(file);
        byte[] buffer = {9, 9, 9, 9, 9};
        // Reading 3 bytes from file offset 1 into buffer position 2 puts file bytes 2, 3, 4 at
        // indices 2..4, leaving indices 0 and 1 as 9.
        assertEquals(3, source.readAt(1, buffer, 2, 3));
        source.close();
        assertArrayEquals(new byte[]{9, 9, 2, 3, 4}, buffer);
    }

    static void make(File root, String name, String source, String... codec) throws Exception {
        File out = new File(root, name);
        out.getParentFile().mkdirs();
        // -f lavfi makes the -i argument a synthetic source, and -y overwrites; the codec
        // arguments are placed before the output path.
        ArrayList<String> cmd = new ArrayList<>(java.util.Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        cmd.addAll(java.util.Arrays.asList(codec));
        cmd.add(out.getPath());
        // A non-zero exit, such as a missing encoder, fails here rather than as a confusing count
        // mismatch later.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
