/*
 * Handles the home screen's menu buttons. Each instance holds one FragmentHome and a kind fixed at
 * construction, and onClick switches on that kind. The navigation kinds check storage permissions,
 * set the toolbar title and navigate through the fragment's NavController; without permission they
 * open the home permission dialog with the same action id. The list kinds show a result sheet on
 * the activity's support fragment manager, and do nothing without permission. Exceptions from
 * navigation and from showing a sheet are printed and swallowed, so a failed click leaves the
 * screen unchanged.
 */
package app.audiolist;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import app.audioresult.AudioResultSheet;
import app.audioresult.FileResultSheet;
import app.permission.PermissionHelper;
import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.sakalam.FragmentHome;
import app.storage.AppDirs;

public final class HomeMenuClickListener implements View.OnClickListener {
    public final FragmentHome home;

    /**
     * 0 audio cutter, 1 audio results list, 2 video cutter, 3 file results list, 4 video-to-audio
     * converter; any other value shows the results list for the video folder.
     */
    public final int kind;

    public HomeMenuClickListener(FragmentHome fragmentHome, int kind) {
        this.kind = kind;
        this.home = fragmentHome;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                FragmentHome fragmentHome = this.home;
                // The permission check is made against the activity here and in cases 2 and 4, but
                // against the context in the list cases.
                if (PermissionHelper.hasPermissions(fragmentHome.getActivity())) {
                    fragmentHome.getClass();
                    fragmentHome.setToolbarTitle(fragmentHome.getResources().getString(R.string.audio_cutter));
                    try {
                        // navigate throws when the current destination has no such action, for
                        // example after an earlier tap has already left home. The catch stops that
                        // from crashing the app.
                        NavHostFragment.findNavController(fragmentHome).navigate(R.id.action_home_to_audio_cutter);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    FragmentHome.showPermissionDialog(fragmentHome, R.id.action_home_to_audio_cutter);
                    return;
                }
            case 1:
                FragmentHome fragmentHome2 = this.home;
                if (PermissionHelper.hasPermissions(fragmentHome2.getContext())) {
                    try {
                        // The cast expects the host activity to be an AppCompatActivity. A
                        // ClassCastException, or a null activity from a detached fragment, lands
                        // in the catch.
                        FragmentManager supportFragmentManager = ((AppCompatActivity) fragmentHome2.getActivity()).getSupportFragmentManager();
                        fragmentHome2.getContext();
                        // The sheet is given the absolute path of the audio output directory. All
                        // three sheets share the tag playlistfrag.
                        AudioResultSheet.newInstance(AppDirs.getAudioDir().getAbsolutePath()).show(supportFragmentManager, "playlistfrag");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Without permission nothing happens, and unlike the navigation cases no
                    // dialog is shown.
                    return;
                }
            case 2:
                // The pending mode is stored before the permission check, so it is set even when
                // the dialog opens instead of the cutter. Its value 1 matches the EXTRA_MODE
                // argument below.
                MyApplication.instance.pendingMode = 1;
                FragmentHome fragmentHome3 = this.home;
                if (PermissionHelper.hasPermissions(fragmentHome3.getActivity())) {
                    fragmentHome3.getClass();
                    fragmentHome3.setToolbarTitle(fragmentHome3.getResources().getString(R.string.video_cutter));
                    Bundle bundle = new Bundle();
                    bundle.putInt(AppDirs.EXTRA_MODE, 1);
                    try {
                        NavHostFragment.findNavController(fragmentHome3).navigate(R.id.action_home_to_video_cutter, bundle);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    FragmentHome.showPermissionDialog(fragmentHome3, R.id.action_home_to_video_cutter);
                    return;
                }
            case 3:
                FragmentHome fragmentHome4 = this.home;
                if (PermissionHelper.hasPermissions(fragmentHome4.getContext())) {
                    fragmentHome4.getClass();
                    try {
                        FragmentManager supportFragmentManager = ((AppCompatActivity) fragmentHome4.getActivity()).getSupportFragmentManager();
                        // Unlike case 1 and the default case, this sheet is created without a
                        // directory path.
                        new FileResultSheet().show(supportFragmentManager, "playlistfrag");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 4:
                FragmentHome fragmentHome5 = this.home;
                // The whole case, including the mode write, the permission check and the dialog,
                // sits inside the try, so a failure in any of these steps is swallowed too.
                try {
                    MyApplication.instance.pendingMode = 2;
                    if (PermissionHelper.hasPermissions(fragmentHome5.getActivity())) {
                        fragmentHome5.getClass();
                        fragmentHome5.setToolbarTitle(fragmentHome5.getResources().getString(R.string.video_to_audio));
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt(AppDirs.EXTRA_MODE, 2);
                        NavHostFragment.findNavController(fragmentHome5).navigate(R.id.action_home_to_audio_converter, bundle2);
                        return;
                    }
                    FragmentHome.showPermissionDialog(fragmentHome5, R.id.action_home_to_audio_converter);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                FragmentHome fragmentHome6 = this.home;
                // Any kind outside 0 to 4 lists the video output directory, using the same sheet
                // type as case 1.
                if (PermissionHelper.hasPermissions(fragmentHome6.getContext())) {
                    try {
                        FragmentManager supportFragmentManager2 = ((AppCompatActivity) fragmentHome6.getActivity()).getSupportFragmentManager();
                        fragmentHome6.getContext();
                        AudioResultSheet.newInstance(AppDirs.getVideoDir().getAbsolutePath()).show(supportFragmentManager2, "playlistfrag");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
