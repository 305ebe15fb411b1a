/*
 * Runs the video search screen. onCreate inflates the layout, installs the toolbar as an action
 * bar with an up arrow and an empty title, makes the status bar translucent, and pads the content
 * view by the system bar insets so the layout is not drawn under the bars. The ad controller
 * inherited from ActivityAds is refreshed once onCreate has finished setting up the screen and
 * again on every configuration change. The home item closes the activity.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityAds;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ActivityVideoSearch extends ActivityAds {
    public SystemBarTintManager tintManager;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the inherited ad controller after each configuration change, such as a
        // rotation.
        adController.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
        // If any step of the translucent bar and tint setup throws, the error is printed and
        // ignored, so the screen still opens but gets no inset padding.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            int top = config.getPixelInsetTop(false);
            int right = config.getPixelInsetRight();
            int bottom = config.getPixelInsetBottom();
            // The top, right and bottom insets become padding of the root content view; left
            // padding stays 0.
            findViewById(android.R.id.content).setPadding(0, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adController.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes the screen, but the item is still passed to super, and super's
            // result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
