/*
 * setWaveformData must run first. It copies the frames and gains, builds the zoom table, picks the
 * most zoomed-out level and sets initialized, which every other path checks. The conversion
 * methods map seconds, frames and pixels through zoomFactors[zoomLevel]. The editor's startPixel,
 * endPixel and scrollOffset share this pixel scale, so setZoomLevel rescales them. onDraw posts
 * the editor's updateLayout after each draw while there is motion, and touch handling writes the
 * editor's scroll fields directly.
 */
package dormetix.videocutter.audiovideocutter.cutter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import dialogs.WaveformData;
import dormetix.videocutter.audiovideocutter.video.widget.FrameGestureListener;

/**
 * The audio editor's waveform: one vertical line per pixel, the frame gains scaled to the view's
 * height, the selection (selectionStart..selectionEnd) brighter, the playback cursor at
 * playbackPos. Positions are pixels of the current zoom level; zoomFactors[zoomLevel] pixels per
 * audio frame. Dragging scrolls the editor; a tap plays from the tapped point; flings go through
 * FrameGestureListener (mode 1).
 */
public class EditorGraph extends View {
    /**
     * Entry i is 2/2^i pixels per frame: 2, 1, 0.5, 0.25 and so on.
     */
    public double[] zoomFactors;
    public int zoomLevel;
    public int zoomLevelCount;
    /**
     * A value of -1 means no cursor. The cursor is drawn only when it falls inside the visible
     * range.
     */
    public int playbackPos = -1;
    public int sampleRate;
    public int samplesPerFrame;
    public int selectionStart;
    public int selectionEnd;
    /**
     * This is the waveform pixel drawn at x = 0.
     */
    public int offset;
    public boolean initialized;
    public ActivityAudioEditor audioEditor;
    private int numFrames;
    private int[] gains;
    /**
     * Starting at 1 keeps an all-silent file from dividing by zero in onDraw.
     */
    private int maxGain = 1;
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    /**
     * These three fields record the touch-down point and let ACTION_UP tell a tap from a drag.
     */
    private float touchStartX;
    private int touchStartOffset;
    private long touchStartTime;

