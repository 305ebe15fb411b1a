/*
 * An ad-backed screen with a back-enabled toolbar and no title. It is laid out edge to edge, with
 * window insets handled by an InsetsListener over the toolbar, the ad container and the root
 * layout. Ads are refreshed on creation and on each configuration change the activity receives.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityAds;

import helpers.InsetsListener;

public class VideoSearchActivity extends ActivityAds {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adController.refresh();
    }

    public void onCreate(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        // Content is laid out behind the system bars, so insets go to the root layout's listener
        // below instead of being applied by the window.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_video_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
        this.adController.refresh();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View rootLayout = findViewById(R.id.root_layout);

        View linearlayout_ad = findViewById(R.id.linearlayout_ad);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(toolbar, linearlayout_ad, rootLayout, 4));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
