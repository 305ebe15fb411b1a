/*
 * Runs the chosen popup action on one audio row. It puts the row's file path into a one-element
 * list and passes that list, the adapter's context and the menu item id to
 * MediaUtils.performAction.
 */
package app.audiolist;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import app.media.helpers.MediaUtils;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final AudioListAdapter adapter;
    public final int position;

    public MenuItemClickListener(AudioListAdapter audioListAdapter, int position) {
        this.adapter = audioListAdapter;
        this.position = position;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        AudioListAdapter audioListAdapter = this.adapter;
        try {
            ArrayList arrayList = new ArrayList();
            // The position indexes the adapter's current, possibly filtered, items. An index that
            // is out of range after the list changes is caught and printed.
            arrayList.add(((AudioItem) audioListAdapter.items.get(this.position)).path);
            MediaUtils.performAction(audioListAdapter.context, arrayList, menuItem.getItemId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false, so the click is not reported as handled.
        return false;
    }
}
