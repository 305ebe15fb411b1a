/*
 * Robolectric tests of the music page. open() encodes a.mp3 (2 s) and b.mp3 (1 s) with ffmpeg into
 * a temporary Music folder, installs that tree through MediaHost, launches PageHolder and waits
 * for MusicList's two rows. merge() fills both slots from row dialogs and taps the merge button.
 * Progress and results live in GlobelData's static fields (track paths, merged path, flags,
 * progress view), so tests wait for GlobelData.mergebutton_clickable to become true rather than on
 * a returned value. Each wait idles the main looper, where merge results are posted.
 */
package mp3.cutter.ringtone.maker.trimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;

/** Issue 26: the older ringtone maker's music page (PageHolder with MusicList): merging two tunes, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so that a test can move the activity through lifecycle steps, as pause does below.
     */
    private ActivityController<PageHolder> controller;
    private MusicList page;

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The music page on a phone with two tunes, a.mp3 (2 s) and b.mp3 (1 s), once its rows show. */
    private ListView open() throws Exception {
        File music = tmp.newFolder("Music");
        // Each entry is name:seconds, so a.mp3 lasts 2 s and b.mp3 lasts 1 s; ffmpeg picks MP3
        // from the extension.
        for (String name : new String[]{"a:2", "b:1"}) {
            new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=" + name.split(":")[1],
                    new File(music, name.split(":")[0] + ".mp3").getPath()).inheritIO().start().waitFor();
        }
        MediaHost.install(tmp.getRoot());
        controller = Robolectric.buildActivity(PageHolder.class).setup();
        // The music page is expected to be the first fragment added.
        page = (MusicList) controller.get().getSupportFragmentManager().getFragments().get(0);
        ListView list = page.root.findViewById(R.id.list_of_musuc);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** Taps a row and picks the option of that id in its dialog. */
    private void choose(ListView list, int row, int option) {
        // An item click with view, position and id all set to the row, which opens the page's
        // action dialog.
        list.performItemClick(list.getChildAt(row), row, row);
        page.dialog_action.findViewById(option).performClick();
    }

    /** Empties both slots, puts a.mp3 and b.mp3 in them and taps Merge. */
    private File merge(ListView list) throws Exception {
        // Both slots are emptied first, so each merge uses just these two tunes, even on a second
        // run.
        controller.get().findViewById(R.id.img_close1).performClick();
        controller.get().findViewById(R.id.img_close2).performClick();
        choose(list, 0, R.id.btn_merger);
        choose(list, 1, R.id.btn_merger);
        controller.get().findViewById(R.id.btn_main_merge).performClick();
        // Where merged output is expected, under the emulated storage root.
        return new File(Environment.getExternalStorageDirectory(), "VideoAudioTrimmer/mp3cutter/Merged");
    }

    @Test
    public void mergingAgainAfterCancelWritesOneMerge() throws Exception {
        ListView list = open();
        File merged = merge(list);
        waitFor(() -> GlobelData.mergebutton_clickable);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.btn_cancel).performClick();
        merge(list);
        waitFor(() -> GlobelData.mergebutton_clickable);
        // The merged file is expected to be exactly the bytes of both tracks joined.
        long both = new File(GlobelData.str_track1).length() + new File(GlobelData.str_track2).length();
        // A new latest dialog means the second merge showed its own save dialog.
        assertNotSame(save, ShadowDialog.getLatestDialog());
        assertEquals(both, new File(GlobelData.str_temp_mergedURL).length());
        // Two runs leave a single file in Merged.
        assertEquals(1, merged.list().length);
    }

    @Test
    public void aMergeThatCannotBeWrittenSaysSo() throws Exception {
        ListView list = open();
        // The output folder went away (a file manager, say) after the page made it.
        new File(Environment.getExternalStorageDirectory(), "VideoAudioTrimmer/mp3cutter/Merged").delete();
        merge(list);
        waitFor(() -> GlobelData.mergebutton_clickable);
        assertEquals(controller.get().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // no save dialog for it
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save));
    }

    @Test
    public void leavingDuringAMergeEnablesMergingAgain() throws Exception {
        ListView list = open();
        merge(list);
        // Until the merge's result is handed to the main thread, this flag stays set.
        for (int i = 0; i < 200 && !GlobelData.isbackgroudprocessing; i++) Thread.sleep(10);
        controller.pause();
        // Runs the queued merge result after the pause.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> GlobelData.mergebutton_clickable);
        assertFalse(GlobelData.isbackgroudprocessing);
        assertEquals(View.GONE, GlobelData.progresscircle.getVisibility());
    }

    @Test
    public void aFailedDeleteLeavesTheRowsAsShown() throws Exception {
        ListView list = open();
        File a = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3");
        // a.mp3 can't be deleted: it is already gone, behind the app's back.
        a.delete();
        choose(list, 0, R.id.btn_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 still holds b.mp3, so the list kept both rows in place.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/b.mp3").getPath(), GlobelData.str_current_clicked_url);
    }
}
