/*
 * Handles a long press on a list row. It finds the fragment hosting the pressed view and starts
 * that fragment's support action mode if none is open yet. It then marks the captured position
 * true in the adapter's checked array and rebinds that row so it is drawn activated. The
 * fragment's type decides the adapter's assumed type: FragmentAllFolder goes with FolderAdapter,
 * while FragmentVideoDetails and AudioListFragment go with ListConsumer.
 */
package adapters;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audioresult.AudioListFragment;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails;

/**
 * A long press on a row: starts the action mode of the screen that shows the list (if it has
 * none open yet) and checks the row.
 */
public final class SelectionStarter implements View.OnLongClickListener {
    public final RecyclerView.Adapter adapter;
    public final int position;

    public SelectionStarter(RecyclerView.Adapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        Fragment fragment;
        try {
            // findFragment throws IllegalStateException when the view is not inside a fragment.
            // Returning false then leaves the long press unconsumed.
            fragment = FragmentManager.findFragment(view);
        } catch (IllegalStateException e) {
            return false;
        }
        // startSupportActionMode exists only on AppCompatActivity, so any other host declines the
        // press.
        if (!(fragment.getActivity() instanceof AppCompatActivity)) return false;
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        SparseBooleanArray checked;
        if (fragment instanceof FragmentAllFolder) {
            FragmentAllFolder folders = (FragmentAllFolder) fragment;
            // An action mode that is already open is kept, so a second long press only adds its
            // row to the selection.
            if (folders.actionMode == null)
                folders.actionMode = activity.startSupportActionMode(folders.actionCallback);
            checked = ((FolderAdapter) adapter).selected;
        } else if (fragment instanceof FragmentVideoDetails) {
            FragmentVideoDetails videos = (FragmentVideoDetails) fragment;
            if (videos.actionMode == null)
                videos.actionMode = activity.startSupportActionMode(videos.actionCallback);
            checked = ((ListConsumer) adapter).checked;
        } else if (fragment instanceof AudioListFragment) {
            AudioListFragment files = (AudioListFragment) fragment;
            if (files.actionMode == null)
                files.actionMode = activity.startSupportActionMode(files.callback);
            checked = ((ListConsumer) adapter).checked;
        } else {
            return false;
        }
        // The row is checked before it is rebound, so onBindViewHolder reads true and sets it
        // activated.
        checked.put(position, true);
        adapter.notifyItemChanged(position);
        return true;
    }
}
