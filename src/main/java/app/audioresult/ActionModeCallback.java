/*
 * Drives the contextual action bar for AudioListFragment's multi-select list. It inflates the
 * action menu and runs the tapped action on the adapter's selected items. On exit it clears the
 * fragment's actionMode reference and the adapter's checked set, so the rows redraw unselected.
 */
package app.audioresult;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import dormetix.videocutter.audiovideocutter.R;

import java.util.ArrayList;

import adapters.ListConsumer;
import app.datasource.MediaUtils;
import app.wrappers.MultiCallbackAdapter;

public final class ActionModeCallback implements ActionMode.Callback {
    public final AudioListFragment owner;

    public ActionModeCallback(AudioListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        ArrayList selected = owner.adapter.getSelected();
        // The menu item id picks the action. This runs before finish() because finishing calls
        // onDestroyActionMode, which clears the adapter's checked positions.
        MediaUtils.INSTANCE.runMenuAction(owner.getContext(), selected, item.getItemId(), new MultiCallbackAdapter(mode, 14));
        if (null != mode) {
            mode.finish();
        }
        return true;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_mod_v_list, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Nulling this lets onSaveInstanceState record that no action mode is active.
        owner.actionMode = null;
        ListConsumer adapter = owner.adapter;
        if (null != adapter) {
            int i;
            SparseBooleanArray selectedItems = adapter.checked;
            if (null != selectedItems) {
                // Each key is a checked adapter position. Notifying it before clear() makes that
                // row rebind in its unchecked state; after clear() the keys would be gone.
                for (i = 0; i < selectedItems.size(); i++) {
                    adapter.notifyItemChanged(selectedItems.keyAt(i));
                }
                selectedItems.clear();
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
