/*
 * Collects touch gestures on a FrameLayout. Every touch event goes to a scale detector and a
 * gesture detector, and both of their listeners (FrameScaleListener, and FrameGestureListener with
 * mode 0) receive this frame. The matrix, savedMatrix, startPoint, midPoint and startSpan fields
 * are public state that those listeners can keep between events.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Frame under the player view that records pan (FrameGestureListener mode 0) and pinch
 * (FrameScaleListener) into matrix, starting from savedMatrix.
 */
public class bigframe extends FrameLayout {
    public final Matrix matrix = new Matrix();
    public final Matrix savedMatrix = new Matrix();
    public final PointF startPoint = new PointF();
    public final PointF midPoint = new PointF();
    public float startSpan;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;

    public bigframe(Context context) {
        super(context);
        initDetectors(context);
    }

    public bigframe(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors(context);
    }

    public bigframe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors(context);
    }

    /**
     * All three constructors call this, so both detectors exist whether the frame is made in code
     * or inflated from XML.
     */
    private void initDetectors(Context context) {
        gestureDetector = new GestureDetector(context, new FrameGestureListener(this, 0));
        scaleGestureDetector = new ScaleGestureDetector(context, new FrameScaleListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, and both detectors see every event whatever
        // the other does with it.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
