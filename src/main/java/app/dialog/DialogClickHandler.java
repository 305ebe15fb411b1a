/*
 * Runs one of four dialog actions chosen by kind, casting target and payload to whatever that
 * action needs. Kind 0 starts a storage-access request from a SafPermissionActivity. Kind 1
 * deletes a list of paths and closes the file-access screen. Kind 2 registers a file as the
 * default phone ringtone through MediaStore, and any other kind applies the audio track picked in
 * a list dialog to a video playback screen and stores the choice. Each constructor must pair a
 * kind with the object types its case casts to, or onClick throws ClassCastException.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dormetix.videocutter.audiovideocutter.FileOperation.Acitivity.SafPermissionActivity;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;

import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import org.greenrobot.eventbus.EventBus;
import app.media.helpers.ActivityRunnable;
import app.media.helpers.MediaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

// Handles dialog button clicks; kind selects which action runs.
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Data the action works on: an Intent, a list of path strings, a Context or the list of audio
     * tracks, depending on kind.
     */
    public final Object payload;
    /**
     * Object the action acts on: the calling activity, or for kind 2 the file to set as ringtone.
     */
    public final Object target;
    /**
     * Selects the branch in onClick; 0, 1 and 2 have their own cases and every other value takes
     * the audio-track branch.
     */
    public final int kind;

    /**
     * Used for kinds other than 2; the payload parameter is typed Cloneable, which both Intent and
     * ArrayList implement, so either can be passed.
     */
    public DialogClickHandler(AppCompatActivity activity, Cloneable cloneable, int kind) {
        this.kind = kind;
        this.target = activity;
        this.payload = cloneable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                SafPermissionActivity safPermissionActivity = (SafPermissionActivity) target;
                Intent intent = (Intent) payload;
                // Request code 1 is what SafPermissionActivity receives back with the result of
                // this intent.
                safPermissionActivity.startActivityForResult(intent, 1);
                return;
            case 1:
                ActivityFileAccess activityFileAccess = (ActivityFileAccess) target;
                ArrayList<String> list = (ArrayList<String>) payload;
                // Paths are handled in list order; an empty list deletes nothing and goes straight
                // to the event and finish after the loop.
                for (String path : list) {
                    // Paths writable through plain File access are deleted directly; a failed
                    // delete is only printed and the loop moves on.
                    if (config.AdConfig.isDirectlyWritable(path)) {
                        try {
                            new File(path).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Otherwise deletion goes through the helper's document file, but only
                        // when access is already granted and a document file exists for the path.
                        if (activityFileAccess.fileHelper.hasPermission() && activityFileAccess.fileHelper.findDocumentFile(new File(path)) != null) {
                            try {
                                activityFileAccess.fileHelper.findDocumentFile(new File(path)).delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No way to reach this path: remember it, run the activity's runnable
                            // on the UI thread, post the event and return without finishing, so
                            // later paths in the list are not touched while earlier deletions stay
                            // done.
                            activityFileAccess.currentPath = path;
                            activityFileAccess.runOnUiThread(new ActivityRunnable(activityFileAccess, 0));
                            EventBus.getDefault().post("filedel");
                            return;
                        }
                    }
                }
                // Every path was handled, so listeners get the same filedel event and the screen
                // closes.
                EventBus.getDefault().post("filedel");
                activityFileAccess.finish();
                return;
            case 2:
                File file = (File) target;
                Context context = (Context) payload;
                // Nothing happens unless write permission is reported as granted; otherwise the
                // click does nothing.
                if (MediaUtils.requestWritePermission(context)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", file.getName());
                    // Fallback when no extension is found or the extension has no known type; for
                    // example song.mp3 yields mp3 and audio/mpeg, while a name without an
                    // extension yields an empty extension, a null type and this default.
                    String mimeType = "audio/*";
                    try {
                        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                        if (fileExtensionFromUrl != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                        }
                        if (mimeType == null) {
                            mimeType = "audio/*";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    contentValues.put("mime_type", mimeType);
                    // Marks the row as a ringtone so the MediaStore lists it among ringtones.
                    contentValues.put("is_ringtone", Boolean.TRUE);
                    // From API 29 the sound is written as a copy into a new MediaStore row; older
                    // versions point a row at the existing file through its path.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // A null insert result makes openOutputStream fail, which the catch below
                        // turns into the failure toast.
                        Uri insert = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                        try {
                            OutputStream openOutputStream = context.getContentResolver().openOutputStream(insert);
                            try {
                                // The whole file is held in one array, so its size must fit in an
                                // int and in memory.
                                int length = (int) file.length();
                                byte[] bytes = new byte[length];
                                BufferedInputStream bufferedInputStream = null;
                                try {
                                    bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                                    bufferedInputStream.read(bytes, 0, length);
                                    bufferedInputStream.close();
                                    openOutputStream.write(bytes);
                                    openOutputStream.close();
                                    openOutputStream.flush();
                                } catch (IOException e) {
                                    // Copy failed: close the output and leave the ringtone unchanged
                                    if (bufferedInputStream != null) {
                                        bufferedInputStream.close();
                                    }
                                    if (openOutputStream != null) {
                                        openOutputStream.close();
                                    }
                                    // The new row holds no sound, so it goes.
                                    context.getContentResolver().delete(insert, null, null);
                                    Toast.makeText(context, R.string.failed, 0).show();
                                    return;
                                }
                            } catch (Throwable throwable) {
                                if (openOutputStream != null) {
                                    try {
                                        openOutputStream.close();
                                    } catch (Throwable suppressed) {
                                        throwable.addSuppressed(suppressed);
                                    }
                                }
                                throw throwable;
                            }
                            openOutputStream.close();
                        } catch (Exception e) {
                            // Any failure before this point says so and returns without changing
                            // the ringtone.
                            if (insert != null) {
                                context.getContentResolver().delete(insert, null, null);
                            }
                            Toast.makeText(context, R.string.failed, 0).show();
                            return;
                        }
                        // Only reached after a full copy; type 1 is the phone ringtone slot.
                        RingtoneManager.setActualDefaultRingtoneUri(context, 1, insert);
                    } else {
                        // Before API 29 the row refers to the file in place, and any earlier row
                        // for the same path is deleted first so repeated clicks do not leave
                        // duplicates.
                        contentValues.put("_data", file.getAbsolutePath());
                        Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                        context.getContentResolver().delete(contentUriForPath, "_data=?", new String[]{file.getAbsolutePath()});
                        RingtoneManager.setActualDefaultRingtoneUri(context, 1, context.getContentResolver().insert(contentUriForPath, contentValues));
                    }
                    try {
                        // Both branches end here with a toast built from the set_as_ring format
                        // and the file name; a formatting error is only printed.
                        Toast.makeText(context, String.format(Locale.getDefault(), context.getString(R.string.set_as_ring), file.getName()), 0).show();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                // which is the index of the clicked row, so the payload list must be in the same
                // order as the dialog items.
                Object trackItem = ((ArrayList) payload).get(which);
                int trackIndex = ((tracks.AudioTrackInfo) trackItem).trackIndex;
                ActivityVideoPlayback activityVideoPlayback = (ActivityVideoPlayback) target;
                ABVideoView aBVideoView = activityVideoPlayback.videoView;
                if (aBVideoView != null) {
                    // With no player the current track counts as -1, so any chosen index differs
                    // from it.
                    abMediaPlayer player = util.TimeFormatter.unwrapPlayer(aBVideoView.mediaPlayer);
                    if ((player == null ? -1 : player.getSelectedTrack(2)) != trackIndex) {
                        // The player is switched only while in playback state; otherwise the
                        // choice is only saved below.
                        if (aBVideoView.isInPlaybackState()) {
                            IntrfceMediaPlayer mediaPlayer = aBVideoView.mediaPlayer;
                            try {
                                abMediaPlayer selectedPlayer = util.TimeFormatter.unwrapPlayer(mediaPlayer);
                                if (selectedPlayer != null) {
                                    selectedPlayer.selectTrack(trackIndex);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                SharedPreferences sharedPreferences = activityVideoPlayback.videoPrefs;
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Stored per video under the path followed by audio_track, for example
                    // /v/a.mp4audio_track holding 2.
                    edit.putInt(activityVideoPlayback.currentPath + "audio_track", trackIndex);
                    edit.apply();
                }
                try {
                    // Seeks one second past the current position after the switch; a null view
                    // throws here and the exception is only printed, so the dialog still closes.
                    aBVideoView.seekTo(aBVideoView.getCurrentPosition() + 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
                return;
        }
    }

    /**
     * Kind 2 constructor: target is the file and payload the context, the reverse of the
     * activity-first order of the other constructor.
     */
    public DialogClickHandler(Context context, File file) {
        this.kind = 2;
        this.payload = context;
        this.target = file;
    }
}
