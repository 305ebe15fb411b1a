/*
 * Editor-action handler for the folder path field. On a go action, or on an enter or center key
 * press, it tries to open the typed path with FolderPath.showFolder. Only when that succeeds does
 * it hide the soft keyboard and switch the displayed child back to 0.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;

public final class FolderEditorActionListener implements TextView.OnEditorActionListener {
    public final FolderPath folderPath;

    public FolderEditorActionListener(FolderPath folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Accept the IME "go" action or a pressed center/enter key
        if (actionId != EditorInfo.IME_ACTION_GO) {
            if (!(keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                return false;
            }
        }
        if (this.folderPath.showFolder(new File(textView.getText()
                    .toString()))) {
            ((InputMethodManager) this.folderPath.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.folderPath.getWindowToken(), 0);
            this.folderPath.setDisplayedChild(0);
            return true;
        }
        // Returning false when the folder cannot be shown leaves the event unconsumed and keeps
        // the keyboard and the displayed child as they were.
        return false;
    }
}
