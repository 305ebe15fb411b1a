package app.media.helpers;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import app.imageloader.ImageLoader;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;

/**
 * Receives the asynchronous MediaStore result for the previewed file and fills in the player's
 * track id, album art and title.
 */
public final class AlbumArtQueryHandler extends AsyncQueryHandler {
    public final ActivityPreviewPlayer player;

    public AlbumArtQueryHandler(ActivityPreviewPlayer player, ContentResolver contentResolver) {
        super(contentResolver);
        this.player = player;
    }

    @Override
    public final void onQueryComplete(int i, Object obj, Cursor cursor) {
        ActivityPreviewPlayer player = this.player;
        // Only the first row is used.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("title");
            int columnIndex2 = cursor.getColumnIndex("artist");
            int columnIndex3 = cursor.getColumnIndex("_id");
            int columnIndex4 = cursor.getColumnIndex("_display_name");
            int columnIndex5 = cursor.getColumnIndex("album_id");
            // trackId is set only when the _id column is present. The other buttons treat a value
            // below 1 as "not found".
            if (columnIndex3 >= 0) {
                player.trackId = cursor.getLong(columnIndex3);
                // A failure while loading the art is caught here, after trackId has already been
                // stored, so the id survives even if the art does not.
                try {
                    ImageLoader loader = ImageLoader.getInstance();
                    long albumId = cursor.getLong(columnIndex5);
                    StringBuilder url = new StringBuilder("content://media/external/audio/albumart/").append(albumId + "");
                    loader.displayImage(player.albumArt, url.toString());
                    player.albumArt.setVisibility(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (columnIndex >= 0) {
                String string = cursor.getString(columnIndex);
                player.titleView.setText(string);
                if (columnIndex2 >= 0) {
                    cursor.getString(columnIndex2);
                }
            } else if (columnIndex4 >= 0) {
                player.titleView.setText(cursor.getString(columnIndex4));
            }
        }
        // The cursor is closed and updateInfo still runs when the query returned null or no rows.
        if (cursor != null) {
            cursor.close();
        }
        int requestCode = ActivityPreviewPlayer.REQUEST_CODE;
        player.updateInfo();
    }
}
