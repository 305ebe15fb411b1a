/*
 * Gives Gson the full generic type ArrayList<MediaItem>, so cached JSON decodes into MediaItem
 * elements.
 */
package dormetix.videocutter.audiovideocutter.video.sakalam;

import com.google.gson.reflect.TypeToken;

import models.MediaItem;

import java.util.ArrayList;

class VideoListTypeToken extends TypeToken<ArrayList<MediaItem>> {
    public VideoListTypeToken() {}
}
