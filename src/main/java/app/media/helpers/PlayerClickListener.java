/*
 * Click handler for the preview player's buttons; action selects what a click does. Action 0
 * closes the screen, and 1 opens the current track in the audio editor. Any value above 2 starts a
 * file operation on the player's file. Track-based actions require trackId of at least 1, which
 * AlbumArtQueryHandler sets once its query returns an _id.
 */
package app.media.helpers;

import android.view.View;

import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;

import java.util.ArrayList;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityPreviewPlayer player;

    public PlayerClickListener(ActivityPreviewPlayer player, int action) {
        this.action = action;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        ActivityPreviewPlayer player = this.player;
        switch (action) {
            case 0:
                player.finish();
                return;
            case 1:
                try {
                    if (player.trackId >= 1) {
                        MediaUtils.editAudioById(player, player.trackId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 2:
                if (player.trackId >= 1) {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(player.filePath);
                    String path = player.filePath;
                }
                return;
            default:
                try {
                    ArrayList paths = new ArrayList();
                    paths.add(this.player.file.getPath());
                    // The file path is first resolved to an audio id. An unmatched path gives an
                    // empty array and a failed query gives null, and startFileOperation then shows
                    // its not-found toast. 112 serves as both the media kind and the operation
                    // type.
                    MediaUtils.startFileOperation(this.player, MediaUtils.getAudioIdsForPaths(this.player, paths, 112), 112);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
