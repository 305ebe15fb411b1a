package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Action 0 opens the root directory. Action 1 opens the path typed into pathEditor. Any other
 * action opens the File stored as the clicked view's tag, so that tag must be a File.
 */
public final class FolderClickListener implements View.OnClickListener {
    public final int action;
    public final FolderPath folderPath;

    public FolderClickListener(FolderPath folderPath, int actionCode) {
        action = actionCode;
        this.folderPath = folderPath;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.folderPath.showFolder(new File("/"));
                return;
            case 1:
                // The keyboard is hidden and child 0 is shown only when opening succeeds. On
                // failure the input stays open so the path can be corrected.
                if (this.folderPath.showFolder(new File(this.folderPath.pathEditor.getText()
                        .toString()))) {
                    ((InputMethodManager) this.folderPath.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.folderPath.getWindowToken(), 0);
                    this.folderPath.setDisplayedChild(0);
                    return;
                }
                return;
            default:
                this.folderPath.showFolder((File) view.getTag());
                return;
        }
    }
}
