/*
 * Image view whose measured height is forced to equal its measured width, so it is square at
 * whatever width its parent allows.
 */
package dormetix.videocutter.audiovideocutter.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class squreImageView extends AppCompatImageView {

    public squreImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
    }
    public squreImageView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Normal measuring runs first so the width reflects the spec; 300 px wide gives 300 by 300
        // whatever the image shape.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }

}
