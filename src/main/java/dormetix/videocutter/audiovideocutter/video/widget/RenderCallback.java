package dormetix.videocutter.audiovideocutter.video.widget;

import render.SurfaceBinder;

/**
 * Surface events of the view's RenderView: a new surface is bound to the player, or opens the
 * video when no player exists yet; a sized surface starts a player that was asked to play.
 */
public final class RenderCallback {
    public final ABVideoView videoView;

    public RenderCallback(ABVideoView videoView) {
        this.videoView = videoView;
    }

    public void onSurfaceCreated(SurfaceBinder holder) {
        if (holder.getRenderView() != videoView.renderView) {
            return;
        }
        videoView.surfaceBinder = holder;
        if (videoView.mediaPlayer != null) {
            holder.attachPlayer(videoView.mediaPlayer);
        } else {
            videoView.prepareMedia();
        }
    }

    public void onSurfaceChanged(SurfaceBinder holder, int width, int height) {
        if (holder.getRenderView() != videoView.renderView) {
            return;
        }
        videoView.lastWidth = width;
        videoView.lastHeight = height;
        boolean validSize = !videoView.renderView.isFixedAspect()
                || (videoView.videoWidth == width && videoView.videoHeight == height);
        if (videoView.mediaPlayer != null && videoView.targetState == 3 && validSize) {
            if (videoView.pendingSeek != 0) {
                videoView.seekTo(videoView.pendingSeek);
            }
            videoView.startPlayer();
        }
    }
}
