/*
 * Bundles small deferred jobs into one Runnable dispatched on kind. The jobs release a player, end
 * a rejected load, scroll path strips to their right end, load a video thumbnail, repeat a button
 * action, close the file-access screen and show playlists. Which thread runs a job depends on
 * where the runnable is posted. Kind 3 checks Thread.interrupted around its load, and kind 4
 * reposts itself on its button while the button stays pressed.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;
import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton;

import app.thumbnail.CoverLoadTask;
import app.thumbnail.ThumbnailCache;
import org.greenrobot.eventbus.EventBus;
import dormetix.dialogs.ContextHolder;
import deferred.DeferredRunnable;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;

import java.io.File;

/**
 * Runs one of several small tasks chosen by kind, each casting target to a different type, so kind
 * and target must be paired correctly or run() throws ClassCastException. Any kind above 10 does
 * nothing.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * Used by PrepareMediaRunnable for kind 1; the exception argument is not stored.
     */
    public TaskRunnable(Runnable target, Exception ex, int taskKind) {
        kind = taskKind;
        this.target = target;
    }

    public TaskRunnable(Object owner, int taskKind) {
        kind = taskKind;
        target = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IntrfceMediaPlayer intrfceMediaPlayer = (IntrfceMediaPlayer) this.target;
                try {
                    // reset is called before release; an exception from either is swallowed.
                    intrfceMediaPlayer.reset();
                    intrfceMediaPlayer.release();
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            case 1:
                PrepareMediaRunnable prepareMediaRunnable = (PrepareMediaRunnable) this.target;
                ABVideoView vplayer = prepareMediaRunnable.view;
                // Same token check as ErrorCompletionRunnable, but no completion listener is
                // called.
                if (vplayer.loadToken == prepareMediaRunnable.loadToken) {
                    vplayer.preparing = false;
                    String.valueOf(prepareMediaRunnable.uri);
                    vplayer.playerState = -1;
                    vplayer.targetState = -1;
                    return;
                }
                return;
            case 2:
                FolderPath videoFolders = (FolderPath) this.target;
                // Scrolls to the right end, so the last path segment shows.
                videoFolders.scrollView.fullScroll(View.FOCUS_RIGHT);
                return;
            case 3:
                CoverLoadTask coverLoadTask = (CoverLoadTask) this.target;
                String tag = coverLoadTask.tag;
                ThumbnailCache thumbnailCache = coverLoadTask.holder;
                try {
                    // Interruption is checked before and after the load. Every exit except the
                    // successful post removes tag from pending.
                    if (Thread.interrupted()) {
                        thumbnailCache.pending.remove(tag);
                        return;
                    }
                    View view = (ImageView) coverLoadTask.imageRef.get();
                    // Loads only while the ImageView is still referenced and still tagged with
                    // this tag under img_cover, so a view re-tagged for another item gets nothing.
                    if (view != null && tag.equals(view.getTag(R.id.img_cover))) {
                        Context context = (Context) coverLoadTask.fallbackRef.get();
                        if (context == null) {
                            thumbnailCache.pending.remove(tag);
                            return;
                        }
                        Bitmap loadVideoThumbnail = ThumbnailCache.loadVideoThumbnail(thumbnailCache, context, tag, coverLoadTask.fileTag);
                        if (Thread.interrupted()) {
                            // A bitmap loaded before an interrupt is recycled here, because it
                            // will not be posted.
                            if (loadVideoThumbnail != null && !loadVideoThumbnail.isRecycled()) {
                                loadVideoThumbnail.recycle();
                            }
                            thumbnailCache.pending.remove(tag);
                            return;
                        }
                        // The bitmap goes to the cache's main handler through DeferredRunnable
                        // kind 6; pending is not cleared on this path.
                        thumbnailCache.mainHandler.post(new DeferredRunnable(this, loadVideoThumbnail, 6, false));
                        return;
                    }
                    thumbnailCache.pending.remove(tag);
                    return;
                } catch (Exception e2) {
                    thumbnailCache.pending.remove(tag);
                    e2.getMessage();
                    return;
                }
            case 4:
                RepeatingImageButton repeatingImageButton = (RepeatingImageButton) this.target;
                repeatingImageButton.fire(false);
                // fire(false) runs first; the job then reposts itself after repeatInterval while
                // the button is pressed, so a release ends the chain at the next tick.
                if (repeatingImageButton.isPressed()) {
                    repeatingImageButton.postDelayed(this, repeatingImageButton.repeatInterval);
                    return;
                }
                return;
            case 5:
                ActivityFileAccess fileAccess = (ActivityFileAccess) this.target;
                if (fileAccess.isFinishing()) {
                    return;
                }
                try {
                    // A failed post is only printed, and the screen still finishes.
                    EventBus.getDefault().post("fileren");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                fileAccess.finish();
                return;
            case 7:
                File resolveOutputDirForRename;
                ContextHolder contextHolder = (ContextHolder) this.target;
                contextHolder.context.getResources().getString(R.string.failed);
                resolveOutputDirForRename = ActivityAudioEditor.outputDir;
                return;
            case 8:
                ActivityVideoCutter activityVideoCutter = (ActivityVideoCutter) this.target;
                if (activityVideoCutter.isFinishing()) {
                    return;
                }
                activityVideoCutter.showPlaylist();
                return;
            case 9:
                ((ActivityVideoPlayback) this.target).expandableScroll.fullScroll(View.FOCUS_RIGHT);
                return;
            case 10:
                ActivityVideoToMp3 activityVideomp3 = (ActivityVideoToMp3) this.target;
                if (activityVideomp3.isFinishing()) {
                    return;
                }
                activityVideomp3.showPlaylist();
                return;
            // Kind 6, negative kinds and kinds above 10 all end here.
            default:
                return;
        }
    }
}
