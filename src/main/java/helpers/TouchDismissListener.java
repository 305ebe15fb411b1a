package helpers;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;

/**
 * Touch on the empty root of the file-access screens (kind 0 ActivityFileAccess, 1
 * ActivityFileAccess2): the screen is closed. Kind 2 (ActivityVideoPlayback's strip menu): a touch
 * keeps the player controls up (restarts their hide delay) and lets the strip scroll.
 */
public final class TouchDismissListener implements View.OnTouchListener {
    public final Activity activity;
    public final int kind;

    public TouchDismissListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (kind == 2) {
            ((ActivityVideoPlayback) activity).showControls(0);
            return false;
        }
        activity.finish();
        return true;
    }
}
