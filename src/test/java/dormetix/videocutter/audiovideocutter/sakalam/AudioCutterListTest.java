/*
 * Robolectric tests of the audio cutter's song list and of FragmentDormeTix, over three MP3 tones
 * that ffmpeg writes with set title and artist tags. songs() creates the files and installs their
 * folder, and showList() opens the list from the home screen's tile. The tests then drive rows,
 * the search box, the sort menu, each row's popup menu and a rotation. Waiting is done by waitFor,
 * which alternates idling the main looper with short sleeps so background loading can finish.
 * titles() reads the shown rows in order for the sort check.
 */
package dormetix.videocutter.audiovideocutter.sakalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.fragments.FragmentDormeTix;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterListTest {
    /** Three songs on the phone, 1, 3 and 2 s long, in Music/. */
    private static void songs() throws Exception {
        // Each call writes to a fresh directory, so the three songs are the only files in its
        // Music folder.
        File copied = java.nio.file.Files.createTempDirectory("phone").toFile();
        new File(copied, "Music").mkdirs();
        // three songs: length 1, 3 and 2 s, so size follows length
        for (String[] s : new String[][]{{"Alpha", "1"}, {"Bravo", "3"}, {"Charlie", "2"}}) {
            // The title and artist tags give the search something to match; every artist begins
            // with "Band ", so "band" alone matches all three songs.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=" + s[1],
                    "-metadata", "title=" + s[0], "-metadata", "artist=Band " + s[0], "-c:a", "libmp3lame",
                    new File(copied, "Music/" + s[0] + ".mp3").getPath()).inheritIO().start();
            // A non-zero ffmpeg exit fails the test here rather than later as a short list.
            assertEquals(0, p.waitFor());
        }
        MediaHost.install(copied);
    }

    /** The audio cutter's list of the three songs, as the home's tile opens it. */
    private ActivityController<MainActivity> showList() throws Exception {
        songs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicks the home tile, then idles the looper so the navigation to the list fragment is
        // carried out.
        controller.get().findViewById(R.id.btn_audio_cutter).performClick();
        ShadowLooper.idleMainLooper();
        AudtioCutterFrag frag = frag(controller.get());
        // loaded alone is not enough: the RecyclerView must also have laid out three rows, because
        // the tests read rows by child index.
        waitFor(() -> frag.loaded && frag.recyclerView.getChildCount() == 3);
        return controller;
    }

    static AudtioCutterFrag frag(MainActivity activity) {
        // The nav host's primary navigation fragment is the destination being shown, which after
        // the tile's click is the list; the cast throws if another screen is shown.
        return (AudtioCutterFrag) activity.navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void afterRotationTheRowDetailsShowOnTheNewScreen() throws Exception {
        // recreate() destroys and rebuilds the activity as a rotation does, so the fragment is
        // fetched again from the new activity.
        MainActivity activity = showList().recreate().get();
        AudtioCutterFrag frag = frag(activity);
        waitFor(() -> frag.recyclerView.getChildCount() == 3);
        frag.recyclerView.getChildAt(0).findViewById(R.id.audio_more).performClick();
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 6, 0);
        ShadowLooper.idleMainLooper();
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        while (!(shownOn instanceof Activity)) shownOn = ((ContextWrapper) shownOn).getBaseContext();
        assertSame(activity, shownOn);
    }

    @Test
    public void fragmentDormeTixReloadKeepsTheShownListUntilItsResultIsPut() throws Exception {
        songs();
        // A bare AppCompatActivity hosts the fragment without MainActivity's navigation.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentDormeTix tix = new FragmentDormeTix();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tix).commitNow();
        waitFor(() -> tix.recyclerView.getChildCount() == 3);
        // With one file gone, the next load finds two songs, which tells the old list apart from
        // the new one.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/Alpha.mp3").delete());
        tix.loadAudioFiles();
        // Blocking on loadTask lets the reload finish, yet the adapter still reports three items.
        // The new result reaches the list only later, through the main looper, which the final
        // waitFor idles.
        tix.loadTask.get();
        assertEquals(3, tix.adapter.getItemCount());
        waitFor(() -> tix.recyclerView.getChildCount() == 2);
    }

    @Test
    public void listsSearchesSortsAndOpensTheEditor() throws Exception {
        MainActivity activity = showList().get();
        AudtioCutterFrag frag = frag(activity);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");

        RecyclerView list = frag.recyclerView;
        TextView duration = list.getChildAt(1).findViewById(R.id.audio_duration);
        // Row 1 is Bravo, the 3 s song; its duration text begins with minutes and seconds, 00:03,
        // followed by a fraction.
        assertTrue(duration.getText().toString().startsWith("00:03."));
        assertEquals("Bravo", ((TextView) list.getChildAt(1).findViewById(R.id.audio_title)).getText().toString());

        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "band char" occurs, ignoring case, only in Charlie's artist "Band Charlie", so a single
        // row remains.
        search.setQuery("band char", false);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Charlie", ((TextView) list.getChildAt(0).findViewById(R.id.audio_title)).getText().toString());
        // Clearing the query brings back all three rows before the sort.
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 3);

        // size sort starts ascending, so the first choice orders largest first
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_size, 0);
        // Largest first is Bravo (3 s), Charlie (2 s), Alpha (1 s).
        waitFor(() -> "Bravo|Charlie|Alpha".equals(titles(list)));
        // The choice is saved as 2 under sortTypeKey; 0 is only the fallback if nothing was
        // stored.
        assertEquals(2, activity.preferences.getInt(app.storage.AppDirs.sortTypeKey, 0));

        // After the size sort, row 1 is Charlie, so a plain click must start the editor with
        // Charlie's path and title.
        list.getChildAt(1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAudioEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(music, "Charlie.mp3").getPath(), editor.getStringExtra("url"));
        assertEquals("Charlie", editor.getStringExtra("title"));

        // the row's menu: "Cut" (menu_cut_audio) opens the editor for that row too
        list.getChildAt(2).findViewById(R.id.audio_more).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(7, menu.getAdapter().getCount());
        // Position 1 is the cut entry, and row 2 is Alpha after the sort.
        menu.performItemClick(null, 1, 0);
        // Idles until an intent has been started before reading it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(new File(music, "Alpha.mp3").getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Joins the laid-out rows' titles with "|" in screen order, for example "Bravo|Charlie|Alpha";
     * only attached children count, which for three rows is the whole list.
     */
    static String titles(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.audio_title)).getText());
        }
        return b.toString();
    }

    /**
     * Up to 250 passes of idling the main looper and sleeping 20 ms, about 5 s in all. The
     * condition is checked once more at the end, so a timeout fails the test with an assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
