/*
 * Opens a row's overflow popup anchored to the tapped view. It inflates the cut-audio menu and
 * hands the row position to a MenuItemClickListener, which runs the chosen action.
 */
package app.audiolist;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import dormetix.videocutter.audiovideocutter.R;

public final class MoreClickListener implements View.OnClickListener {
    public final AudioListAdapter adapter;
    public final int position;

    public MoreClickListener(AudioListAdapter audioListAdapter, int position) {
        this.adapter = audioListAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AudioListAdapter audioListAdapter = this.adapter;
        // The popup is built from the adapter's context field, which must be set before any row is
        // tapped.
        PopupMenu popupMenu = new PopupMenu(audioListAdapter.context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_cut_audio, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(audioListAdapter, this.position));
        popupMenu.show();
    }
}
