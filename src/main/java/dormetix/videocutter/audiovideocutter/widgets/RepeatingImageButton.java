package dormetix.videocutter.audiovideocutter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;

/**
 * An image button that, while held after a long press, tells its listener again every
 * repeatInterval ms (TaskRunnable kind 4 reposts itself while the button stays pressed).
 */
public class RepeatingImageButton extends AppCompatImageButton {
    /** Time a press is held before repeating starts (the long-press timeout). */
    public static int delay = 500;
    public RepeatListener repeatListener;
    public long repeatInterval = 500;
    private final Runnable repeater = new TaskRunnable(this, 4);

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setLongClickable(true);
    }

    @Override
    public boolean performLongClick() {
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeater);
        }
        return super.onTouchEvent(event);
    }

    /** Tells the listener once; last is true for the final call of a hold. */
    public void fire(boolean last) {
        if (repeatListener != null) {
            repeatListener.onRepeat(this);
        }
    }

    public interface RepeatListener {
        void onRepeat(RepeatingImageButton button);
    }
}
