package app.proxy;

import android.view.View;

/**
 * Shared static helpers (core's home; others add members). View visibility: a null view is left
 * alone.
 */
public class SerialKind {
    /** The kind number of the app.serial descriptors (kept for them; no screen reads it). */
    public int kind;

    public SerialKind() {
    }

    public SerialKind(int kind) {
        this.kind = kind;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Same as setVisibility (the name the player's message handler uses). */
    public static void applyVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }
}
