/*
 * Draws a video trim timeline: a filmstrip of frames decoded through mediaMeta, dimmed areas
 * outside the selected range, two crop handles, a playback cursor and start/end time labels.
 * Positions are stored as fractions of the track width, which is the measured width minus 16dp on
 * each side, so onDraw and onTouchEvent derive matching pixel positions from startFraction,
 * endFraction and cursorFraction. Thumbnails load lazily on the first draw, one frame per chained
 * AsyncTask, and are dropped when the width changes or release() runs. Drags update the fractions
 * and, through the listener cast to ActivityConvert.TimelineCallback, the activity's selected
 * times and playback position.
 */
package dormetix.videocutter.audiovideocutter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityConvert;

import core.app.ui.utils.DisplayUtils;

import com.admob.ads.cmd.FFmpegMeta;

import java.util.ArrayList;

public class VideoTimelineViewZoom extends View {

    /**
     * Frame source for the thumbnails, freed by release(). The background decode and the release
     * both run while holding lock.
     */
    public FFmpegMeta mediaMeta;
    /**
     * Static, so every instance of this view shares one lock; a decode in one view also delays
     * release() in another.
     */
    public static final Object lock = new Object();
    public Paint dimPaint, cursorPaint, handlePaint, textPaint;
    /**
     * When non-null, this must be an ActivityConvert.TimelineCallback, because onTouchEvent casts
     * it without a check.
     */
    public TimelineListener listener;
    public TextView labelView;

    // Thumbnails
    public int thumbHeight;
    public int thumbWidth;
    public ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Number of thumbnail slots that fit the width; it is fixed when loading starts at index 0.
     */
    public int thumbCount;
    /**
     * Task for the frame currently loading. Null together with an empty list lets onDraw start a
     * new chain.
     */
    public AsyncTask<Integer, Integer, Bitmap> thumbnailTask;
    /**
     * Width from the previous onMeasure; a different width discards the thumbnails.
     */
    public int lastMeasuredWidth;
    // Drag state
    public boolean draggingStart, draggingEnd, draggingMiddle;
    /**
     * Distance between the touch-down x and the grabbed handle's x, kept so the handle does not
     * jump under the finger.
     */
    public float dragOffset;

    // Drawables for cropping handles
    public Drawable leftCropDrawable;
    public Drawable rightCropDrawable;

    public VideoTimelineViewZoom(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initPaints(ctx);
    }

    public VideoTimelineViewZoom(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initPaints(ctx);
    }
    /**
     * Frees the frame reader under lock so it cannot happen during a decode, then recycles the
     * cached bitmaps and cancels the pending task. A later draw calls loadThumbnails(0), which
     * returns at once because mediaMeta is null.
     */
    public void release(){
        synchronized (lock){
            try {
                if(mediaMeta != null){
                    mediaMeta.release();
                    mediaMeta = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        for (int i=0; i< thumbnails.size(); i++){
            Bitmap bitmap = thumbnails.get(i);
            if(bitmap != null){
                bitmap.recycle();
            }
        }
        thumbnails.clear();
        if(thumbnailTask != null){
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
    }

    public final void initPaints(Context ctx) {
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.WHITE);

        dimPaint = new Paint();
        dimPaint.setColor(0x7F000000);


        cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
       int myFontSize = getResources().getDimensionPixelSize(R.dimen.myFontSize);
        textPaint.setTextSize(myFontSize);

        // Load drawables
        leftCropDrawable = ctx.getResources().getDrawable(R.drawable.video_cropleft);
        // A MULTIPLY filter with opaque black turns every color of the drawable black while
        // keeping its alpha.
        leftCropDrawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));

        rightCropDrawable = ctx.getResources().getDrawable(R.drawable.video_cropright);
        rightCropDrawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));

        labelView = new TextView(ctx);
        labelView.setText("janedoe");

