package dormetix.videocutter.audiovideocutter.video.widget;

import android.view.ScaleGestureDetector;

/**
 * Pinch listener for a bigframe that records the starting finger span. Only when that span exceeds
 * 10 pixels does it save the current matrix and store the pinch focus as the frame's midPoint.
 * Returning true from onScaleBegin lets the detector keep reporting the gesture.
 */
public final class FrameScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final bigframe frame;

    public FrameScaleListener(bigframe frame) {
        this.frame = frame;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        scaleGestureDetector.getScaleFactor();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        frame.startSpan = scaleGestureDetector.getCurrentSpan();
        if (frame.startSpan > 10.0F) {
            frame.savedMatrix.set(frame.matrix);
            frame.midPoint.set(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        }
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
