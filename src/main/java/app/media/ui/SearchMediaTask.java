/*
 * Background work for a video search screen, with two modes chosen by taskType. Mode 0 queries the
 * media store for videos, newest added first, and keeps rows whose file still exists, leaving out
 * hidden files unless a preference allows them. After it finishes, a copy of that list goes into
 * the fragment, which is then marked loaded, and any query typed during loading is run. Any other
 * mode filters the fragment's loaded results by a case-insensitive path substring and hands the
 * matches to the fragment's adapter. Both modes check the cancel flag as they go and return null
 * once it is set, which onPostExecute then ignores.
 */
package app.media.ui;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentSearch;

import adapters.ListConsumer;

import app.media.helpers.MediaUtils;

import app.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Task type 0 loads all videos for the search screen; any other type filters the loaded videos by a query.
 */
public final class SearchMediaTask extends BackgroundTask {
    /**
     * 0 loads all videos; any other value filters with the query passed to execute.
     */
    public final int taskType;
    public final FragmentSearch searchFragment;

    public SearchMediaTask(FragmentSearch searchFragment, int taskType) {
        this.taskType = taskType;
        this.searchFragment = searchFragment;
    }

    private final void doNothing() {

    }

    @Override
    public final Object doInBackground(Object[] params) {
        int taskType = this.taskType;
        ArrayList arrayList = null;
        AtomicBoolean cancelled = this.cancelled;
        FragmentSearch searchFragment = this.searchFragment;
        switch (taskType) {
            case 0:
                Context context = searchFragment.getContext();
                // Only the _data column is read below; rows arrive sorted by date added, newest
                // first.
                Cursor cursor = MediaUtils.queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data"}, null, "date_added DESC");
                ArrayList videos = new ArrayList();
                Context applicationContext = context.getApplicationContext();
                // Read from the application's default shared preferences and defaulting to false,
                // so hidden files are left out unless the user enabled them.
                boolean showHidden = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(applicationContext.getString(R.string.pref_show_hidenvid), false);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("_data");
                        do {
                            // Checked before each row so a cancelled load stops promptly; the
                            // cursor is closed before null is returned.
                            if (cancelled.get()) {
                                cursor.close();
                                return arrayList;
                            }
                            String path = cursor.getString(columnIndex);
                            // Rows are skipped when the path is null or empty, or when the file no
                            // longer exists on disk.
                            // A hidden file is skipped too unless the user chose to show hidden videos.
                            if (path != null && path.length() > 0) {
                                File file = new File(path);
                                if (file.exists() && (showHidden || !file.isHidden())) {
                                    videos.add(new MediaWrapper(file.getAbsolutePath()));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                return videos;
            default:
                // execute(query) passes the query as one Object, not as a String[].
                String[] queryArgs = {(String) params[0]};
                ArrayList matches = new ArrayList();
                // Both the query and each path are lower-cased, so matching ignores case. Example:
                // query "Trip" matches "/sdcard/DCIM/trip_01.mp4".
                String lowerQuery = queryArgs[0].toLowerCase();
                ArrayList loadedResults = searchFragment.results;
                // With nothing loaded the task returns an empty list and leaves the fragment's
                // query unchanged.
                if (loadedResults != null && loadedResults.size() > 0) {
                    ArrayList allResults = searchFragment.results;
                    int size = allResults.size();
                    int i = 0;
                    while (i < size) {
                        MediaWrapper mediaWrapper = (MediaWrapper) allResults.get(i);
                        i++;
                        if (!cancelled.get()) {
                            String path = mediaWrapper.path;
                            if (path != null && path.toLowerCase().contains(lowerQuery)) {
                                matches.add(mediaWrapper);
                            }
                        } else {
                            return arrayList;
                        }
                    }
                    // Stored only after a full pass; a cancelled filter returns earlier and keeps
                    // the previous query.
                    searchFragment.query = queryArgs[0].toLowerCase();
                }
                return matches;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.taskType) {
            case 0:
                ArrayList arrayList = (ArrayList) result;
                if (!this.cancelled.get() && arrayList != null) {
                    // The fragment gets a shallow copy, so its results list is a separate object
                    // from the one this task built.
                    ArrayList results = (ArrayList) arrayList.clone();
                    FragmentSearch searchFragment = this.searchFragment;
                    searchFragment.results = results;
                    searchFragment.loaded = true;
                    // Run a query that was typed while the media was still loading
                    if (searchFragment.pending) {
                        // Cleared before runSearch so the stored query runs only once per load.
                        searchFragment.pending = false;
                        String pendingQuery = searchFragment.query;
                        if (pendingQuery != null) {
                            searchFragment.runSearch(pendingQuery);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                ArrayList matches = (ArrayList) result;
                if (!this.cancelled.get() && matches != null) {
                    FragmentSearch searchFragment2 = this.searchFragment;
                    RecyclerView recyclerView = searchFragment2.list;
                    // Skips the update while the RecyclerView is in a layout pass, since changing
                    // adapter data then can make it throw; those matches are dropped, not retried.
                    if ((recyclerView != null) && !recyclerView.isComputingLayout()) {
                        ListConsumer listConsumer = searchFragment2.adapter;
                        if (listConsumer != null) {
                            listConsumer.accept(matches);
                        }
                    }
                    matches.size();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.taskType) {
            case 0:
                // Mode 0 empties the fragment's current results before reloading; the filter mode
                // does nothing here.
                this.searchFragment.results.clear();
                return;
            default:
                return;
        }
    }
}
