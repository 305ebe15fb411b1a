package pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dormetix.videocutter.audiovideocutter.R;

import app.audioresult.AudioListFragment;
import app.audioresult.SimpleListFragment;
import app.storage.AppDirs;
import config.AdConfig;

/**
 * The results pages, as the home's result tiles show them: page 0 the audio cutter's results, page 1
 * the video cutter's videos. The page titles are read through {@link #context}, which
 * must be set before the adapter is attached.
 */
public class ResultPagerAdapter extends FragmentPagerAdapter {
    public Context context;

    public ResultPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page;
        String path;
        if (position == 0) {
            page = new SimpleListFragment();
            path = AppDirs.getAudioDir().getAbsolutePath();
        } else {
            page = new AudioListFragment();
            path = AppDirs.getOutputDir().getAbsolutePath();
        }
        // Both pages read their folder from the arguments in onCreate.
        Bundle args = new Bundle();
        args.putString(AdConfig.EXTRA_PATH, path);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.audio_cutter_results : R.string.video_cutter_results);
    }
}