        // Registers the single exclusion rectangle once; onLayout resizes this same Rect object
        // before passing the list to the system.
        exclusionRects.add(exclusionRect);


    }

    /**
     * Empty marker type; the callbacks used are reached by casting to
     * ActivityConvert.TimelineCallback.
     */
    public interface TimelineListener {

    }

    /**
     * Only startLabel, drawn at the left edge, is replaced here; endLabel is left unchanged.
     */
    public void setCursor(float fraction, String label) {
        cursorFraction = fraction;
        startLabel=label;
        invalidate();
    }

    public void setStartFraction(float fraction) {
        // A fraction of exactly 0 is ignored, so the start keeps its previous value.
        if (fraction != 0) {
            startFraction = fraction;
            invalidate();
        }
    }


    public void setEndFraction(float fraction) {
        // Zero is ignored here as well, so this setter cannot place the end at the very start of
        // the track.
        if (fraction != 0) {
            endFraction = fraction;
            invalidate();
        }
    }

    /**
     * Media length in ms, split evenly across the thumbnail slots; with 0, every frame is
     * requested at startOffset.
     */
    public long totalDuration = 0;
    public long stepMs;
    /**
     * Each task loads one frame. onPostExecute appends it and starts index + 1 while position <
     * thumbCount, so indices 0 through thumbCount are requested one after another.
     */
    public final void loadThumbnails(int index) {
        if(mediaMeta == null) return;
        int padding = DisplayUtils.dp(16);
        // The slot geometry is fixed only at index 0. Example at density 3 with a width of 1080
        // px: padding 48 and thumbHeight 120 give thumbCount = max(1, 1032/120) = 8 and thumbWidth
        // = ceil(1032/8) = 129, and a totalDuration of 60000 ms gives stepMs 7500. The max(1, …)
        // keeps the division for stepMs from being by zero.
        if(index == 0){
            thumbHeight = DisplayUtils.dp(40);
            thumbCount = Math.max(1, (getMeasuredWidth()-padding) / thumbHeight);
            thumbWidth = (int)Math.ceil((float)(getMeasuredWidth()-padding) / (float) thumbCount);
            stepMs = totalDuration / thumbCount;
        }
        // Each call replaces thumbnailTask, so a cancel reaches only the newest link. The chain
        // then stops because onPostExecute checks isCancelled.
        thumbnailTask = new AsyncTask<Integer, Integer, Bitmap>() {
            int position = 0;
            @Override
            protected Bitmap doInBackground(Integer... integers) {
                // Saved so onPostExecute knows which index to request next.
                position = integers[0];
                if (isCancelled()) return null;
                Bitmap frame = null;
                try {
                    // Both millisecond offsets are scaled by 1000. For example, startOffset 2000,
                    // stepMs 10000 and position 3 give 32000000.
                    // Decoded under the lock, so release() cannot free the reader meanwhile.
                    synchronized (lock) {
                        if (mediaMeta != null) frame = mediaMeta.getScaledPicAtTime(startOffset * 1000L + stepMs * position * 1000L, 2, thumbWidth, thumbHeight);
                    }
                    // Drops a frame whose decode finished after cancellation.
                    if (isCancelled()) return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return frame;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    // A null frame, from a decode failure or a released reader, is still appended
                    // so later frames stay in their slots; onDraw skips nulls but still advances
                    // x.
                    thumbnails.add(bitmap);
                    invalidate();
                    if(position < thumbCount) loadThumbnails(position + 1);
                }
            }
        };
        // Runs on the thread pool executor; only the first parameter, the index, is read.
        thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index, null, null);
    }
    /**
     * Millisecond offset added to every thumbnail time, so the filmstrip can start partway into
     * the media.
     */
    public long startOffset = 0;
    /**
     * Fractions of the track width in 0..1. maxSpan caps endFraction - startFraction during drags,
     * and its default of 1 sets no cap.
     */
    public float startFraction, maxSpan = 1, endFraction = 1f, cursorFraction = 0.5f;
    public String startLabel = "0:00";
    public String endLabel = "0:00";

    @Override
    public void onDraw(Canvas canvas) {
        // A fraction f maps to x = 16dp + f * width. Example: 1080 px at density 3 gives width
        // 984, so an endFraction of 0.5 puts the end handle at 48 + 492 = 540.
        int width = getMeasuredWidth()-DisplayUtils.dp(32);
        int startHandleX = (int) (width * startFraction) + DisplayUtils.dp(16)  ;
        int endHandleX = (int) (width * endFraction) + DisplayUtils.dp(16) ;

        // Draw the filmstrip thumbnails

        canvas.save();
        // The clip runs 4dp past the track's right end, so the end border, which is drawn up to
        // endHandleX + 4dp, is not cut off.
        canvas.clipRect(DisplayUtils.dp(16), (DisplayUtils.dp(4)), width + DisplayUtils.dp(20), DisplayUtils.dp(48));
        // The first draw, when the view is already measured, starts loading; each finished frame
        // calls invalidate, which redraws the strip.
        if(thumbnails.isEmpty() && thumbnailTask == null){
            loadThumbnails(0);
        }else{
            int x = 0;
            for (int j = 0; j < thumbnails.size(); j++, x++) {
                    Bitmap thumbnail = thumbnails.get(j);
                    if (thumbnail != null) {
                        canvas.drawBitmap(thumbnail, DisplayUtils.dp(16) + (x * thumbWidth), DisplayUtils.dp(6), null);
                    }

            }
        }
        int height = DisplayUtils.dp(48);
        int top = DisplayUtils.dp(6);
        //  Dim regions
        canvas.drawRect(DisplayUtils.dp(16), top, startHandleX, DisplayUtils.dp(46), dimPaint);
        canvas.drawRect(endHandleX + DisplayUtils.dp(4), top, DisplayUtils.dp(16) + width + DisplayUtils.dp(4), DisplayUtils.dp(46), dimPaint);

        // Selection border vertical lines
        canvas.drawRect(startHandleX, (DisplayUtils.dp(4)), DisplayUtils.dp(2) + startHandleX, DisplayUtils.dp(48), handlePaint);
        // The end line sits 2dp to the right of endHandleX, so the border encloses the end
        // position.
        canvas.drawRect(DisplayUtils.dp(2) + endHandleX, (DisplayUtils.dp(4)), DisplayUtils.dp(4) + endHandleX, DisplayUtils.dp(48), handlePaint);
        // Selection border horizontal lines
        canvas.drawRect(DisplayUtils.dp(2) + startHandleX, (DisplayUtils.dp(4)), DisplayUtils.dp(4) + endHandleX, top, handlePaint);
        canvas.drawRect(DisplayUtils.dp(2) + startHandleX, (DisplayUtils.dp(48) - DisplayUtils.dp(2)), DisplayUtils.dp(4) + endHandleX, DisplayUtils.dp(48), handlePaint);

        // Draw cropping handles with drawables
        canvas.restore();
        // Draw left
// Rounded handle background
        handleRect.set(startHandleX - DisplayUtils.dp(8), DisplayUtils.dp(4), DisplayUtils.dp(2) + startHandleX, height);
        canvas.drawRoundRect(handleRect, DisplayUtils.dp(2), DisplayUtils.dp(2), handlePaint);
// Centered left drawable
        leftCropDrawable.setBounds(startHandleX - DisplayUtils.dp(8), DisplayUtils.dp(4) + (DisplayUtils.dp(44) - DisplayUtils.dp(18)) / 2, DisplayUtils.dp(2) + startHandleX, DisplayUtils.dp(22) + (DisplayUtils.dp(44) - DisplayUtils.dp(18)) / 2);
        leftCropDrawable.draw(canvas);
        // Draw right
// Rounded handle background
        handleRect.set(DisplayUtils.dp(2) + endHandleX, DisplayUtils.dp(4), DisplayUtils.dp(12) + endHandleX, height);
        canvas.drawRoundRect(handleRect, DisplayUtils.dp(2), DisplayUtils.dp(2), handlePaint);
// Centered right drawable
        rightCropDrawable.setBounds(DisplayUtils.dp(2) + endHandleX, DisplayUtils.dp(4) + (DisplayUtils.dp(44) - DisplayUtils.dp(18)) / 2, DisplayUtils.dp(12) + endHandleX, DisplayUtils.dp(22) + (DisplayUtils.dp(44) - DisplayUtils.dp(18)) / 2);
        rightCropDrawable.draw(canvas);

        // Draw cursor
        float cursorX = DisplayUtils.dp(18) + cursorFraction * width;
        // A 3dp dim bar is drawn first and a 2dp white bar over it, leaving a thin dark outline
        // around the cursor.
        handleRect.set(cursorX - DisplayUtils.dpf(1.5f), (DisplayUtils.dp(2)), cursorX + DisplayUtils.dpf(1.5f), DisplayUtils.dp(50));
        canvas.drawRoundRect(handleRect, DisplayUtils.dp(1), DisplayUtils.dp(1), dimPaint);
        handleRect.set(cursorX - DisplayUtils.dp(1), (DisplayUtils.dp(2)), cursorX + DisplayUtils.dp(1), DisplayUtils.dp(50));
        canvas.drawRoundRect(handleRect, DisplayUtils.dp(1), DisplayUtils.dp(1), cursorPaint);
// Draw time labels
        int textY = DisplayUtils.dp(62); // below handles
// Draw start label (left aligned)
        canvas.drawText(startLabel, DisplayUtils.dp(5), textY, textPaint);
// Draw end label (right aligned)
        float endTextWidth = textPaint.measureText(endLabel);
        // The end label is right-aligned to the view's edge, while the start label sits 5dp from
        // the left.
        float rightX = getMeasuredWidth() - endTextWidth; // align right edge
        canvas.drawText(endLabel, rightX, textY, textPaint);
    }

    public RectF handleRect = new RectF();


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        // On API 29 and later, the whole view is excluded from system edge gestures, so drags near
        // the screen edges reach the handles.
        if(Build.VERSION.SDK_INT >= 29) {
            exclusionRect.set(0, 0, right - left, getMeasuredHeight());
            setSystemGestureExclusionRects(exclusionRects);
        }
    }

    public ArrayList<Rect> exclusionRects = new ArrayList<>();
    public Rect exclusionRect = new Rect();
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Any width change, including the first measure from 0, recycles and clears the thumbnails
        // and cancels loading; the next draw restarts at index 0 with slots sized for the new
        // width.
        if (lastMeasuredWidth != measuredWidth) {
            for (int i=0; i< thumbnails.size(); i++){
                Bitmap bitmap = thumbnails.get(i);
                if(bitmap != null){
                    bitmap.recycle();
                }
            }
            thumbnails.clear();
            if(thumbnailTask != null){
                thumbnailTask.cancel(true);
                thumbnailTask = null;
            }
            invalidate();
            lastMeasuredWidth = measuredWidth;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;

        float x = event.getX();
        float y = event.getY();

        int width = getMeasuredWidth()-DisplayUtils.dp(32);
        int startHandleX = (int) (width * startFraction) + DisplayUtils.dp(16) ;
        int cursorHandleX = (int) (width  * cursorFraction) + DisplayUtils.dp(16);
        int endHandleX = (int) (width * endFraction) + DisplayUtils.dp(16);

        final int touchSlop = DisplayUtils.dp(16);
        final int cursorTouchSlop = DisplayUtils.dp(24);



        // On touch down, targets are tested in this order: start handle, end handle, cursor, then
        // anywhere inside the selection. Both handles can be grabbed only in the top half of the
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Done before the mediaMeta check, so the parent stops intercepting even for
                // touches this view then ignores.
                getParent().requestDisallowInterceptTouchEvent(true);
                if(mediaMeta == null) return false;
                // The start zone is capped at endHandleX. Example: start at 300, end at 310 and
                // slop 48 give start 252..310 and end 262..358, so x = 305 grabs the start and x =
                // 315 grabs the end.
                if (startHandleX - touchSlop <= x && x <= Math.min(startHandleX + touchSlop, endHandleX) &&
                        y >= 0 && y <= getMeasuredHeight() / 2) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchStart(0);
                    draggingStart = true;
                    dragOffset = (int) (x - startHandleX);
                    invalidate();
                    return true;
                }
                if (endHandleX - touchSlop <= x && x <= endHandleX + touchSlop &&
                        y >= 0 && y <= getMeasuredHeight() / 2) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchStart(1); // 1 = end handle
                    draggingEnd = true;
                    dragOffset = (int) (x - endHandleX);
                    invalidate();
                    return true;
                }
                // The cursor can be grabbed only when the selection has a nonzero width, and it
                // uses a wider 24dp slop.
                if(endHandleX != startHandleX && cursorHandleX - cursorTouchSlop <= x && x <= cursorHandleX + cursorTouchSlop &&
                        y >= 0 && y <= getMeasuredHeight()) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchStart(2);
                    draggingMiddle = true;
                    dragOffset = (int) (x - cursorHandleX);
                    invalidate();
                    return true;
                }


                // A tap inside the selection jumps the cursor there and continues as a cursor drag
                // with zero offset.
                if ( startHandleX <= x && x <= endHandleX && y >= 0 && y <= getMeasuredHeight()) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchStart(2);
                    draggingMiddle = true;
                    cursorFraction = (x-DisplayUtils.dp(16))/width;
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onCursorChanged(cursorFraction);
                    dragOffset = 0;
                    invalidate();
                    return true;
                }



               break;

            case MotionEvent.ACTION_MOVE:
                if (draggingMiddle) {
                    int seekTo = (int) (x - dragOffset);
                    cursorFraction = (seekTo-DisplayUtils.dp(16)) / (float) width;

                    // Keeps the cursor within the selection.
                    if (cursorFraction < startFraction) {
                        cursorFraction = startFraction;
                    } else if (cursorFraction > endFraction) {
                        cursorFraction = endFraction;
                    }
                    if (listener != null) ((ActivityConvert.TimelineCallback) listener).onCursorChanged(cursorFraction);
                    invalidate();
                } else if (draggingStart) {
                    int newStart = (int) (x - dragOffset);
                    // The start is clamped between the track's left edge and the end handle's
                    // position for this event, so it never passes the end.
                    if (newStart < DisplayUtils.dp(16)) {
                        newStart = DisplayUtils.dp(16);
                    } else if (newStart > endHandleX) {
                        newStart = endHandleX;
                    }
                    startFraction = (newStart-DisplayUtils.dp(16)) / (float) width;

                    // If the span grows past maxSpan, the end is pulled along. Example: with
                    // maxSpan 0.3 and end 0.9, dragging the start to 0.5 moves the end to 0.8.
                    if (endFraction - startFraction > maxSpan) {
                        endFraction = startFraction + maxSpan;
                    }
                    if (startFraction > cursorFraction) {
                        cursorFraction = startFraction;
                    } else if (endFraction < cursorFraction) {
                        cursorFraction = endFraction;
                    }

                    if(listener != null) {
                        // Sets startTimeMs to durationMs * startFraction (e.g. 120000 * 0.25 =
                        // 30000) and seeks the player there in one expression, then updates the
                        // label text, refreshes the selection and sets selectionChanged.
                        ActivityConvert.seekTo(((ActivityConvert.TimelineCallback) listener).activity, ((ActivityConvert.TimelineCallback) listener).activity.startTimeMs = (long)(((ActivityConvert.TimelineCallback) listener).activity.durationMs * startFraction) + 0);
                        ((ActivityConvert.TimelineCallback) listener).activity.startTimeText.setText(((ActivityConvert.TimelineCallback) listener).activity.formatTime(((ActivityConvert.TimelineCallback) listener).activity.startTimeMs));
                        ((ActivityConvert.TimelineCallback) listener).activity.updateSelection();
                        ((ActivityConvert.TimelineCallback) listener).activity.selectionChanged = true;
                    }
                    invalidate();
                } else if (draggingEnd) {
                    int newEnd = (int) (x - dragOffset);
                    // The end is clamped between the start handle and the track's right edge.
                    if (newEnd < startHandleX) {
                        newEnd = startHandleX;
                    } else if (newEnd > width+DisplayUtils.dp(16)) {
                        newEnd = width+DisplayUtils.dp(16);
                    }
                    endFraction = (newEnd-DisplayUtils.dp(16)) / (float) width;

                    // Dragging the end past maxSpan pushes the start along with it.
                    if (endFraction - startFraction > maxSpan) {
                        startFraction = endFraction - maxSpan;
                    }
                    if (startFraction > cursorFraction) {
                        cursorFraction = startFraction;
                    } else if (endFraction < cursorFraction) {
                        cursorFraction = endFraction;
                    }
                    if(listener != null) {
                        // Sets endTimeMs to durationMs * endFraction, seeks the player there, and
                        // then updates the label text and selection in the same way as for the
                        // start.
                        ActivityConvert.seekTo(((ActivityConvert.TimelineCallback) listener).activity, ((ActivityConvert.TimelineCallback) listener).activity.endTimeMs = (long)(((ActivityConvert.TimelineCallback) listener).activity.durationMs * endFraction));
                        ((ActivityConvert.TimelineCallback) listener).activity.endTimeText.setText(((ActivityConvert.TimelineCallback) listener).activity.formatTime(((ActivityConvert.TimelineCallback) listener).activity.endTimeMs));
                        ((ActivityConvert.TimelineCallback) listener).activity.updateSelection();
                        ((ActivityConvert.TimelineCallback) listener).activity.selectionChanged = true;
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Notify release
                if (draggingStart) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchEnd(0, startFraction);
                    draggingStart = false;
                } else if (draggingEnd) {
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchEnd(1, endFraction);
                    draggingEnd = false;
                }else if(draggingMiddle){
                    if(listener != null) ((ActivityConvert.TimelineCallback) listener).onTouchEnd(2, cursorFraction);
                    draggingMiddle = false;


                }
                break;
        }
        // Apart from the early false returns, every event is reported as consumed, so the gesture
        // stays with this view even when the touch-down hit no target.
        return true;
    }

}
