/*
 * Dispatches handler messages for one of four targets chosen by kind: 0 an ABVideoView, 1
 * ActivityVideoCutter, 2 ActivityVideoPlayback, and any other value ActivityVideoToMp3. The target
 * is cast to that type, so a mismatched pair throws ClassCastException. Each branch switches on
 * message.what and returns true for every message, so the Handler's own handleMessage never runs.
 * Message 2 reposts itself after a delay, forming a periodic refresh loop on the same handler. In
 * the cutter and to-mp3 branches, message 58 updates the play button and starts or cancels that
 * loop.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;

import util.TimeFormatter;
import app.proxy.SerialKind;
import render.RenderView;

public final class PlaybackMessageHandler implements Handler.Callback {
    /**
     * Fixed at construction; selects both the type target is cast to and which message codes are
     * handled.
     */
    public final int kind;
    /**
     * Stored as KeyEvent.Callback because both View and Activity implement it; each branch casts
     * it to its own type.
     */
    public final KeyEvent.Callback target;

    public PlaybackMessageHandler(KeyEvent.Callback callback, int targetKind) {
        kind = targetKind;
        target = callback;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (kind) {
            case 0:
                ABVideoView vplayer = (ABVideoView) target;
                // Message 34 reapplies the view's sizeMode to its render view, unless the hosting
                // Activity is finishing. The view's context must be an Activity, or the cast
                // throws.
                if (message.what == 34 && !((Activity) vplayer.context).isFinishing()) {
                    vplayer.renderView.setAspectRatio(vplayer.sizeMode);
                    return true;
                }
                return true;
            case 1:
                ActivityVideoCutter videoCutter = (ActivityVideoCutter) target;
                if (!videoCutter.isFinishing()) {
                    int what = message.what;
                    // Message 2 repeats every 50 ms for as long as syncZoomToPlayback returns a
                    // value other than -1; a -1 result ends the loop.
                    if (what == 2) {
                        if (videoCutter.syncZoomToPlayback() != -1) {
                            Message msgNew = videoCutter.uiHandler.obtainMessage(2);
                            videoCutter.uiHandler.sendMessageDelayed(msgNew, 50L);
                            return true;
                        }
                        return true;
                    } else if (what == 58) {
                        Handler uiHandler = videoCutter.uiHandler;
                        if (videoCutter.isFinishing()) {
                            return true;
                        }
                        ABVideoView videoPlayer = videoCutter.videoView;
                        if (videoPlayer != null) {
                            // The icon update sits inside try, so an error from the player still
                            // lets the loop control below run.
                            try {
                                if (videoPlayer.isPlaying()) {
                                    videoCutter.playButton.setImageResource(R.drawable.icon_pause);
                                } else {
                                    videoCutter.playButton.setImageResource(R.drawable.icon_play);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Pending 2 messages are removed before one is sent, so only one
                            // refresh loop runs; when playback is paused, the loop is simply
                            // cancelled.
                            if (videoCutter.videoView.isPlaying()) {
                                uiHandler.removeMessages(2);
                                uiHandler.sendEmptyMessage(2);
                                return true;
                            }
                            uiHandler.removeMessages(2);
                            return true;
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
                return true;
            case 2:
                ActivityVideoPlayback vidPlayback = (ActivityVideoPlayback) target;
                Handler handler = vidPlayback.handler;
                if (vidPlayback.isFinishing()) {
                    return true;
                }
                int code = message.what;
                if (code == 1) {
                    // Message 1 hides the controls.
                    vidPlayback.hideControls(false);
                    return true;
                } else if (code == 2) {
                    int position = 0;
                    if (vidPlayback.prepared && vidPlayback.videoView.mediaPlayer != null) {
                        // Position and duration are read only once prepared, with a player present
                        // and playerState not 0. Otherwise position stays 0 and no views change.
                        if (vidPlayback.videoView.playerState != 0) {
                            position = Long.valueOf(vidPlayback.getPlaybackPosition()).intValue();
                            int duration = (int) vidPlayback.getDuration();
                            vidPlayback.seekBar.setMax(duration);
                            // Progress is left untouched while gestureMode is 3 or seekInProgress
                            // is set, so the timer does not overwrite the bar in those states; the
                            // max is still updated.
                            if (!(vidPlayback.gestureMode == 3 || vidPlayback.seekInProgress)) {
                                vidPlayback.seekBar.setProgress(position);
                            }
                            if (position >= 0) {
                                vidPlayback.timeText.setText(TimeFormatter.formatTime(position));
                            }
                            if (duration >= 0) {
                                vidPlayback.trimLengthText.setText(TimeFormatter.formatTime(duration));
                            }
                        }
                    }
                    if (!(vidPlayback.gestureMode == 3 || vidPlayback.seekInProgress || !vidPlayback.playing)) {
                        // The delay lines the next tick up with the next whole thousand of
                        // position. At position 3250 it is 1000 - 250 = 750; at 0 it is a full
                        // 1000; at -250 the remainder is negative, giving 1250. No tick is
                        // scheduled during gestureMode 3, during a seek, or when not playing,
                        // which stops the loop.
                        handler.sendMessageDelayed(handler.obtainMessage(2), 1000 - (position % 1000));
                    }
                    return true;
                } else if (code == 3) {
                    // Message 3 fades out the info overlay and its two text views, each only if it
                    // is VISIBLE (0), and leaves them INVISIBLE (4).
                    View view = vidPlayback.infoOverlay;
                    if (view != null && view.getVisibility() == 0) {
                        vidPlayback.infoOverlay.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.infoOverlay, 4);
                    }
                    if (vidPlayback.infoText.getVisibility() == 0) {
                        vidPlayback.infoText.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        vidPlayback.infoText.setVisibility(4);
                    }
                    if (vidPlayback.infoTextSecondary.getVisibility() == 0) {
                        vidPlayback.infoTextSecondary.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        vidPlayback.infoTextSecondary.setVisibility(4);
                    }
                    return true;
                } else if (code == 33) {
                    // Message 33 does the same for the secondary overlay and the percent text.
                    View view2 = vidPlayback.infoOverlaySecondary;
                    if (view2 != null && view2.getVisibility() == 0) {
                        vidPlayback.infoOverlaySecondary.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.infoOverlaySecondary, 4);
                    }
                    if (vidPlayback.percentText.getVisibility() == 0) {
                        vidPlayback.percentText.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        vidPlayback.percentText.setVisibility(4);
                    }
                    return true;
                } else if (code == 57) {
                    // Message 57 restores the saved aspect ratio; it needs the view and the
                    // preferences, and returns early if either is missing.
                    if (vidPlayback.isFinishing()) {
                        return true;
                    }
                    ABVideoView video = vidPlayback.videoView;
                    if (video == null) {
                        return true;
                    }
                    SharedPreferences prefs = vidPlayback.videoPrefs;
                    if (prefs == null) {
                        return true;
                    }
                    // The key joins the file path, a fixed marker and the current display
                    // rotation, so each file has a separate saved ratio per rotation.
                    String key = vidPlayback.currentPath + "video_ratio" + ActivityVideoPlayback.getDisplayRotation();
                    // When nothing is saved, the fallback is the view's current sizeMode, or 0 if
                    // there is no render view or sizeMode is -1.
                    int defaultRatio = 0;
                    ABVideoView current = vidPlayback.videoView;
                    if (current.renderView != null) {
                        int aspectRatio = current.sizeMode;
                        if (aspectRatio != -1) {
                            defaultRatio = aspectRatio;
                        }
                    }
                    int ratio = prefs.getInt(key, defaultRatio);
                    RenderView renderView = video.renderView;
                    // A stored -1 is never applied, and nothing happens without a render view.
                    if (renderView == null || ratio == -1) {
                        return true;
                    }
                    renderView.setAspectRatio(ratio);
                    return true;
                } else if (code == 58) {
                    // Message 58 only refreshes the play/pause icon.
                    ActivityVideoPlayback.updatePlayPauseIcon(vidPlayback);
                    return true;
                } else if (code == 59) {
                    // Message 59 refreshes the icon, re-shows the controls with argument 0 only if
                    // controlsVisible is already set, then refreshes the icon again after that
                    // call.
                    ActivityVideoPlayback.updatePlayPauseIcon(vidPlayback);
                    if (!vidPlayback.isFinishing() && vidPlayback.controlsVisible) {
                        vidPlayback.showControls(0);
                    }
                    ActivityVideoPlayback.updatePlayPauseIcon(vidPlayback);
                    return true;
                } else if (code == 64) {
                    // Message 64 fades out whichever of the forward, rewind and play info icons is
                    // visible.
                    View forwardIcon = vidPlayback.forwardIcon;
                    if (forwardIcon != null && forwardIcon.getVisibility() == 0) {
                        vidPlayback.forwardIcon.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.forwardIcon, 4);
                    }

                    View rewindIcon = vidPlayback.rewindIcon;
                    if (rewindIcon != null && rewindIcon.getVisibility() == 0) {
                        vidPlayback.rewindIcon.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.rewindIcon, 4);
                    }

                    View playIcon = vidPlayback.infoPlayIcon;
                    if (playIcon != null && playIcon.getVisibility() == 0) {
                        vidPlayback.infoPlayIcon.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.infoPlayIcon, 4);
                    }
                    return true;
                } else if (code != 65) {
                    return true;
                } else {
                    // Message 65 zeroes both seek offsets and seekPosition before fading out
                    // whichever tap labels are visible.
                    vidPlayback.rewindSeekOffset = 0;
                    vidPlayback.forwardSeekOffset = 0;
                    vidPlayback.seekPosition = 0L;
                    if (vidPlayback.forwardTapText.getVisibility() == 0) {
                        vidPlayback.forwardTapText.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.forwardTapText, 4);
                    }
                    if (vidPlayback.backwardTapText.getVisibility() == 0) {
                        vidPlayback.backwardTapText.startAnimation(AnimationUtils.loadAnimation(vidPlayback, android.R.anim.fade_out));
                        SerialKind.applyVisibility(vidPlayback.backwardTapText, 4);
                        return true;
                    }
                    return true;
                }
            default:
                // Mirrors kind 1 for ActivityVideoToMp3: syncPlaybackPosition drives the 50 ms
                // loop, and message 58 updates the button and starts or cancels the loop.
                ActivityVideoToMp3 videoToMp3 = (ActivityVideoToMp3) target;
                if (!videoToMp3.isFinishing()) {
                    int what = message.what;
                    if (what == 2) {
                        if (videoToMp3.syncPlaybackPosition() != -1) {
                            Message msgNew = videoToMp3.handler.obtainMessage(2);
                            videoToMp3.handler.sendMessageDelayed(msgNew, 50L);
                            return true;
                        }
                        return true;
                    } else if (what == 58) {
                        Handler uiHandler2 = videoToMp3.handler;
                        if (videoToMp3.isFinishing()) {
                            return true;
                        }
                        ABVideoView videoPlayer2 = videoToMp3.videoView;
                        if (videoPlayer2 != null) {
                            try {
                                if (videoPlayer2.isPlaying()) {
                                    videoToMp3.playButton.setImageResource(R.drawable.icon_pause);
                                } else {
                                    videoToMp3.playButton.setImageResource(R.drawable.icon_play);
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                            if (videoToMp3.videoView.isPlaying()) {
                                uiHandler2.removeMessages(2);
                                uiHandler2.sendEmptyMessage(2);
                                return true;
                            }
                            uiHandler2.removeMessages(2);
                            return true;
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
                return true;
        }
    }
}
