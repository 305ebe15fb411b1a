/*
 * Each marker compares itself with editor.startMarker to decide whether it moves the start or the
 * end. All drag state lives in the editor's isDragging, dragOffset, dragStartPos and dragEndPos.
 */
package dormetix.videocutter.audiovideocutter.cutter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A selection marker of the audio editor. Dragging moves the editor's start or end (in waveform
 * pixels; the start never passes the end); releasing it tells the editor.
 */
public class MarkerGripView extends AppCompatImageView {
    public ActivityAudioEditor listener;

    public MarkerGripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ActivityAudioEditor editor = listener;
        // Returning false before the waveform loads lets the touch pass to other views.
        if (editor == null || editor.waveformView == null || !editor.waveformView.initialized) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                editor.isDragging = true;
                // Screen X is used instead of view X, so the delta does not depend on the marker's
                // own position.
                editor.dragOffset = (int) event.getRawX();
                editor.dragStartPos = editor.startPixel;
                editor.dragEndPos = editor.endPixel;
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) event.getRawX() - editor.dragOffset;
                if (this == editor.startMarker) {
                    // Example: start 200, end 500, drag +400. clampScroll gives at most 600, and
                    // min with 500 stops the start at 500.
                    editor.startPixel = Math.min(editor.clampScroll(editor.dragStartPos + delta), editor.endPixel);
                } else {
                    editor.endPixel = Math.max(editor.clampScroll(editor.dragEndPos + delta), editor.startPixel);
                }
                editor.updateLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag the same way as a release.
                editor.onMarkerReleased(this);
                break;
        }
        return true;
    }
}
