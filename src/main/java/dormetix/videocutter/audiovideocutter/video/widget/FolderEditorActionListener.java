package dormetix.videocutter.audiovideocutter.video.widget;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;

/**
 * Opens the folder typed in the text field when the user submits it.
 */
public final class FolderEditorActionListener implements TextView.OnEditorActionListener {
    public final FolderPath folderPath;

    public FolderEditorActionListener(FolderPath folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Accept the IME "go" action or a pressed center/enter key
        if (i != 2) {
            // Only the key-down event counts, so one press does not open the folder twice.
            if (!(keyEvent.getAction() == 0 && (keyEvent.getKeyCode() == 23 || keyEvent.getKeyCode() == 66))) {
                return false;
            }
        }
        if (this.folderPath.showFolder(new File(textView.getText()
                    .toString()))) {
            ((InputMethodManager) this.folderPath.getContext()
                    .getSystemService("input_method")).hideSoftInputFromWindow(this.folderPath.getWindowToken(), 0);
            this.folderPath.setDisplayedChild(0);
            return true;
        }
        // Returning false when opening fails leaves the event unconsumed.
        return false;
    }
}
