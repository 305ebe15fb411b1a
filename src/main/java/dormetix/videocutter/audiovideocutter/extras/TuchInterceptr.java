/*
 * A ListView that behaves like a plain ListView: touch interception and touch handling both pass
 * straight to the superclass. On construction it reads an int stored under "deletemode" in the
 * private "Music" preferences, along with the scaled touch slop and three pixel heights. It
 * exposes these values as public fields.
 */
package dormetix.videocutter.audiovideocutter.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import dormetix.videocutter.audiovideocutter.R;

public class TuchInterceptr extends ListView {
    public final int touchSlop;

    public final Rect touchRect = new Rect();

    public TuchInterceptr(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences musicPrefs =
                context.getSharedPreferences("Music",Context.MODE_PRIVATE);
        // Instance initializers run before the rest of the constructor body, so this stored value
        // replaces the -1 initializer. The value is -1 only when nothing is stored.
        deleteMode=musicPrefs.getInt("deletemode",-1);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        Resources res = getResources();
        normalHeight = res.getDimensionPixelSize(R.dimen.normal_height);
        // Integer division, so an odd pixel height rounds down: 45 gives 22.
        halfNormalHeight = normalHeight / 2;
        expandedHeight = res.getDimensionPixelSize(R.dimen.expanded_height);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        return super.onInterceptTouchEvent(ev);
    }

    public final int expandedHeight;
    public final int halfNormalHeight;
    public final int normalHeight;
    public int deleteMode=-1;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
