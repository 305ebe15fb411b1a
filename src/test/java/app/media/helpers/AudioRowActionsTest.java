/*
 * Each row-action test makes a one-second mp3 with ffmpeg, tagged with artist Tester, and installs
 * it into emulated storage with MediaHost. It then runs one menu action through
 * MediaUtils.performAction, always with a single-path list and a menu id. It idles the main looper
 * so the posted work runs, then checks the latest dialog, the next started intent, or the file on
 * disk. Dialog tests take their activity from row(), which applies AppTheme first. The
 * outputs-list tests reach the same rename and preview choices through ActivityTrimmed and its
 * option dialog.
 */
package app.media.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.storage.AppDirs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import dormetix.videocutter.audiovideocutter.MediaHost;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermission;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.cutter.ActivityTrimmed;

/** Row menu actions through MediaUtils.performAction -> ActionRunnable. */
@RunWith(RobolectricTestRunner.class)
public class AudioRowActionsTest {
    private String song() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        // The artist tag gives the details test a known string to look for in the dialog text.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=duration=1", "-metadata", "artist=Tester", "-c:a", "libmp3lame",
                new File(media, "song.mp3").getPath()).start();
        assertEquals(0, ffmpeg.waitFor());
        MediaHost.install(media);
        // The path returned is the copy in the emulated storage, the file the media provider
        // knows, not the temp original.
        return new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath();
    }

    @Test
    public void detailsShowsTheFileFacts() throws Exception {
        String path = song();
        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        row.setTheme(R.style.AppTheme);
        MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_details);
        // Runs what performAction posted to the main thread, so the details dialog exists before
        // it is read.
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

        // The started activity is a chooser, so the send intent itself is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(row).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must go out through the app's own content provider authority, not as a file:
        // uri.
        assertTrue(uri.toString().startsWith("content://dormetix.videocutter.audiovideocutter.provider/"));
    }

    private Activity row() {
        Activity row = Robolectric.buildActivity(Activity.class).setup().get();
        row.setTheme(R.style.AppTheme);
        return row;
    }

    private void okOnLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenIsSet() throws Exception {
        String path = song();
        Activity row = row();
        AppOpsManager appOps = row.getSystemService(AppOpsManager.class);
        int writeSettings = 23; // AppOpsManager.OP_WRITE_SETTINGS
        // With the op errored the app cannot write system settings, so the action must open
        // ActivityPermission instead of setting the ringtone.
        shadowOf(appOps).setMode(writeSettings, android.os.Process.myUid(), row.getPackageName(), AppOpsManager.MODE_ERRORED);
        MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_setringtone);
        ShadowLooper.idleMainLooper();
        Intent asked = shadowOf(row).getNextStartedActivity();
        assertEquals(ActivityPermission.class.getName(), asked.getComponent().getClassName());
        assertEquals(2423, asked.getIntExtra("what_permission", 0));
        // No default ringtone may be set while the permission is still missing.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(row, RingtoneManager.TYPE_RINGTONE));

        // The op is allowed before OK is pressed, so the retry from the dialog finds the
        // permission and sets the ringtone from the media provider's content uri.
        shadowOf(appOps).setMode(writeSettings, android.os.Process.myUid(), row.getPackageName(), AppOpsManager.MODE_ALLOWED);
        okOnLatestDialog();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(row, RingtoneManager.TYPE_RINGTONE);
        assertTrue(ringtone.toString().startsWith("content://media/"));
    }

    @Test
    public void renameRefusesAnEmptyNameThenRenamesOnDisk() throws Exception {
        String path = song();
        Activity row = row();
        // First pass: an empty name must be refused, so the file still exists. Second pass:
        // "renamed" must move it, so it no longer exists. The single assertEquals covers both.
        for (String name : new String[]{"", "renamed"}) {
            MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_rename);
            ShadowLooper.idleMainLooper();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name)).setText(name);
            okOnLatestDialog();
            // The sleep gives off-main-thread work time to finish, and the idle that follows
            // delivers whatever it posted.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(name.isEmpty(), new File(path).exists());
        }
        // Only "renamed" was typed, yet the result keeps the .mp3 extension.
        assertTrue(new File(new File(path).getParent(), "renamed.mp3").exists());
    }

    @Test
    public void deleteWithoutATypeAsksToDeleteTheAudioRowItResolved() throws Exception {
        String path = song();
        Activity row = row();
        // Type 112 is the same value the delete action puts in its intent, here used to resolve
        // the path to its MediaStore audio id.
        long id = MediaUtils.getAudioIdsForPaths(row, new ArrayList<>(Collections.singletonList(path)), 112)[0];
        // This intent carries only items and oprtn and no "type" extra, as the test name says.
        Intent delete = new Intent(row, ActivityFileAccess2.class).putExtra("items", new long[]{id}).putExtra("oprtn", 502);
        Robolectric.buildActivity(ActivityFileAccess2.class, delete).setup();
        // FLAG_NO_CREATE returns a PendingIntent for that action only if the activity already made
        // one, whose saved intent's ClipData holds the uri it asks the system to delete.
        PendingIntent confirm = PendingIntent.getActivity(row, 0, new Intent("android.provider.action.CREATE_DELETE_REQUEST"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                shadowOf(confirm).getSavedIntent().getClipData().getItemAt(0).getUri());
    }

    /** The outputs list (ActivityTrimmed) with one cut in it, its option {@code option} chosen. */
    private ActivityTrimmed outputsOption(File cut, int option) throws Exception {
        // Moving the song into the output dir as the cut is what makes ActivityTrimmed list it.
        assertTrue(new File(song()).renameTo(cut));
        ActivityTrimmed outputs = Robolectric.buildActivity(ActivityTrimmed.class).setup().get();
        // The list loads asynchronously. This polls up to 100 times 20 ms, about 2 s, until the
        // adapter is set.
        for (int i = 0; i < 100 && outputs.list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Tapping row 0 opens that output's option dialog, where the given index is then chosen.
        outputs.list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
        return outputs;
    }

    @Test
    public void outputsListPreviewOpensThePreviewPlayer() throws Exception {
        File cut = new File(AppDirs.getOutputDir(), "cut.mp3");
        // Option 0 of the outputs dialog is preview, which must hand the cut's path to the preview
        // player.
        Intent preview = shadowOf(outputsOption(cut, 0)).getNextStartedActivity();
        assertEquals(ActivityPreviewPlayer.class.getName(), preview.getComponent().getClassName());
        assertEquals(cut.getPath(), preview.getStringExtra(AppDirs.PATH_KEY));
    }

    @Test
    public void outputsListRenamesToTheTypedName() throws Exception {
        File cut = new File(AppDirs.getOutputDir(), "cut.mp3");
        // Option 3 is rename; here the full name with its extension is typed.
        outputsOption(cut, 3);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name)).setText("renamed.mp3");
        okOnLatestDialog();
        assertTrue(!cut.exists() && new File(cut.getParent(), "renamed.mp3").exists());
    }

    @Test
    public void deleteConfirmedRemovesTheFile() throws Exception {
        String path = song();
        Activity row = row();
        MediaUtils.performAction(row, new ArrayList<>(Collections.singletonList(path)), R.id.action_delete);
        ShadowLooper.idleMainLooper();
        Intent delete = shadowOf(row).getNextStartedActivity();
        // The delete action hands off to ActivityFileAccess2 with type 112 rather than deleting
        // the file itself.
        assertEquals(112, delete.getIntExtra("type", 0));
        ActivityFileAccess2 access = Robolectric.buildActivity(ActivityFileAccess2.class, delete).setup().get();
        // the system's confirmation, answered OK: the media provider deletes the row and the file
        ShadowActivity.IntentSenderRequest request = shadowOf(access).getLastIntentSenderRequest();
        access.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
        // Delivering RESULT_OK under the recorded request code reaches the launcher the activity
        // registered, which must then finish.
        access.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(access.isFinishing());
        assertTrue(!new File(path).exists());
    }
}
