/*
 * Drives the contextual action bar used to select videos on the details screen. Creation inflates
 * its menu. A tapped item runs the matching action on the adapter's selected videos and then
 * closes the mode. Closing clears the fragment's action mode reference and the adapter's checked
 * positions, redrawing each one so its highlight goes away.
 */
package app.media.ui;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails;

import adapters.ListConsumer;

import app.datasource.MediaUtils;

import app.dispatch.CallbackDispatcher;

public final class VideoActionModeCallback implements ActionMode.Callback {
    public final FragmentVideoDetails detailsFragment;

    public VideoActionModeCallback(FragmentVideoDetails detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        FragmentVideoDetails detailsFragment = this.detailsFragment;
        // The action mode is passed along inside a CallbackDispatcher, and it is finished right
        // after the call whatever the action did.
        MediaUtils.runMenuAction(detailsFragment.getContext(), detailsFragment.adapter.getSelected(), menuItem.getItemId(), new CallbackDispatcher(actionMode, 5));
        if (actionMode != null) {
            actionMode.finish();
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.action_mod_v_list, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        FragmentVideoDetails detailsFragment = this.detailsFragment;
        detailsFragment.actionMode = null;
        ListConsumer listConsumer = detailsFragment.adapter;
        if (listConsumer != null) {
            SparseBooleanArray sparseBooleanArray = listConsumer.checked;
            if (sparseBooleanArray != null) {
                // Each checked position is redrawn before the array is cleared; clearing first
                // would leave no keys to redraw.
                for (int i = 0; i < sparseBooleanArray.size(); i++) {
                    listConsumer.notifyItemChanged(sparseBooleanArray.keyAt(i));
                }
                sparseBooleanArray.clear();
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu needs no update after creation.
        return false;
    }
}
