/*
 * Drives the contextual action bar for the video folder list. It inflates the folder menu, turns
 * the adapter's selected positions into folder paths and hands them, with the tapped menu item id,
 * to MediaUtils. When the mode ends it clears the selection. It shares the fragment's adapter, the
 * adapter's selected SparseBooleanArray and the fragment's actionMode field, which it sets back to
 * null on exit.
 */
package app.media.ui;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder;

import app.datasource.MediaUtils;
import adapters.FolderAdapter;
import models.MediaItem;
import app.wrappers.MultiCallbackAdapter;

import java.util.ArrayList;

public final class FolderActionModeCallback implements ActionMode.Callback {
    public final FragmentAllFolder folder;

    public FolderActionModeCallback(FragmentAllFolder folder) {
        this.folder = folder;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        FragmentAllFolder folder = this.folder;
        FolderAdapter adapter = folder.adapter;
        SparseBooleanArray selected = adapter.selected;
        String[] resolvedSelection = null;

        // A stale position or a null source is caught here. resolvedSelection then stays null or
        // keeps null slots, so the action below is skipped.
        try {
            if (adapter.items != null && selected != null) {
                // One slot per selected key, filled in ascending key order, so selected positions
                // {2, 5} give two folder paths.
                resolvedSelection = new String[selected.size()];

                for (int i = 0; i < selected.size(); i++) {
                    int key = selected.keyAt(i);
                    resolvedSelection[i] = ((MediaItem) adapter.items.get(key)).folder.getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // True still reports the click as handled, though no action runs.
            return true;
        }

        // The paths, possibly null, go to listMediaFiles with the fixed value 4. The returned list
        // and the menu item id then pick and run the action.
        ArrayList selectedMedia = MediaUtils.listMediaFiles(null,
                folder.getContext(), resolvedSelection, 4);
        MediaUtils.runMenuAction(folder.getContext(), selectedMedia, item.getItemId(),
                new MultiCallbackAdapter(this, 3));
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mod_video_folder, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        FragmentAllFolder folder = this.folder;
        // Cleared first, so the fragment and its back key listener see no active mode from here
        // on.
        folder.actionMode = null;
        FolderAdapter adapter = folder.adapter;

        if (adapter != null) {
            SparseBooleanArray selected = adapter.selected;
            if (selected != null) {
                for (int i = 0; i < selected.size(); i++) {
                    // Each selected row is redrawn before the selection is cleared. Clearing first
                    // would leave no keys to redraw.
                    adapter.notifyItemChanged(selected.keyAt(i));
                }
                selected.clear();
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }
}
