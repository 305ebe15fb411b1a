/*
 * Function object that switches on kind. Kind 0 returns Boolean true for a null argument, which is
 * the Boolean form FilterIterator expects from its selector. Any other kind returns its argument
 * only if it is a PlayerSettings, and otherwise null.
 */
package app.sequence;

import app.coroutine.CoroutineElement;
import app.functions.ItemData;
import app.player.PlayerSettings;

public final class Selector implements ItemData {
    public final int kind;

    public Selector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(obj == null);
            default:
                // An argument that is not a CoroutineElement throws ClassCastException here. A
                // null argument passes the cast and returns null.
                CoroutineElement element = (CoroutineElement) obj;
                return element instanceof PlayerSettings ? (PlayerSettings) element : null;
        }
    }
}
