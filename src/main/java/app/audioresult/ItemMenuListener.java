/*
 * Opens the popup menu for one FileListAdapter row, anchored to the tapped overflow icon. Menu
 * clicks go to PopupMenuListener together with the row position captured at bind time.
 */
package app.audioresult;

import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import dormetix.videocutter.audiovideocutter.R;

public final class ItemMenuListener implements View.OnClickListener{
    public final FileListAdapter adapter;
    public final int position;

    public ItemMenuListener(FileListAdapter adapter, int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's context builds the popup, and the tapped view serves as its anchor.
        PopupMenu popup=new PopupMenu(adapter.context, view);
        MenuInflater inflater=popup.getMenuInflater();
        inflater.inflate(R.menu.menu_result_ex_audio, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuListener(this));
        popup.show();
    }
}
