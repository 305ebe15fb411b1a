package dormetix.videocutter.audiovideocutter.video.sakalam;

import models.MediaItem;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<MediaItem> that Gson needs to parse the cached list.
 */
class VideoListTypeToken extends w1.a_2<ArrayList<MediaItem>> {
    public VideoListTypeToken() {}
}
