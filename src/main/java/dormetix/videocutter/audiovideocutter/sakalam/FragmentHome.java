/*
 * Shows the home screen as a dialog fragment with six buttons. Each button gets a
 * HomeMenuClickListener carrying its own index from 0 to 5. Creating the view sets the host
 * activity's toolbar title. A static helper records a pending action on the application object and
 * shows a title-less permission dialog, whose allow button gets a PermissionClickListener holding
 * this fragment and the dialog.
 */
package dormetix.videocutter.audiovideocutter.sakalam;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;

import app.audiolist.HomeMenuClickListener;
import app.audiolist.PermissionClickListener;

public class FragmentHome extends DialogFragment {

    public static void showPermissionDialog(FragmentHome fragmentHome, int action) {
        // The action is stored application-wide before the dialog shows; a later call overwrites
        // it.
        MyApplication.instance.pendingAction = action;

        // The dialog is built on the fragment's activity, so the fragment must be attached when
        // this runs.
        final Dialog dialog = new Dialog(fragmentHome.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_permission);

        Button dialogButton = dialog.findViewById(R.id.allow_button);
        dialogButton.setOnClickListener(new PermissionClickListener(fragmentHome, dialog));
        dialog.show();
    }

    public final void setToolbarTitle(String title) {
        // The host must be a MainActivity or the cast throws; a null toolbar leaves the title
        // unchanged.
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set before inflating, each time the view is created.
        setToolbarTitle(getResources().getString(R.string.appname));
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View button = view.findViewById(R.id.btn_audio_cutter);
        // The index tells the shared listener class which button was pressed, in this order: audio
        // cutter, its results, video cutter, its results, video to MP3, its results.
        button.setOnClickListener(new HomeMenuClickListener(this, 0));
        View resultButton = view.findViewById(R.id.btn_audio_cutter_result);
        resultButton.setOnClickListener(new HomeMenuClickListener(this, 1));
        View videoButton = view.findViewById(R.id.btn_video_cutter);
        videoButton.setOnClickListener(new HomeMenuClickListener(this, 2));
        View videoResultButton = view.findViewById(R.id.btn_video_cutter_result);
        videoResultButton.setOnClickListener(new HomeMenuClickListener(this, 3));
        View videoToMp3Button = view.findViewById(R.id.btn_video_to_mp3);
        videoToMp3Button.setOnClickListener(new HomeMenuClickListener(this, 4));
        View videoToMp3ResultButton = view.findViewById(R.id.btn_video_to_audio_result);
        videoToMp3ResultButton.setOnClickListener(new HomeMenuClickListener(this, 5));
    }

}
