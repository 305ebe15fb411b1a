/*
 * Robolectric tests of browsing videos. Before each test, ffmpeg writes three short clips into a
 * temporary tree laid out like phone storage: city.mp4 and beach.mp4 in Movies/Trips, and dog.mp4
 * in DCIM/Clips. MediaHost.install then serves that tree as the device's storage. Tests click
 * through MainActivity's home tiles, the folder list and a folder's video list, or open
 * VideoSearchActivity, and check the rows shown and the Intent each click starts. Lists fill off
 * the main thread, so waitFor alternates idling the main looper with short sleeps until its
 * condition holds.
 */
package dormetix.videocutter.audiovideocutter.video.sakalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;
import dormetix.videocutter.audiovideocutter.video.activity.VideoSearchActivity;

/** Home -> Video cutter / Video to MP3: folders, a folder's videos, search, selection actions. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
    /**
     * Paths as the app sees them under the emulated storage root, which is the form the started
     * Intents carry.
     */
    File trips, clips;

    @Before
    public void videos() throws Exception {
        File phone = Files.createTempDirectory("phone").toFile();
        video(new File(phone, "Movies/Trips/city.mp4"), 2);
        video(new File(phone, "Movies/Trips/beach.mp4"), 1);
        video(new File(phone, "DCIM/Clips/dog.mp4"), 1);
        MediaHost.install(phone);
        File root = Environment.getExternalStorageDirectory();
        trips = new File(root, "Movies/Trips");
        clips = new File(root, "DCIM/Clips");
    }

    /**
     * Writes video only, in yuv420p, with -y overwriting; a nonzero ffmpeg exit fails the test
     * here, before the app runs.
     */
    static void video(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=5:duration=" + seconds, "-pix_fmt", "yuv420p", file.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** Opens a home tile (R.id.btn_video_cutter or btn_video_to_mp3) and then the folder Trips. */
    FragmentVideoDetails openTrips(MainActivity activity, int tile) throws Exception {
        activity.findViewById(tile).performClick();
        ShadowLooper.idleMainLooper();
        // The screen shown after the tile is expected to be the folder list; any other fragment
        // fails on this cast.
        FragmentAllFolder folders = (FragmentAllFolder) current(activity);
        RecyclerView list = folders.getView().findViewById(R.id.recyclerview);
        waitFor(() -> folders.loaded && list.getChildCount() == 2);
        // Folder rows come in no fixed order, so Trips is found by name and Clips is the other
        // row, 1 - row.
        int row = text(list, 0, R.id.folder_name).equals("Trips") ? 0 : 1;
        assertEquals("2", text(list, row, R.id.folder_count));
        assertEquals("1", text(list, 1 - row, R.id.folder_count));
        list.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        FragmentVideoDetails videos = (FragmentVideoDetails) current(activity);
        waitFor(() -> videos.loaded && videos.list.getChildCount() == 2);
        return videos;
    }

    @Test
    public void foldersThenSortedVideosThenCutter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentVideoDetails videos = openTrips(activity, R.id.btn_video_cutter);
        // by name first (beach, city); size chosen twice sorts largest first: city (2 s), beach (1 s)
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_size, 0);
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_size, 0);
        // The re-sort may land after the menu calls return, so the new order is polled.
        waitFor(() -> text(videos.list, 0, R.id.media_name).equals("city.mp4")
                && text(videos.list, 1, R.id.media_name).equals("beach.mp4"));
        videos.list.getChildAt(0).performClick();
        // Robolectric records the Intent passed to startActivity instead of launching the
        // activity.
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoCutter.class.getName(), cutter.getComponent().getClassName());
        assertEquals(new File(trips, "city.mp4").getPath(), cutter.getStringExtra("key_vidpath"));
    }

    @Test
    public void searchFindsOneVideoAndOpensTheConverter() throws Exception {
        // Set before the activity is built; with this value a tapped result starts
        // ActivityVideoToMp3, as asserted below.
        MyApplication.instance.pendingMode = 2;
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitFor(() -> search.loaded);
        SearchView view = (SearchView) ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.action_search).getActionView();
        // Only the text changes, with no submit, so the list has to filter on text changes.
        view.setQuery("dog", false);
        waitFor(() -> search.list.getChildCount() == 1);
        search.list.getChildAt(0).performClick();
        Intent converter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoToMp3.class.getName(), converter.getComponent().getClassName());
        assertEquals(new File(clips, "dog.mp4").getPath(), converter.getStringExtra("key_vidpath"));
    }

    @Test
    public void searchLeavesOutHiddenVideosWhileTheSettingIsOff() throws Exception {
        // Made after install, through the emulated path; its leading dot marks it as hidden.
        video(new File(clips, ".secret.mp4"), 1);
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        FragmentSearch search = (FragmentSearch) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitFor(() -> search.loaded);
        // The three are city.mp4, beach.mp4 and dog.mp4; the hidden clip is not among them.
        assertEquals(3, search.results.size());
    }

    @Test
    public void selectionDeleteRemovesTheFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentVideoDetails videos = openTrips(activity, R.id.btn_video_to_mp3);
        String name = text(videos.list, 0, R.id.media_name);
        // A long click starts the selection action mode with that row selected.
        videos.list.getChildAt(0).performLongClick();
        assertTrue(videos.actionMode != null);
        // Calls the mode's callback directly with its delete item, as a tap on that item would.
        videos.actionCallback.onActionItemClicked(videos.actionMode, videos.actionMode.getMenu().findItem(R.id.action_delete));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFileAccess2.class.getName(), delete.getComponent().getClassName());
        assertEquals(113, delete.getIntExtra("type", 0));
        // Robolectric does not launch the recorded Intent, so the activity is built from it here.
        ActivityFileAccess2 access = Robolectric.buildActivity(ActivityFileAccess2.class, delete).setup().get();
        // the system's confirmation screen, answered OK: the media provider deletes the row and file
        ShadowActivity.IntentSenderRequest request = shadowOf(access).getLastIntentSenderRequest();
        // The test does the provider's part itself, matching the file by its _data path, before
        // reporting OK.
        access.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
                new String[]{new File(trips, name).getPath()});
        // Delivers RESULT_OK under the request code that the activity's launcher registered.
        access.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, null);
        // Done once the activity finishes, the file is gone and the list has refreshed to one row.
        waitFor(() -> access.isFinishing() && !new File(trips, name).exists() && videos.list.getChildCount() == 1);
    }

    static androidx.fragment.app.Fragment current(MainActivity activity) {
        // The NavHostFragment's primary navigation fragment is the screen now shown.
        return activity.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * row indexes the laid-out child views, not adapter positions; this holds while all rows fit
     * on screen.
     */
    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s in all; a timeout fails through the assert after
        // the loop.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