    public EditorGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(255, 152, 0));
        unselectedPaint.setColor(Color.rgb(120, 120, 120));
        playbackPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new FrameGestureListener(this, 1));
    }

    public void setWaveformData(WaveformData data) {
        numFrames = data.getNumFrames();
        gains = data.getFrameGains();
        sampleRate = data.getSampleRate();
        samplesPerFrame = data.getSamplesPerFrame();
        maxGain = 1;
        for (int i = 0; i < numFrames; i++) maxGain = Math.max(maxGain, gains[i]);
        // 2x, 1x, 1/2x ... down to the level where the whole file fits in the screen width.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        zoomLevelCount = 2;
        while (numFrames / Math.pow(2, zoomLevelCount - 1) > screenWidth && zoomLevelCount < 16) zoomLevelCount++;
        zoomFactors = new double[zoomLevelCount];
        for (int i = 0; i < zoomLevelCount; i++) zoomFactors[i] = 2.0 / Math.pow(2, i);
        // Loading starts at the last, most zoomed-out level.
        zoomLevel = zoomLevelCount - 1;
        initialized = true;
        invalidate();
    }

    public void setDensity(float density) {
        selectedPaint.setStrokeWidth(Math.max(1f, density / 2));
        unselectedPaint.setStrokeWidth(Math.max(1f, density / 2));
        playbackPaint.setStrokeWidth(Math.max(1f, density));
    }

    public int maxPos() {
        // Example: 5000 frames at factor 0.25 give 1250 pixels.
        return (int) (numFrames * zoomFactors[zoomLevel]);
    }

    public int secondsToFrames(double seconds) {
        // Rounded to the nearest frame: at 44100 Hz and 1152 samples per frame, 15 s is 574.2,
        // which gives 574.
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Same as secondsToFrames scaled by the zoom: at factor 2, 15 s is 1148.4 + 0.5, which
        // gives 1148 pixels.
        return (int) (zoomFactors[zoomLevel] * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // This is the exact inverse of secondsToPixels, with no rounding.
        return pixels * (double) samplesPerFrame / (sampleRate * zoomFactors[zoomLevel]);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * (1000.0 * samplesPerFrame) / (sampleRate * zoomFactors[zoomLevel]) + 0.5);
    }

    /** Changes the zoom level, keeping the selection and the view's centre at the same times. */
    public void setZoomLevel(int level) {
        // Ignoring out-of-range levels lets the zoom buttons be pressed past either end
        // harmlessly. Asking for the current level does no work.
        if (!initialized || level < 0 || level >= zoomLevelCount || level == zoomLevel) return;
        // The ratio of the new factor to the old: going from level 1 (factor 1) to level 0 (factor
        // 2) gives 2.
        double scale = zoomFactors[level] / zoomFactors[zoomLevel];
        int half = getMeasuredWidth() / 2;
        zoomLevel = level;
        ActivityAudioEditor editor = audioEditor;
        editor.startPixel = (int) (editor.startPixel * scale);
        editor.endPixel = (int) (editor.endPixel * scale);
        editor.maxPosition = maxPos();
        // The centre stays at the same time: offset 100 with half 400 puts the centre at 500,
        // which becomes 1000, so the new offset is 600. The result is clamped at 0.
        editor.scrollOffset = Math.max(0, (int) ((editor.scrollOffset + half) * scale) - half);
        // The target is matched so that onDraw does not animate back toward a stale unscaled
        // target.
        editor.targetOffset = editor.scrollOffset;
        editor.updateZoomButtons();
        editor.updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) return;
        int width = getMeasuredWidth();
        int center = getMeasuredHeight() / 2;
        double factor = zoomFactors[zoomLevel];
        for (int x = 0; x < width; x++) {
            int pixel = offset + x;
            // At factor 2, two pixels share one frame. At 0.5, every other frame is skipped.
            int frame = (int) (pixel / factor);
            // Pixels past the last frame are left blank.
            if (frame >= numFrames) break;
            // The loudest frame reaches center - 2, which leaves a 2-pixel margin at top and
            // bottom.
            float half = (float) gains[frame] * (center - 2) / maxGain;
            // The selection is half-open: selectionEnd itself is drawn unselected.
            Paint paint = pixel >= selectionStart && pixel < selectionEnd ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, center - half, x, center + half, paint);
        }
        if (playbackPos >= offset && playbackPos - offset < width) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, getMeasuredHeight(), playbackPaint);
        }
        // The editor moves toward its scroll target, follows playback or flings one tick per frame.
        ActivityAudioEditor editor = audioEditor;
        if (editor != null) {
            editor.waveformWidth = width;
            // Re-posting after every draw forms a per-frame loop. It stops once nothing is
            // playing, flinging or heading to a target, or while the user holds the view.
            if (editor.isPlaying || editor.scrollVelocity != 0
                    || (!editor.isUserScrolling && editor.targetOffset != editor.scrollOffset)) {
                post(editor::updateLayout);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ActivityAudioEditor editor = audioEditor;
        if (editor == null || !initialized) return false;
        // When the detector consumes the event, as with a fling, the drag handling below is
        // skipped.
        if (gestureDetector.onTouchEvent(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // isUserScrolling stops onDraw from pulling toward the target during a drag, and
                // zeroing the velocity stops any fling.
                editor.isUserScrolling = true;
                editor.scrollVelocity = 0;
                touchStartX = event.getX();
                touchStartOffset = editor.scrollOffset;
                touchStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset, and clampScroll keeps it in range.
                editor.scrollOffset = editor.clampScroll((int) (touchStartOffset + touchStartX - event.getX()));
                editor.updateLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editor.isUserScrolling = false;
                // The target is matched so the view stays where it was released.
                editor.targetOffset = editor.scrollOffset;
                // A tap is under 300 ms and under 10 px of movement. It plays from the waveform
                // pixel under the finger, touchStartX + scrollOffset.
                if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - touchStartTime < 300
                        && Math.abs(event.getX() - touchStartX) < 10) {
                    editor.togglePlayback((int) (touchStartX + editor.scrollOffset));
                }
                editor.updateLayout();
                break;
        }
        return true;
    }
}
