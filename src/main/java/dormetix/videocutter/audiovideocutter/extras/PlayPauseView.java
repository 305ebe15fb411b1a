/*
 * Draws a filled circle in the color field with a play/pause drawable over it, both sized to the
 * whole view. onSizeChanged caches width and height and sets the drawable's bounds, and onDraw
 * then reads those values. Invalidations from the drawable reach this view through the callback
 * set in the constructor and the check in verifyDrawable.
 */
package dormetix.videocutter.audiovideocutter.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import widgets.IntegerProperty;
import widgets.PlayPauseDrawable;

public class PlayPauseView extends FrameLayout {
    public int color;
    public int height;
    public final PlayPauseDrawable icon;
    public final Paint paint = new Paint();
    public int width;

    static {
        new IntegerProperty(Integer.class, "color", 1);
    }

    public PlayPauseView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A FrameLayout skips onDraw by default, so without this neither the circle nor the icon
        // would be painted.
        setWillNotDraw(false);
        this.color = Color.RED;
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.icon = new PlayPauseDrawable(context);
        this.icon.setCallback(this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(this.color);

        // The circle is centred and its radius is half the shorter side: a 200 by 100 view gives
        // centre (100, 50) and radius 50.
        canvas.drawCircle((float) this.width / 2.0F, (float) this.height / 2.0F, (float) Math.min(this.width, this.height) / 2.0F, this.paint);
        this.icon.draw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.icon.setBounds(0, 0, width, height);
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        boolean verified;
        // Accepting the icon here lets its invalidate calls redraw this view.
        if (this.icon != who && !super.verifyDrawable(who)) {
            verified = false;
        } else {
            verified = true;
        }

        return verified;
    }

}
