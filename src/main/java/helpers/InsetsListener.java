package helpers;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Edge-to-edge screens (content drawn behind the system bars): the toolbar is padded below the
 * status bar, the bottom view (ad strip or controls) above the navigation bar, and the root by
 * the side insets. kind tells the screen apart (2 audio editor, 4 video search); all do the same.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final View toolbar;
    public final View bottomView;
    public final View root;
    public final int kind;

    public InsetsListener(View toolbar, View bottomView, View root, int kind) {
        this.toolbar = toolbar;
        this.bottomView = bottomView;
        this.root = root;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        if (toolbar != null) {
            toolbar.setPadding(toolbar.getPaddingLeft(), bars.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        if (bottomView != null) {
            bottomView.setPadding(bottomView.getPaddingLeft(), bottomView.getPaddingTop(), bottomView.getPaddingRight(), bars.bottom);
        }
        if (root != null) {
            root.setPadding(bars.left, root.getPaddingTop(), bars.right, root.getPaddingBottom());
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
