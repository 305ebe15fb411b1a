/*
 * Shows a folder's absolute path as a horizontal row of tappable segments and can flip to a text
 * editor for typing a path. The flipper has two children. Child 0 holds the segment row in a
 * scroll view between a root button and an edit button. Child 1 holds an EditText and a go button.
 * showFolder rebuilds the segments and the editor text from a directory, and setEnabled picks
 * which child is shown. Root, go and segment clicks go to FolderClickListener built with 0, 1 and
 * 2, and editor actions go to FolderEditorActionListener.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import dormetix.videocutter.audiovideocutter.R;


import java.io.File;
import java.util.HashMap;

public class FolderPath extends ViewFlipper {
    public final HashMap pathMap = new HashMap<>();
    public FolderPathButton pathButton = null;
    public HorizontalScrollView scrollView = null;
    public EditText pathEditor = null;
    public ImageButton goButton = null;
    public ImageButton editButton = null;

    public FolderPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        File file = Environment.getExternalStorageDirectory();
        File file2 = Environment.getExternalStorageDirectory();

        // Switches between the two children fade in and out.
        this.setInAnimation(this.getContext(), R.anim.fade_in);
        this.setOutAnimation(this.getContext(), R.anim.fade_out);
        RelativeLayout relativelayout = new RelativeLayout(this.getContext());
        relativelayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(relativelayout);

        editButton = new ImageButton(this.getContext());
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(-2, -1);
        // Rule 11 aligns to the parent's right and 9 to its left; both edge buttons start with
        // visibility 8 (gone).
        editParams.addRule(11);
        editButton.setLayoutParams(editParams);
        editButton.setId(R.id.folder_edit_btn);
        editButton.setVisibility(8);
        relativelayout.addView(editButton);

        ImageButton rootButton = new ImageButton(this.getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(-2, -1);
        rootParams.addRule(9);
        rootButton.setLayoutParams(rootParams);
        rootButton.setId(R.id.folder_root_btn);
        rootButton.setImageResource(R.drawable.ic_home);
        rootButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rootButton.setOnClickListener(new FolderClickListener(this, 0));
        rootButton.setVisibility(8);
        relativelayout.addView(rootButton);

        scrollView = new HorizontalScrollView(this.getContext());
        // Rule 0 places the scroll view left of the edit button and rule 1 right of the root
        // button; alignWithParent makes it use the parent's edge while either button is gone.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(-2, -1);
        scrollParams.addRule(0, this.editButton.getId());
        scrollParams.addRule(1, rootButton.getId());
        scrollParams.alignWithParent = true;
        scrollView.setLayoutParams(scrollParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setHorizontalFadingEdgeEnabled(true);
        relativelayout.addView(this.scrollView);

        // The static pathIcons map is shared by all instances; "/" is mapped to the home icon on
        // every construction, always with the same value. The back-reference lets showFolder
        // create segment views with this view's context.
        FolderPathButton newPathButton = new FolderPathButton(this.getContext());
        newPathButton.folderPath = null;
        newPathButton.setOrientation(0);
        newPathButton.setOnLongClickListener(newPathButton);
        HashMap icons = FolderPathButton.pathIcons;
        icons.put("/", R.drawable.ic_home);
        this.pathButton = newPathButton;
        this.pathButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        FolderPathButton currentPathButton = this.pathButton;
        currentPathButton.folderPath = this;
        this.scrollView.addView(currentPathButton);

        RelativeLayout editLayout = new RelativeLayout(this.getContext());
        editLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(editLayout);

        this.goButton = new ImageButton(this.getContext());
        RelativeLayout.LayoutParams goParams = new RelativeLayout.LayoutParams(-2, -1);
        goParams.addRule(11);
        this.goButton.setLayoutParams(goParams);
        this.goButton.setId(R.id.folder_go_btn);
        this.goButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.goButton.setOnClickListener(new FolderClickListener(this, 1));
        editLayout.addView(this.goButton);

        this.pathEditor = new EditText(this.getContext());
        RelativeLayout.LayoutParams editorParams = new RelativeLayout.LayoutParams(-2, -1);
        editorParams.addRule(9);
        editorParams.alignWithParent = true;
        editorParams.addRule(0, this.goButton.getId());
        this.pathEditor.setLayoutParams(editorParams);
        // Input type 16 is the URI text variation and IME option 2 is the Go action.
        this.pathEditor.setInputType(16);
        this.pathEditor.setImeOptions(2);
        this.pathEditor.setId(R.id.folder_editext);
        this.pathEditor.setOnEditorActionListener(new FolderEditorActionListener(this));
        editLayout.addView(this.pathEditor);
    }

    /**
     * Returns false and leaves the segments untouched unless the file exists and is a directory.
     */
    public final boolean showFolder(File folder) {
        boolean isFolder = folder.exists() & folder.isDirectory();
        boolean shown;
        if (isFolder) {
            FolderPathButton buttons = this.pathButton;
            buttons.removeAllViews();
            StringBuilder builder = new StringBuilder();
            String absolutePath = folder.getAbsolutePath();

            // A segment is emitted at each '/' and at the last character. For
            // "/storage/emulated/0" the prefixes are "/", "/storage/", "/storage/emulated/" and
            // "/storage/emulated/0", giving four segments; File drops the trailing slash, so "/"
            // alone matches the home icon and the rest become text labels.
            for (int index = 0; index < absolutePath.length(); ++index) {
                char ch = absolutePath.charAt(index);
                builder.append(ch);
                if (ch == '/' || index == absolutePath.length() - 1) {
                    String path = builder.toString();
                    FolderPath owner = buttons.folderPath;
                    File part = new File(path);
                    HashMap icons = FolderPathButton.pathIcons;
                    View partView;
                    if (icons.containsKey(part.getAbsolutePath())) {
                        ImageButton iconButton = new ImageButton(owner.getContext());
                        partView = iconButton;
                        iconButton.setImageResource((Integer) icons.get(part.getAbsolutePath()));
                    } else {
                        TextView label = new TextView(owner.getContext());
                        partView = label;
                        label.setText(part.getName() + " / ");
                        label.setMaxLines(1);
                        // Unit 2 is scaled pixels, so labels are 16 sp; gravity 16 centers them
                        // vertically.
                        label.setTextSize(2, 16.0F);
                        label.setGravity(16);
                    }

                    partView.setBackground(null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
                    // Converts 0 dp with unit 1 (dip), so the right margin is always 0 px.
                    params.rightMargin = (int) TypedValue.applyDimension(1, 0.0F, owner.getResources().getDisplayMetrics());
                    partView.setLayoutParams(params);
                    // The tag carries the segment's File, and every segment shares listener mode
                    // 2.
                    partView.setTag(part);
                    partView.setOnClickListener(new FolderClickListener(owner, 2));
                    buttons.addView(partView);
                }
            }

            buttons.invalidate();
            // Posted to the scroll view's queue instead of run now, so it runs after the newly
            // added segments are handled.
            TaskRunnable scrollTask = new TaskRunnable(this, 2);
            this.scrollView.post(scrollTask);
            pathEditor.setText(folder.getAbsolutePath());
            shown = true;
        } else {
            shown = false;
        }

        pathMap.get(folder.getAbsolutePath());
        if (pathMap.get(folder.getAbsolutePath()) != null) {
            throw new ClassCastException();
        } else {
            return shown;
        }
    }

    /**
     * true shows child 0 and makes the editor enabled and the go button visible; false shows child
     * 1 with the editor disabled and the go button gone (8).
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            setDisplayedChild(0);
        } else {
            setDisplayedChild(1);
        }

        EditText editor = this.pathEditor;
        editor.setEnabled(enabled);
        int visibility;
        if (enabled) {
            visibility = 0;
        } else {
            visibility = 8;
        }

        this.goButton.setVisibility(visibility);
        super.setEnabled(enabled);
    }
}
