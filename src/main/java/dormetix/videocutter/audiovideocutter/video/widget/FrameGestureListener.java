/*
 * Routes gesture-detector callbacks to the target chosen by the mode given at construction. A
 * bigframe is panned by editing its matrix, an EditorGraph's audio editor gets a fling as a scroll
 * velocity, and the playback activity maps taps and double taps to seeks, play/pause and control
 * visibility. The target is cast on each call, so it must be the type the mode expects. Unhandled
 * modes or callbacks fall through to the default SimpleOnGestureListener result.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.proxy.SerialKind;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.cutter.EditorGraph;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

/**
 * Shared gesture listener; the mode selects the target:
 * 0 = bigframe, 1 = EditorGraph, 3 = ActivityVideoPlayback.
 */
public final class FrameGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object target;
    public final int mode;

    public FrameGestureListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        switch (mode) {
        // Saves the current matrix and the touch point at finger down so the gesture starts from a
        // known baseline. Returning true lets the detector go on to deliver scroll and fling
        // events.
        case 0:
            ((bigframe)target).savedMatrix.set(((bigframe)target).matrix);
            ((bigframe)target).startPoint.set(motionEvent.getX(), motionEvent.getY());
            return true;
        }
        return super.onDown(motionEvent);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        switch (mode) {
        case 0:
            ((bigframe)target).matrix.postTranslate(-1.0F * distanceX, -1.0F * distanceY);
            return true;
        }
        return super.onScroll(motionEvent1, motionEvent2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        switch (mode) {
        case 0:
            return true;
        // Ends dragging, pins the target offset to the current scroll position and hands the
        // editor the negated horizontal velocity before updateLayout runs. For example, a leftward
        // fling at -800 px/s becomes scrollVelocity 800.
        case 1:
            EditorGraph zoomableImageView = (EditorGraph)target;
            ActivityAudioEditor activityAudioEditor = zoomableImageView.audioEditor;
            activityAudioEditor.isDragging = false;
            activityAudioEditor.targetOffset = activityAudioEditor.scrollOffset;
            activityAudioEditor.scrollVelocity = (int)-velocityX;
            activityAudioEditor.updateLayout();
            return true;
        }
        return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        switch (mode) {
        case 3:
            ActivityVideoPlayback activityVideoPlayback = (ActivityVideoPlayback)target;
            Handler handler = activityVideoPlayback.handler;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activityVideoPlayback.getWindowManager()
                                 .getDefaultDisplay()
                                 .getMetrics(displayMetrics);
            int touchX = (int)(activityVideoPlayback.touchStartX = motionEvent.getRawX());
            // Right part of the screen seeks forward, left part seeks back, the middle toggles playback
            if (touchX > displayMetrics.widthPixels * 5 / 7) {
                ActivityVideoPlayback.seekTenSeconds(activityVideoPlayback, true);
            } else if (touchX < displayMetrics.widthPixels * 3 / 7) {
                ActivityVideoPlayback.seekTenSeconds(activityVideoPlayback, false);
            } else {
                try {
                    // Refreshes the playing flag from the video view before toggling, and sets the
                    // overlay icon from that pre-toggle state.
                    activityVideoPlayback.playing = activityVideoPlayback.videoView.isPlaying();
                    if (activityVideoPlayback.playing) {
                        activityVideoPlayback.infoPlayIcon.setImageResource(R.drawable.icon_pause);
                    } else {
                        activityVideoPlayback.infoPlayIcon.setImageResource(R.drawable.icon_play);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (activityVideoPlayback.videoView.mediaPlayer != null) {
                    if (activityVideoPlayback.playing) {
                        activityVideoPlayback.pausePlayback();
                    } else {
                        activityVideoPlayback.videoView.startPlayer();
                        activityVideoPlayback.playing = true;
                        if (activityVideoPlayback.controlsVisible) {
                            activityVideoPlayback.showControls(4000);
                        }
                    }
                }
                // Shows the icon and queues message 64 for 300 ms later. Any pending one is
                // removed first, so repeated double taps restart the delay.
                SerialKind.setVisibility(activityVideoPlayback.infoPlayIcon, 0);
                handler.removeMessages(64);
                handler.sendMessageDelayed(handler.obtainMessage(64), 300L);
            }

            return true;
        }
        return super.onDoubleTap(motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (mode) {
        case 3:
            ActivityVideoPlayback activityVideoPlayback = (ActivityVideoPlayback)target;
            // Single taps toggle the controls only when gestureMode is 0 and no gesture is active.
            // overlayTimeout is cleared before the controls are shown with an argument of 0.
            if (activityVideoPlayback.gestureMode == 0 && !activityVideoPlayback.gestureActive) {
                if (!activityVideoPlayback.controlsVisible) {
                    activityVideoPlayback.overlayTimeout = 0;
                    activityVideoPlayback.showControls(0);
                } else {
                    activityVideoPlayback.hideControls(true);
                }
            }
            return super.onSingleTapConfirmed(motionEvent);
        }
        return super.onSingleTapConfirmed(motionEvent);
    }
}
