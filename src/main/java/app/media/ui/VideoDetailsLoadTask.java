/*
 * Loads the videos of one folder for the details screen in two passes. The first pass queries by
 * folder and posts its results to the main thread at once. The second lists the folder's media
 * files and is returned only when its count differs from the first pass. notifyOnLoad records
 * whether onPostExecute should give the returned list to the adapter. onPostExecute then hides the
 * progress bar, marks the fragment loaded and resets the flag.
 */
package app.media.ui;

import android.content.Context;
import android.view.View;

import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails;

import app.datasource.MediaUtils;

import app.task.BackgroundTask;

import app.task.BackgroundTaskRunnable;

import app.task.TaskExecutors;

import java.util.ArrayList;

public final class VideoDetailsLoadTask extends BackgroundTask {
    public final FragmentVideoDetails detailsFragment;
    /**
     * Set false when the second pass finds the same count or fails, so onPostExecute keeps the
     * first results on screen.
     */
    public boolean notifyOnLoad = true;

    public VideoDetailsLoadTask(FragmentVideoDetails fragment) {
        detailsFragment = fragment;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String[] folderArgs = new String[1];
        // execute(folder) passes the folder as one Object, not as a String[].
        String[] folders = {(String) params[0]};
        // Stays 0 when the first pass fails or returns null, so any non-empty second listing is
        // then shown.
        int previousMatches = 0;
        try {
            Context context = detailsFragment.getContext();
            folderArgs[0] = folders[0];
            ArrayList previousMatchList = MediaUtils.queryVideosInFolders(this, context, folderArgs);
            if (previousMatchList != null) {
                previousMatches = previousMatchList.size();
                ArrayList[] refs = {previousMatchList};
                // Show the first results on the main thread right away
                if (!cancelled.get()) {
                    TaskExecutors.INSTANCE.mainHandler.post(new BackgroundTaskRunnable(13, this, refs));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList result = null;
        if (!cancelled.get()) {
            try {
                ArrayList files = MediaUtils.listMediaFiles(this, detailsFragment.getContext(), new String[]{folders[0]}, 5);
                // Same count as already shown: skip the second update
                // A failed listing (null) also keeps what is shown
                if (files == null || previousMatches == files.size()) {
                    notifyOnLoad = false;
                } else {
                    result = files;
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyOnLoad = false;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        ArrayList list = (ArrayList) result;
        // A cancelled task leaves the progress bar and the loaded flag as they were.
        if (cancelled.get()) {
            return;
        }
        View view = detailsFragment.progressBar;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (notifyOnLoad) {
            try {
                if (detailsFragment.list != null && detailsFragment.adapter != null) {
                    detailsFragment.adapter.accept(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset so the next run shows its result unless its own second pass clears the flag again.
        notifyOnLoad = true;
        detailsFragment.loaded = true;
    }

    @Override
    public final void onPreExecute() {
        notifyOnLoad = true;
        detailsFragment.progressBar.setVisibility(View.VISIBLE);
    }
}
