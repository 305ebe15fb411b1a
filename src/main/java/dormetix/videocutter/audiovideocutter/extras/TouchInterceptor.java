/*
 * A ListView whose constructor reads a stored integer setting, the scaled touch slop and two
 * dimension resources in pixels.
 */
package dormetix.videocutter.audiovideocutter.extras;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ListView;

import dormetix.videocutter.audiovideocutter.R;

public class TouchInterceptor extends ListView
{
  public TouchInterceptor(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    Rect rect = new Rect();
    // Mode 0 is private mode, and -1 is returned when the key has never been stored.
    context.getSharedPreferences("Music", 0).getInt("deletemode", -1);
    ViewConfiguration.get(context).getScaledTouchSlop();
    Resources resources = getResources();
    int normalHeight = resources.getDimensionPixelSize(R.dimen.normal_height);
    int expandedHeight = resources.getDimensionPixelSize(R.dimen.expanded_height);
  }
}
