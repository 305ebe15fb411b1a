/*
 * Robolectric tests of the home screen's result tiles, run on real media that the ffmpeg
 * command-line tool writes into a temporary phone directory installed through MediaHost. start
 * builds one folder of files and opens MainActivity, listed opens a tile's sheet and reads its
 * names, and waitFor polls the main looper, because sheet loading and the conversion jobs finish
 * only after later looper turns.
 */
package app.audioresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.storage.AppDirs;
import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

/** Home -> the result tiles: each sheet lists its job's output folder and a tap opens one of its files. */
@RunWith(RobolectricTestRunner.class)
public class ResultSheetsTest {
    /**
     * Writes each named file, one second long, from the given lavfi source into folder under a
     * fresh temporary directory, and installs that directory before MainActivity is built.
     */
    MainActivity start(String source, String folder, String... names) throws Exception {
        File copied = java.nio.file.Files.createTempDirectory("phone").toFile();
        File out = new File(copied, folder);
        out.mkdirs();
        for (String name : names) {
            // A non-zero exit fails the test, so ffmpeg must be on the PATH; -y overwrites and -v
            // error keeps the log short.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source,
                    "-t", "1", "-pix_fmt", "yuv420p", new File(out, name).getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        MediaHost.install(copied);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void audioResultsListAndPlay() throws Exception {
        // Two mp3 files in the AudioCutter folder under baseDir should give exactly two rows in
        // the audio results sheet.
        MainActivity activity = start("sine", AppDirs.baseDir + "/AudioCutter", "cut1.mp3", "cut2.mp3");
        activity.findViewById(R.id.btn_audio_cutter_result).performClick();
        ShadowLooper.idleMainLooper();
        // Both result tiles show their sheet under the tag playlistfrag.
        AudioResultSheet sheet = (AudioResultSheet) activity.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        waitFor(() -> sheet.loaded && sheet.recycler.getChildCount() == 2);
        // The first row's path is read before the tap, so the started intent can be compared
        // against it.
        String first = (String) sheet.adapter.files.get(0);
        sheet.recycler.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPreviewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(first, play.getStringExtra(AppDirs.PATH_KEY));
    }

    @Test
    public void videoResultsListAndPlay() throws Exception {
        MainActivity activity = start("testsrc=size=64x48:rate=5", AppDirs.baseDir, "cut1.mp4", "cut2.mp4");
        activity.findViewById(R.id.btn_video_cutter_result).performClick();
        ShadowLooper.idleMainLooper();
        FileResultSheet sheet = (FileResultSheet) activity.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        waitFor(() -> sheet.loaded && sheet.recycler.getChildCount() == 2);
        sheet.recycler.getChildAt(1).performClick();
        // The video player's intent is looked up on the application's shadow rather than the
        // activity's, unlike the audio tap.
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ActivityVideoPlayback.class.getName(), play.getComponent().getClassName());
        // Tapping row 1 passes its index as currentpos, and both listed videos are put into
        // MyApplication's video_paths.
        assertEquals(1, play.getIntExtra("currentpos", -1));
        assertEquals(2, MyApplication.instance.video_paths.size());
    }

    /** Issue 17: a cut, a conversion and the editor's opening, then each results tile shows only its job's files. */
    @Test
    public void eachSheetListsOnlyItsOwnJobsResults() throws Exception {
        File phone = java.nio.file.Files.createTempDirectory("phone").toFile();
        new File(phone, "Movies").mkdirs();
        // A single ffmpeg run writes two files under Movies: clip.mp4, a four-second video with
        // sound and a keyframe every 25 frames, and tone.mp3.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120",
                "-f", "lavfi", "-i", "sine=duration=4", "-g", "25", "-shortest", new File(phone, "Movies/clip.mp4").getPath(),
                "-f", "lavfi", "-i", "sine=duration=4", new File(phone, "Movies/tone.mp3").getPath()).inheritIO().start().waitFor());
        MediaHost.install(phone);
        // The same Intent is reused for the converter, with only its target class changed.
        Intent clip = new Intent().putExtra("key_vidpath", new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4").getPath());
        ActivityVideoCutter cutter = Robolectric.buildActivity(ActivityVideoCutter.class,
                clip.setClass(RuntimeEnvironment.getApplication(), ActivityVideoCutter.class)).setup().get();
        // Moving the end handle to 0.5 keeps the first half; the convert click starts the job, and
        // the wait ends once the command service reports no running process.
        cutter.timeline.listener.onEndChanged(0.5f);
        cutter.findViewById(R.id.convert).performClick();
        waitFor(() -> cutter.cmdService != null && !cutter.cmdService.getIsProcessRunning());
        // The short sleep leaves time after the process flag clears before the next screen is
        // built.
        Thread.sleep(300);
        ActivityVideoToMp3 converter = Robolectric.buildActivity(ActivityVideoToMp3.class,
                clip.setClass(RuntimeEnvironment.getApplication(), ActivityVideoToMp3.class)).setup().get();
        converter.timeline.listener.onEndChanged(0.5f);
        converter.findViewById(R.id.convert).performClick();
        waitFor(() -> converter.cmdService != null && !converter.cmdService.getIsProcessRunning());
        Thread.sleep(300);
        // The editor is only opened and nothing is saved, so the audio cutter's list must stay
        // empty.
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityAudioEditor.class).putExtra("url", new File(Environment.getExternalStorageDirectory(), "Movies/tone.mp3").getPath())).setup().get();
        waitFor(() -> editor.waveformView.initialized);

        // A fresh home screen reads the folders now: each tile must list only its own job's
        // output, which is the cut clip, the 320 kbps mp3 and nothing.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("clip.mp4"), listed(home, R.id.btn_video_cutter_result));
        assertEquals(List.of("clip_320kbps.mp3"), listed(home, R.id.btn_video_to_audio_result));
        assertEquals(List.of(), listed(home, R.id.btn_audio_cutter_result));
    }

    /** The names that a results tile's sheet lists. */
    static List<String> listed(MainActivity home, int tile) throws InterruptedException {
        home.findViewById(tile).performClick();
        ShadowLooper.idleMainLooper();
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        List<String> names = new ArrayList<>();
        // The video sheet's adapter holds MediaWrapper rows in items while the audio sheet's holds
        // path strings in files, so names are taken differently.
        if (sheet instanceof FileResultSheet) {
            waitFor(() -> ((FileResultSheet) sheet).loaded);
            for (Object row : ((FileResultSheet) sheet).adapter.items) names.add(((MediaWrapper) row).fileName);
        } else {
            waitFor(() -> ((AudioResultSheet) sheet).loaded);
            for (Object row : ((AudioResultSheet) sheet).adapter.files) names.add(new File((String) row).getName());
        }
        ((DialogFragment) sheet).dismissNow();
        return names;
    }

    /**
     * Runs the looper and sleeps 20 ms up to 1000 times, about 20 seconds at most, then asserts,
     * so a condition that never holds fails instead of hanging.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
