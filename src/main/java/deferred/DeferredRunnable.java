package deferred;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.media.ui.MediaLoadTask;
import app.thumbnail.CoverLoadTask;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;
import dormetix.videocutter.audiovideocutter.video.widget.PrepareMediaRunnable;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder;

import java.util.ArrayList;

/**
 * A continuation posted to the main thread; kind selects what target and value are:
 * 1 = PrepareMediaRunnable + its player with the source set: prepare it if the load is current;
 * 2 = PrepareMediaRunnable + the Throwable that ended the load: the view goes to the error state;
 * 4 = MediaLoadTask (kind 0) + its quick folder list: handed to FragmentAllFolder.setFolders;
 * 6 = TaskRunnable (kind 3) + the decoded cover Bitmap: shown if the ImageView still wants it;
 * 7 = MediaMetadataRetriever + FFmpegMeta of ThumbnailExtractor (either may be null): both released.
 */
public final class DeferredRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;
    public final boolean flag;

    public DeferredRunnable(Object target, Object value, int kind, boolean flag) {
        this.target = target;
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                PrepareMediaRunnable load = (PrepareMediaRunnable) target;
                ABVideoView view = load.view;
                // A load replaced or released meanwhile no longer owns the view's token.
                if (view.loadToken == load.loadToken) {
                    view.preparing = false;
                    view.playerState = 1;
                    ((IntrfceMediaPlayer) value).prepareAsync();
                }
                return;
            }
            case 2: {
                PrepareMediaRunnable load = (PrepareMediaRunnable) target;
                ABVideoView view = load.view;
                if (view.loadToken == load.loadToken) {
                    view.preparing = false;
                    view.playerState = -1;
                    view.targetState = -1;
                }
                return;
            }
            case 6: {
                CoverLoadTask task = (CoverLoadTask) ((TaskRunnable) target).target;
                task.holder.pending.remove(task.tag);
                ImageView imageView = (ImageView) task.imageRef.get();
                if (imageView != null && value != null && task.tag.equals(imageView.getTag(R.id.img_cover))) {
                    imageView.setImageBitmap((Bitmap) value);
                }
                return;
            }
            case 4: {
                // The quick folder pass of MediaLoadTask kind 0, shown before the full scan ends.
                FragmentAllFolder folder = (FragmentAllFolder) ((MediaLoadTask) target).target;
                folder.setFolders((ArrayList) value);
                return;
            }
            case 7: {
                try {
                    if (target != null) ((android.media.MediaMetadataRetriever) target).release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (value != null) ((com.admob.ads.cmd.FFmpegMeta) value).release();
                return;
            }
            default:
        }
    }
}
