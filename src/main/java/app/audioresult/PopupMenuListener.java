/*
 * Runs a popup menu action on the single file of the row that opened the menu.
 */
package app.audioresult;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import app.media.helpers.MediaUtils;

public final class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ItemMenuListener owner;

    public PopupMenuListener(ItemMenuListener owner) {
        this.owner=owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The action call takes a list, so the one path is wrapped, as in ["/out/clip.mp3"]. The
        // menu item id selects the action, and returning true marks the click as handled.
        ArrayList<String> selected = new ArrayList<>();
        FileListAdapter adapter = owner.adapter;
        selected.add((String) adapter.files.get(owner.position));
        MediaUtils.performAction(adapter.context, selected, item.getItemId());
        return true;
    }
}
