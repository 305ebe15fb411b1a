package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;

/**
 * Buttons of the rate-the-app dialog shown on leaving the video-to-MP3 or the convert screen.
 * "Rate": the app is marked rated and, for 4 or 5 stars, its store page opens. "Later": nothing is
 * stored. Both close the dialog and the screen.
 */
public class CompletionListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;
    private final SharedPreferences.Editor editor;
    private final RatingBar ratingBar;

    public CompletionListener(Activity activity, SharedPreferences.Editor editor, RatingBar ratingBar, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.editor = editor;
        this.ratingBar = ratingBar;
    }

    public CompletionListener(Activity activity, Dialog dialog, SharedPreferences.Editor editor, SharedPreferences prefs) {
        this.activity = activity;
        this.dialog = dialog;
        this.editor = editor;
        this.ratingBar = null;
    }

    @Override
    public void onClick(View view) {
        if (ratingBar != null) {
            editor.putBoolean("app_rated", true).apply();
            if (ratingBar.getRating() >= 4) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        dialog.dismiss();
        activity.finish();
    }
}
