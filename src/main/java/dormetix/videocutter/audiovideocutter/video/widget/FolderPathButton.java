package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Row of FolderPath's path segments. A long press opens the path editor page.
 */
public final class FolderPathButton extends LinearLayout implements View.OnLongClickListener {
    /** Absolute path -> drawable shown instead of the segment's name. */
    public static final HashMap<String, Integer> pathIcons = new HashMap<>();
    public FolderPath folderPath;

    public FolderPathButton(Context context) {
        super(context);
    }

    @Override
    public boolean onLongClick(View view) {
        if (folderPath == null) {
            return false;
        }
        folderPath.setDisplayedChild(1);
        folderPath.pathEditor.requestFocus();
        return true;
    }
}
