/*
 * Receives the result of an asynchronous media-store query for the preview player and copies the
 * track id, album art and title onto the ActivityPreviewPlayer it holds. Only the first row is
 * read. Columns absent from the result give index -1 and are skipped. The cursor is closed before
 * the player's updateInfo runs, and updateInfo runs even for a null or empty cursor.
 */
package app.media.helpers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import app.imageloader.ImageLoader;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;

public final class AlbumArtQueryHandler extends AsyncQueryHandler {
    public final ActivityPreviewPlayer player;

    public AlbumArtQueryHandler(ActivityPreviewPlayer player, ContentResolver contentResolver) {
        super(contentResolver);
        this.player = player;
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        ActivityPreviewPlayer player = this.player;
        if (cursor != null && cursor.moveToFirst()) {
            int titleIndex = cursor.getColumnIndex("title");
            int artistIndex = cursor.getColumnIndex("artist");
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("_display_name");
            int albumIdIndex = cursor.getColumnIndex("album_id");
            // Album art is attempted only when an _id column exists. The art URI is the album-art
            // base followed by the album id, e.g. album 42 gives .../albumart/42. Any failure here
            // is caught, so the title steps below still run.
            if (idIndex >= 0) {
                player.trackId = cursor.getLong(idIndex);
                try {
                    ImageLoader loader = ImageLoader.getInstance();
                    long albumId = cursor.getLong(albumIdIndex);
                    StringBuilder url = new StringBuilder("content://media/external/audio/albumart/").append(albumId + "");
                    loader.displayImage(player.albumArt, url.toString());
                    player.albumArt.setVisibility(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The title column is preferred. The display name is the fallback only when no title
            // column is present.
            if (titleIndex >= 0) {
                String title = cursor.getString(titleIndex);
                player.titleView.setText(title);
                if (artistIndex >= 0) {
                    cursor.getString(artistIndex);
                }
            } else if (nameIndex >= 0) {
                player.titleView.setText(cursor.getString(nameIndex));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        player.updateInfo();
    }
}
