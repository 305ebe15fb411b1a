/*
 * Decides whether a back key press is consumed, based on kind: 0 treats host as FragmentAllFolder,
 * 1 as FragmentVideoDetails, and any other value as AudioListFragment.
 */
package app.media.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails;

import app.audiolist.BusFragment;
import app.audioresult.AudioListFragment;

public final class BackKeyListener implements View.OnKeyListener {
    public final int kind;
    public final BusFragment host;

    public BackKeyListener(BusFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Only the down event is consumed,
        // and only while the fragment's action mode is non-null. Kind 0 returns false on every
        // path.
        switch (this.kind) {
            case 0:
                if (event.getAction() == 0 && keyCode == 4) {
                    ActionMode actionMode = ((FragmentAllFolder) this.host).actionMode;
                }
                return false;
            case 1:
                return keyCode == 4 && event.getAction() == 0 && ((FragmentVideoDetails) this.host).actionMode != null;
            default:
                return keyCode == 4 && event.getAction() == 0 && ((AudioListFragment) this.host).actionMode != null;
        }
    }
}
