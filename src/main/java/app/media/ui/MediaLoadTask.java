/*
 * Runs one of several loads, chosen by taskType, against a target whose class depends on that
 * type, and applies the result to the target's views. onPreExecute shows a progress bar for types
 * 0 and 7. doInBackground scans video folders, the output directory, file paths or the MediaStore
 * audio table. onPostExecute pushes the result into the target's adapter and sets its loaded flag.
 * Each post step checks the inherited cancelled flag, and a cancelled task leaves the target's
 * data untouched, though progress bars are still hidden. Type 1 and other unlisted values fall to
 * a branch that releases a video player and has no post step.
 */
package app.media.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.cutter.ActivityTrimmed;
import dormetix.videocutter.audiovideocutter.sakalam.AudtioCutterFrag;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder;

import com.admob.ads.media.player.abMediaPlayer;

import config.AdConfig;
import app.audiolist.AudioItem;
import app.audioresult.AudioListFragment;
import app.audioresult.AudioResultSheet;
import app.audioresult.FileResultSheet;
import app.audioresult.SimpleListFragment;
import deferred.DeferredRunnable;
import app.datasource.MediaUtils;
import app.files.FileUtils;
import app.filelist.FileAdapter;
import app.storage.AppDirs;
import app.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaLoadTask extends BackgroundTask {
    /**
     * Picks the branch in all three callbacks, so one instance does only one kind of work.
     */
    public final int taskType;
    /**
     * Must be the class its branch casts to: FragmentAllFolder for 0, ActivityTrimmed for 2,
     * AudioResultSheet for 3, AudioListFragment for 4, FileResultSheet for 5, SimpleListFragment
     * for 6, AudtioCutterFrag for 7, and ActivityVideoPlayback otherwise.
     */
    public final Object target;

    public MediaLoadTask(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Returns the loaded data as a plain Object that onPostExecute casts back by type. Most
     * failures inside a branch are caught, printed and turned into a null result.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.taskType) {
            case 0: {
                FragmentAllFolder folder = (FragmentAllFolder) this.target;
                try {
                    // The quick bucket listing runs only while the fragment has no cache and the
                    // preference flag still reads true (true is also the default when the key is
                    // absent). Afterwards the flag is written false, so later runs go straight to
                    // the full scan.
                    if (!folder.hasCache && folder.prefs.getBoolean("ldfrmedistrv2", true)) {
                        try {
                            ArrayList cache = MediaUtils.listVideoBuckets(folder.getContext(), this);
                            if (!this.cancelled.get()) {
                                FragmentAllFolder.saveFolders(folder, cache);
                            }
                            // Posts the quick list to the UI at once, so folders can appear before
                            // the slower findVideoFolders scan below finishes.
                            folder.getActivity().runOnUiThread(new DeferredRunnable(this, cache, 4, false));
                            folder.hasCache = true;
                            // An exception before this point leaves hasCache false and the flag
                            // true, so the quick pass is tried again on the next run.
                            folder.prefs.edit().putBoolean("ldfrmedistrv2", false).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // The full scan runs every time. Its list replaces the quick one in
                    // onPostExecute. It is saved only when not cancelled, but it is returned
                    // either way.
                    ArrayList finalFolders = MediaUtils.findVideoFolders(folder.getContext(), this);
                    if (!this.cancelled.get()) {
                        FragmentAllFolder.saveFolders(folder, finalFolders);
                    }
                    return finalFolders;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            case 2: {
                if (!this.cancelled.get()) {
                    ActivityTrimmed activity = (ActivityTrimmed) this.target;
                    try {
                        File outputDir = AppDirs.getOutputDir();
                        File[] files = outputDir.listFiles();
                        // Null from listFiles and an empty directory both give a null result,
                        // which makes onPostExecute hide the list.
                        if (files != null && files.length != 0) {
                            ArrayList<File> audioFiles = new ArrayList();

                            for (File file : files) {
                                file.toString();
                                if (file.canRead() && !file.isDirectory()) {
                                    String fileName = file.getName();
                                    // Names are lowercased before the suffix test, so Song.MP3
                                    // matches .mp3. The break adds each file at most once.
                                    String[] extensions = new String[]{".mp3", ".ogg", ".wav", ".aac", ".amr", ".m4a"};
                                    try {
                                        fileName = fileName.toLowerCase(Locale.getDefault());

                                        for (String extension : extensions) {
                                            if (fileName.endsWith(extension)) {
                                                audioFiles.add(file);
                                                break;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // The filtered array is kept on the activity as well as returned. It
                            // can be empty even when the directory held files, and an empty array
                            // still gets an adapter.
                            activity.files = (File[]) audioFiles.toArray(new File[audioFiles.size()]);
                            return activity.files;
                        } else {
                            return null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            case 3: {
                if (!this.cancelled.get()) {
                    try {
                        AudioResultSheet resultSheet = (AudioResultSheet) this.target;
                        // Lists the paths under the sheet's path field. onPostExecute puts them
                        // into the sheet's adapter.
                        return FileUtils.listFilePaths(resultSheet.path);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            case 4: {
                // Only the first element of params is read. An empty array makes paths[0] throw,
                // which the catch below turns into null.
                String[] paths = (String[]) params;
                if (!this.cancelled.get()) {
                    try {
                        AudioListFragment audioListFrag = (AudioListFragment) this.target;
                        String[] dirs = new String[]{paths[0]};
                        // The single directory is wrapped in an array because listMediaInDirs
                        // takes several directories.
                        return MediaUtils.listMediaInDirs(this, audioListFrag.getContext(), dirs);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            case 5: {
                String[] paths = (String[]) params;
                if (!this.cancelled.get()) {
                    try {
                        FileResultSheet fileResultSheet = (FileResultSheet) this.target;
                        Context ctx = fileResultSheet.getContext();
                        String[] dirs = new String[]{paths[0]};
                        // The same single-directory pattern as type 4, but through
                        // listMediaFilesSorted with the fixed arguments 6 and 109.
                        return MediaUtils.listMediaFilesSorted(this, ctx, dirs, 6, 109);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            case 6: {
                if (!this.cancelled.get()) {
                    try {
                        SimpleListFragment frag = (SimpleListFragment) this.target;
                        return FileUtils.listFilePaths(frag.path);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            case 7: {
                AudtioCutterFrag frag = (AudtioCutterFrag) this.target;
                Context ctx = frag.getContext();
                ArrayList<AudioItem> audioItems = new ArrayList();
                // Queries the external audio table, sorted by the title column.
                String[] projection = new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"};
                ContentResolver resolver = ctx.getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Cursor cursor = resolver.query(uri, projection, null, null, "title");

                // A null cursor skips the loop, so sortAndSave and onPostExecute get an empty list
                // rather than null.
                if (cursor != null) {
                    // A query with no rows also ends with an empty list, after the cursor is
                    // closed.
                    if (cursor.moveToFirst()) {
                        // Column indexes are looked up once, before the loop, and reused for every
                        // row.
                        int idCol = cursor.getColumnIndex("_id");
                        int artistCol = cursor.getColumnIndex("artist");
                        int titleCol = cursor.getColumnIndex("title");
                        int dataCol = cursor.getColumnIndex("_data");
                        int displayCol = cursor.getColumnIndex("_display_name");
                        int durationCol = cursor.getColumnIndex("duration");

                        while (true) {
                            // A cancelled scan delivers no list at all
                            if (this.cancelled.get()) {
                                cursor.close();
                                // Unlike the normal path, sortAndSave gets null here, and
                                // onPostExecute gets a null result.
                                frag.sortAndSave(null);
                                return null;
                            }

                            // A row whose columns can't be read is skipped, so the cursor is
                            // still closed and the list still sent.
                            try {
                                long id = cursor.getLong(idCol);
                                String artist = cursor.getString(artistCol);
                                String title = cursor.getString(titleCol);
                                String path = cursor.getString(dataCol);
                                long duration = cursor.getLong(durationCol);
                                // A null path is replaced so that new File does not throw. Rows
                                // whose file is not on disk are left out of the list.
                                File mediaFile = new File(path == null ? "" : path);
                                if (mediaFile.exists()) {
                                    long sizeInBytes = mediaFile.length();
                                    // Size is kept in whole kilobytes, truncated. For example,
                                    // 1,500,000 bytes / 1024 = 1464.
                                    long sizeInKB = sizeInBytes / 1024L;
                                    AudioItem audioItem = new AudioItem();
                                    audioItem.subtitle = artist;
                                    audioItem.path = path;
                                    audioItem.title = title;
                                    audioItem.duration = duration;
                                    audioItem.size = sizeInKB;
                                    audioItems.add(audioItem);
                                }
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }

                            // moveToNext returns false after the last row and ends the loop. The
                            // cancel check runs before every row, including the first.
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }

                    cursor.close();
                }

                // Runs inside doInBackground with the finished list. onPostExecute later installs
                // the same list in the adapter.
                frag.sortAndSave(audioItems);
                return audioItems;
            }
            default: {
                // Type 1 and any unlisted value release the playback view's player instead of
                // loading anything. This branch always returns null.
                ActivityVideoPlayback activity = (ActivityVideoPlayback) this.target;
                try {
                    try {
                        if (activity.videoView != null) {
                            MyApplication app = MyApplication.instance;
                            ABVideoView videoView = activity.videoView;
                            if (videoView.mediaPlayer != null) {
                                videoView.releasePlayer(true);
                            }
                            activity.videoView.releasePlayer(true);
                            abMediaPlayer.native_profileEnd();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        }
    }

    /**
     * Receives doInBackground's return value, which may be null for any type. Most cases pass it
     * on unchanged.
     */
    @Override
    public void onPostExecute(Object result) {
        switch (this.taskType) {
            case 0: {
                ArrayList folders = (ArrayList) result;
                FragmentAllFolder folder = (FragmentAllFolder) this.target;
                View progressBar = folder.progressBar;
                if (progressBar != null) {
                    // 8 is View.GONE. The bar is hidden even for a cancelled task, so it does not
                    // stay on screen.
                    progressBar.setVisibility(8);
                }

                if (!this.cancelled.get()) {
                    // Gets the full scan's list, or null if that scan threw.
                    folder.setFolders(folders);
                }
                break;
            }
            case 2: {
                ActivityTrimmed activity = (ActivityTrimmed) this.target;
                if (!this.cancelled.get()) {
                    if (result == null) {
                        // 4 is View.INVISIBLE. The list keeps its space but shows nothing when the
                        // directory was empty, unlistable or failed to read.
                        activity.list.setVisibility(4);
                    } else {
                        FileAdapter adapter = new FileAdapter(activity, (File[]) result);
                        activity.list.setAdapter(adapter);
                    }
                }
                break;
            }
            case 3: {
                ArrayList files = (ArrayList) result;
                AudioResultSheet resultSheet = (AudioResultSheet) this.target;
                if (!this.cancelled.get()) {
                    // The adapter's list is replaced, possibly with null, and the whole list is
                    // redrawn. loaded marks the sheet as filled.
                    resultSheet.adapter.files = files;
                    resultSheet.adapter.notifyDataSetChanged();
                    resultSheet.loaded = true;
                }
                break;
            }
            case 4: {
                ArrayList entries = (ArrayList) result;
                AudioListFragment audioListFrag = (AudioListFragment) this.target;
                if (!this.cancelled.get()) {
                    if (audioListFrag.refresher != null) {
                        // The refresh indicator is stopped before the adapter update, so it stops
                        // even if that update throws.
                        audioListFrag.refresher.setRefreshing(false);
                    }

                    try {
                        // The adapter is fed only when both recycler and adapter exist. loaded is
                        // set true either way, even after a caught exception.
                        if (audioListFrag.recycler != null && audioListFrag.adapter != null) {
                            audioListFrag.adapter.accept(entries);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    audioListFrag.loaded = true;
                }
                break;
            }
            case 5: {
                ArrayList fileEntries = (ArrayList) result;
                FileResultSheet fileResultSheet = (FileResultSheet) this.target;
                if (!this.cancelled.get()) {
                    try {
                        if (fileResultSheet.recycler != null && fileResultSheet.adapter != null) {
                            // Same guard as type 4, without a refresh indicator to stop.
                            fileResultSheet.adapter.accept(fileEntries);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    fileResultSheet.loaded = true;
                }
                break;
            }
            case 6: {
                ArrayList simpleFiles = (ArrayList) result;
                SimpleListFragment simpleListFrag = (SimpleListFragment) this.target;
                if (!this.cancelled.get()) {
                    if (simpleListFrag.refresher != null) {
                        simpleListFrag.refresher.setRefreshing(false);
                    }

                    // The list, possibly null, replaces the adapter's files directly, followed by
                    // a full redraw.
                    simpleListFrag.adapter.files = simpleFiles;
                    simpleListFrag.adapter.notifyDataSetChanged();
                    simpleListFrag.loaded = true;
                }
                break;
            }
            case 7: {
                ArrayList audioItems = (ArrayList) result;
                AudtioCutterFrag frag = (AudtioCutterFrag) this.target;
                // The bar is hidden before the cancel check, like type 0.
                View progressBar = frag.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }

                if (!this.cancelled.get()) {
                    // The adapter is filled only while the host activity exists and is not
                    // finishing. loaded and the warning still update otherwise.
                    if (frag.getActivity() != null && !frag.getActivity().isFinishing()) {
                        // allItems and items are set to the same list object.
                        frag.adapter.allItems = audioItems;
                        frag.adapter.items = audioItems;
                        frag.adapter.notifyDataSetChanged();
                    }

                    frag.loaded = true;
                    // 0 is View.VISIBLE. The warning shows for a null or empty result, such as a
                    // query whose rows all point to missing files.
                    if (audioItems != null && audioItems.size() >= 1) {
                        frag.txtWarn.setVisibility(8);
                    } else {
                        frag.txtWarn.setVisibility(0);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only types 0 and 7 do anything here. Each shows a bar that the matching onPostExecute case
     * hides.
     */
    @Override
    public void onPreExecute() {
        switch (this.taskType) {
            case 0: {
                FragmentAllFolder folder = (FragmentAllFolder) this.target;
                View progressBar = folder.progressBar;
                // needScan is consumed here. The bar shows only on the first run after the flag
                // was set, and resetting it lets later runs reload without the bar.
                if (progressBar != null && folder.needScan) {
                    folder.needScan = false;
                    progressBar.setVisibility(0);
                }
                break;
            }
            case 7: {
                AudtioCutterFrag frag = (AudtioCutterFrag) this.target;
                View progressBar = frag.progressBar;
                // Type 7 shows the bar on every run that has one.
                if (progressBar != null) {
                    progressBar.setVisibility(0);
                }
                break;
            }
        }
    }
}
