/*
 * Draws a trim timeline: a strip of video thumbnails, a selected range between two handles, a
 * playhead and two time labels, and lets the user drag those markers. loadMedia resets the range,
 * swaps the ThumbnailExtractor under lock, then posts reloadFrames; reloadFrames (also run on
 * width changes) fills frames with null slots and submits one FrameLoadTask per slot. The frames
 * list is shared with executor threads and is always touched inside a block synchronized on it.
 * Range and playhead are stored as fractions of the strip width, and touch moves are reported
 * through listener. Detaching from the window releases bitmaps, executor and extractor.
 */
package dormetix.videocutter.audiovideocutter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import dormetix.videocutter.audiovideocutter.R;

import util.TimeFormatter;

import app.thumbnail.ThumbnailExtractor;

import timeline.FrameLoadTask;
import timeline.ResultListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.AdConfig;

public class VideoTimelinePlayViewZoom extends View {

    public static final int DEFAULT_OFFSET = 0;

    public final Paint handlePaint = new Paint(1);
    public final Paint dimPaint;
    public final Paint progressPaint;
    public final Paint textPaint;

    public final Rect srcRect;
    public final RectF dstRect;
    public final RectF progressRect;

    public final int sidePadding;
    public final int horizontalInset;

    public final int handleTop;
    public final int handleBottom;
    public final int handleWidth;
    public final int handleStroke;
    public final int handleInset;
    public final int handleOffset;
    public final int handleSlot;

    public final int progressLineHeight;
    public final int progressWidth;

    public final int timelineHeight;
    public final int thumbHeight;
    public final int iconSize;

    public final int cornerRadius;
    public final int touchRegion;
    public final int touchSlop;

    public final Drawable leftHandle;
    public final Drawable rightHandle;
    public final RectF handleRect = new RectF();

    public ResultListener listener;

    /**
     * One entry per timeline slot, a Bitmap or null while not yet loaded; onDraw skips null
     * entries.
     */
    public final ArrayList frames = new ArrayList();
    public int frameWidth;
    public int frameCount;
    public int frameSize;

    public ThumbnailExtractor thumbnailSource;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bumped by clearFrames and reloadFrames; reloadFrames hands its new value to every
     * FrameLoadTask it submits, tagging that batch.
     */
    public int generation = 0;
    /**
     * Guards swapping and releasing thumbnailSource, so loadMedia and release cannot act on it at
     * the same time.
     */
    public final Object lock = new Object();

    public boolean leftDragging;
    public boolean rightDragging;
    public boolean positionDragging;

    /**
     * startFraction, endFraction and position are fractions of the strip width in 0..1; position
     * is kept between the other two.
     */
    public float startFraction = 0f;
    public float endFraction = 1f;
    public float position = 0.5f;

    public long startOffsetMs;
    public long durationMs;
    /**
     * -1 when idle, 0 for the left handle, 1 for the right handle, 2 for the playhead; passed to
     * listener callbacks.
     */
    public int dragMode = -1;

    public String startLabel = "0:00";
    public String endLabel = "0:00";

    /**
     * Stays false until the finger moves more than touchSlop from touchDownX, so a plain press
     * does not count as a drag.
     */
    public boolean dragMoved;
    public float touchDownX;
    /**
     * Distance from the touch to the grabbed marker at press time, subtracted on move so the
     * marker does not jump under the finger.
     */
    public float dragOffset;

    public VideoTimelinePlayViewZoom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        Paint maskPaint = new Paint();
        dimPaint = new Paint();
        progressPaint = new Paint(1);
        textPaint = new Paint(1);
        srcRect = new Rect();
        dstRect = new RectF();
        progressRect = new RectF();

        handlePaint.setColor(-1);
        maskPaint.setColor(2130706432);
        dimPaint.setColor(2130706432);

        progressPaint.setColor(-1);
        leftHandle = context.getResources().getDrawable(R.drawable.video_cropleft);
        leftHandle.setColorFilter(new PorterDuffColorFilter(-16777216, PorterDuff.Mode.MULTIPLY));
        rightHandle = context.getResources().getDrawable(R.drawable.video_cropright);
        rightHandle.setColorFilter(new PorterDuffColorFilter(-16777216, PorterDuff.Mode.MULTIPLY));
        textPaint.setColor(-1);

        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.myFontSize));

        sidePadding = AdConfig.dpToPx(16);
        horizontalInset = AdConfig.dpToPx(32);
        thumbHeight = AdConfig.dpToPx(40);
        timelineHeight = AdConfig.dpToPx(46);
        handleBottom = AdConfig.dpToPx(48);
        handleOffset = AdConfig.dpToPx(8);
        handleWidth = AdConfig.dpToPx(12);
        handleSlot = AdConfig.dpToPx(44);
        iconSize = AdConfig.dpToPx(18);
        progressLineHeight = AdConfig.dpToPx(50);
        handleStroke = AdConfig.dpToPx(2);
        handleInset = AdConfig.dpToPx(4);
        cornerRadius = AdConfig.dpToPx(2);
        touchRegion = AdConfig.dpToPx(20);
        // System touch slop in pixels, so the drag threshold follows the device rather than a
        // fixed dp value.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        handleTop = AdConfig.dpToPx(4);
        progressWidth = AdConfig.dpToPx(2);
    }

    /**
     * Example: start 0.2, end 0.6, position 0.8 gives position 0.6. It does not redraw; callers
     * invalidate.
     */
    public final void clampPosition() {
        if (this.position < this.startFraction) {
            this.position = this.startFraction;
        } else if (this.position > this.endFraction) {
            this.position = this.endFraction;
        }
    }

    /**
     * shutdown stops new submissions but lets tasks already queued finish; the extractor is
     * released under lock so a concurrent loadMedia cannot swap it mid-release.
     */
    public final void release() {
        clearFrames();
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.shutdown();
            this.executor = null;
        }
        synchronized (this.lock) {
            if (this.thumbnailSource != null) {
                this.thumbnailSource.release();
                this.thumbnailSource = null;
            }
        }
    }

    /**
     * Recycling and clearing happen in one block locked on frames, and onDraw takes the same lock,
     * so a drawn bitmap is never one this method has recycled; postInvalidate works from any
     * thread.
     */
    public final void clearFrames() {
        this.generation++;
        synchronized (this.frames) {
            for (Object o : this.frames) {
                Bitmap bitmap = (Bitmap) o;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            this.frames.clear();
        }
        postInvalidate();
    }

    /**
     * No-op without a duration, a source or a laid-out width. Example: width 1080 px at 3x density
     * gives 1080 - 96 = 984 px; frameSize 120 px gives 8 frames, each 123 px wide, with stepMs
     * = durationMs / 8.
     */
    public final void reloadFrames() {
        if (this.durationMs <= 0 || this.thumbnailSource == null) {
            return;
        }
        if (getWidth() <= 0) {
            return;
        }
        // Pre-increment so the local copy equals the field value the submitted tasks are tagged
        // with.
        final int generation = ++this.generation;
        // A released view has a null executor; a new two-thread pool is created so a later
        // loadMedia still loads thumbnails.
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newFixedThreadPool(2);
        }
        synchronized (this.frames) {
            this.frames.clear();
        }
        // Slots are sized from thumbHeight (40 dp); the drawn width is then stretched to fill the
        // strip.
        this.frameSize = this.thumbHeight;
        int width = getWidth() - this.horizontalInset;
        if (width <= 0 || this.frameSize <= 0) {
            return;
        }
        // At least one slot and at most 60. Example: 30 px of strip and 120 px slots gives 30 /
        // 120 = 0, raised to 1 slot of 30 px.
        this.frameCount = Math.max(1, Math.min(width / this.frameSize, 60));
        this.frameWidth = width / this.frameCount;
        // Placeholders, filled in by the loader tasks
        synchronized (this.frames) {
            for (int i = 0; i < this.frameCount; i++) {
                this.frames.add(null);
            }
        }
        // Integer division drops the remainder: 10001 ms over 8 slots gives 1250 ms.
        final long stepMs = (this.durationMs / this.frameCount);
        for (int i = 0; i < this.frameCount; i++) {
            final int index = i;
            this.executor.execute(new FrameLoadTask(this, generation, stepMs, index));
        }
    }

    /**
     * Position is not clamped here, and the left label shows the given time, replacing the range
     * start text; invalidate requires the UI thread.
     */
    public final void setProgress(float position, long timeMs) {
        this.position = position;
        this.startLabel = TimeFormatter.formatTime(timeMs);
        invalidate();
    }

    /**
     * Clamped to 0..1 only; unlike dragging, nothing keeps start below endFraction.
     */
    public final void setStartFraction(float startFraction) {
        this.startFraction = Math.max(0f, Math.min(1f, startFraction));
        clampPosition();
        invalidate();
    }

    public final void setEndFraction(float endFraction) {
        this.endFraction = Math.max(0f, Math.min(1f, endFraction));
        clampPosition();
        invalidate();
    }

    /**
     * Order matters: old bitmaps are cleared first, the old extractor is released before its
     * replacement is set, and reloadFrames is posted so it runs after the requested layout, when
     * getWidth is likely set.
     */
    public final void loadMedia(long durationMs, long startOffsetMs, String videoPath) {
        clearFrames();
        this.startFraction = 0.0f;
        this.endFraction = 1.0f;
        this.durationMs = durationMs;
        this.startOffsetMs = startOffsetMs;
        this.endLabel = TimeFormatter.formatTime(durationMs);
        synchronized (this.lock) {
            if (this.thumbnailSource != null) {
                this.thumbnailSource.release();
            }
            this.thumbnailSource = new ThumbnailExtractor();
            this.thumbnailSource.setDataSource(videoPath);
        }
        requestLayout();
        post(new Runnable() {
            @Override
            public void run() {
                reloadFrames();
            }
        });
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Strip width is the view width minus 32 dp, drawn from sidePadding (16 dp), leaving 16 dp
        // at each side.
        int timelineWidth = getWidth() - this.horizontalInset;

        synchronized (this.frames) {
            for (int i = 0; i < this.frames.size(); i++) {
                Bitmap bitmap = (Bitmap) this.frames.get(i);
                if (bitmap != null) {
                    int left = (this.frameWidth * i) + this.sidePadding;
                    this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    this.dstRect.set(left, 0, left + this.frameWidth, this.timelineHeight);
                    canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, null);
                }
            }
        }

        // Example: width 1080, inset 96 gives 984; sidePadding 48 and startFraction 0.25 give 48 +
        // 246 = 294 px.
        int leftX = (int) (this.sidePadding + (timelineWidth * this.startFraction));
        int rightX = (int) (this.sidePadding + (timelineWidth * this.endFraction));

        // Dims the strip left of the start handle and right of the end handle with dimPaint.
        canvas.drawRect(this.sidePadding, 0, leftX, this.timelineHeight, this.dimPaint);
        canvas.drawRect(rightX + this.handleInset, 0, this.sidePadding + timelineWidth + this.handleInset, this.timelineHeight, this.dimPaint);

        // Outlines the selection with handlePaint: left bar, right bar, then top and bottom edges.
        canvas.drawRect(leftX, this.handleTop, leftX + this.handleStroke, this.handleBottom, this.handlePaint);
        canvas.drawRect(this.handleStroke + rightX, this.handleTop, this.handleInset + rightX, this.handleBottom, this.handlePaint);
        canvas.drawRect(this.handleStroke + leftX, this.handleTop, this.handleInset + rightX, 0, this.handlePaint);
        canvas.drawRect(this.handleStroke + leftX, this.handleBottom - this.handleStroke, rightX + this.handleInset, this.handleBottom, this.handlePaint);

        // The left grip extends handleOffset to the left of leftX, outside the selection.
        this.handleRect.set(leftX - this.handleOffset, this.handleTop, leftX + this.handleStroke, this.handleBottom);
        canvas.drawRoundRect(this.handleRect, this.cornerRadius, this.cornerRadius, this.handlePaint);

        if (this.leftHandle != null) {
            // Centers the icon vertically within handleSlot, measured from handleTop.
            int top = this.handleTop + ((this.handleSlot - this.iconSize) / 2);
            this.leftHandle.setBounds(leftX - this.handleOffset, top, leftX + this.handleStroke, top + this.iconSize);
            this.leftHandle.draw(canvas);
        }

        this.handleRect.set(this.handleStroke + rightX, this.handleTop, this.handleWidth + rightX, this.handleBottom);
        canvas.drawRoundRect(this.handleRect, this.cornerRadius, this.cornerRadius, this.handlePaint);

        if (this.rightHandle != null) {
            int top = this.handleTop + ((this.handleSlot - this.iconSize) / 2);
            this.rightHandle.setBounds(this.handleStroke + rightX, top, rightX + this.handleWidth, top + this.iconSize);
            this.rightHandle.draw(canvas);
        }

        // The playhead is a bar progressWidth wide centered on its x and progressLineHeight tall.
        float progressX = this.sidePadding + (timelineWidth * this.position);
        this.progressRect.set(progressX - (this.progressWidth / 2f), 0, progressX + (this.progressWidth / 2f), this.progressLineHeight);
        canvas.drawRect(this.progressRect, this.progressPaint);

        // Ascent is negative, so its absolute value puts the top of the text at handleBottom plus
        // twice handleTop, below the handles.
        float textBaseline = Math.abs(this.textPaint.getFontMetrics().ascent) + this.handleBottom + (this.handleTop * 2);
        canvas.drawText(this.startLabel, this.sidePadding, textBaseline, this.textPaint);
        float endLabelWidth = this.textPaint.measureText(this.endLabel);
        // Right-aligns the end label to sidePadding from the right edge.
        canvas.drawText(this.endLabel, getWidth() - endLabelWidth - this.sidePadding, textBaseline, this.textPaint);
    }

    /**
     * Keys l, r, p and s must match onSaveInstanceState; durationMs and thumbnails are not
     * restored here.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            this.startFraction = bundle.getFloat("l");
            this.endFraction = bundle.getFloat("r");
            this.position = bundle.getFloat("p");
            super.onRestoreInstanceState(bundle.getParcelable("s"));
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("s", super.onSaveInstanceState());
        bundle.putFloat("l", this.startFraction);
        bundle.putFloat("r", this.endFraction);
        bundle.putFloat("p", this.position);
        return bundle;
    }

    /**
     * Slot count and width depend only on width, so height changes keep the loaded frames.
     */
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width != oldWidth) {
            reloadFrames();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        int width = getWidth() - this.horizontalInset;
        int leftX = (int) (this.sidePadding + (width * this.startFraction));
        int rightX = (int) (this.sidePadding + (width * this.endFraction));
        int posX = (int) (this.sidePadding + (width * this.position));
        // Action codes are MotionEvent constants: 0 down, 2 move, 1 up, 3 cancel.
        if (motionEvent.getAction() == 0) {
            if (Math.abs(x - leftX) < this.touchRegion) {
                this.leftDragging = true;
                this.dragOffset = x - leftX;
                this.dragMode = 0;
            } else if (Math.abs(x - rightX) < this.touchRegion) {
                this.rightDragging = true;
                this.dragOffset = x - rightX;
                this.dragMode = 1;
            } else if (Math.abs(x - posX) < this.touchRegion) {
                this.positionDragging = true;
                this.dragOffset = x - posX;
                this.dragMode = 2;
            } else if (x > leftX && x < rightX) {
                // Tap inside the selection jumps the playhead there
                this.position = Math.max(this.startFraction, Math.min(this.endFraction, (x - this.sidePadding) / width));
                if (this.listener != null) {
                    this.listener.onPositionChanged(this.position);
                    this.listener.onDragStarted(2);
                    this.listener.onDragEnded(this.position, 2);
                }
                invalidate();
                return true;
            } else {
                // Touches outside every marker and the selection return false so the parent can
                // take them.
                return false;
            }
            this.touchDownX = x;
            this.dragMoved = false;
            return true;
        } else if (motionEvent.getAction() == 2) {
            if (this.leftDragging || this.rightDragging || this.positionDragging) {
                if (!this.dragMoved) {
                    if (Math.abs(x - this.touchDownX) > this.touchSlop) {
                        this.dragMoved = true;
                        // Once a drag is confirmed, ancestors such as scroll containers stop
                        // intercepting this gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        if (this.listener != null) {
                            this.listener.onDragStarted(this.dragMode);
                        }
                    } else {
                        // Below touchSlop the event is consumed but nothing moves or is reported.
                        return true;
                    }
                }
                // Example: strip 984, sidePadding 48, dragOffset 6, finger at 300 gives (300 - 48
                // - 6) / 984 = 0.25.
                float fraction = Math.max(0f, Math.min(1f, (x - this.sidePadding - this.dragOffset) / width));
                // Keep the handles at least one second apart
                float minGap = this.durationMs > 0 ? (1000f / this.durationMs) : 0f;
                if (this.leftDragging) {
                    // Example: 20000 ms duration gives a 0.05 gap, so with end at 0.5 the start
                    // stops at 0.45.
                    this.startFraction = Math.min(fraction, this.endFraction - minGap);
                    clampPosition();
                    if (this.listener != null) {
                        this.listener.onStartChanged(this.startFraction);
                        this.listener.onPositionChanged(this.position);
                    }
                } else if (this.rightDragging) {
                    this.endFraction = Math.max(fraction, this.startFraction + minGap);
                    clampPosition();
                    if (this.listener != null) {
                        this.listener.onEndChanged(this.endFraction);
                        this.listener.onPositionChanged(this.position);
                    }
                } else if (this.positionDragging) {
                    this.position = Math.max(this.startFraction, Math.min(this.endFraction, fraction));
                    if (this.listener != null) {
                        this.listener.onPositionChanged(this.position);
                    }
                }
                invalidate();
                return true;
            }
            return false;
        } else if (motionEvent.getAction() != 1 && motionEvent.getAction() != 3) {
            return false;
        } else {
            if (this.leftDragging || this.rightDragging || this.positionDragging) {
                // onDragEnded is sent only after a confirmed drag; a press that never passed
                // touchSlop reports nothing.
                if (this.dragMoved && this.listener != null) {
                    // Reports the value the drag changed: startFraction for mode 0, endFraction
                    // for mode 1, position otherwise.
                    float value = this.position;
                    if (this.dragMode == 0) {
                        value = this.startFraction;
                    } else if (this.dragMode == 1) {
                        value = this.endFraction;
                    }
                    this.listener.onDragEnded(value, this.dragMode);
                }
                this.positionDragging = false;
                this.rightDragging = false;
                this.leftDragging = false;
                this.dragMode = -1;
                this.dragMoved = false;
                invalidate();
                return true;
            }
            return false;
        }
    }
}
