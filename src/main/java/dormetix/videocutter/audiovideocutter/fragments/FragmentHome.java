/*
 * Home screen with three feature buttons and three result buttons. Every click checks storage
 * permission first; without it, a dialog asks MainActivity to request it. Feature buttons set the
 * toolbar title and navigate by Navigation action, and the two video buttons also pass a mode.
 * Result buttons open bottom sheets for the audio directory, the file results, or the video
 * directory. The host must be a MainActivity, because setToolbarTitle and the dialog cast
 * getActivity to it.
 */
package dormetix.videocutter.audiovideocutter.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;

import app.permission.PermissionHelper;
import app.audioresult.AudioResultSheet;
import app.audioresult.FileResultSheet;
import app.storage.AppDirs;

import java.util.Objects;

public class FragmentHome extends DialogFragment {

    public View dormeTixButton;
    public View dormeTixResultButton;
    public View videoCutterButton;
    public View videoCutterResultButton;
    public View videoToMp3Button;
    public View videoToMp3ResultButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Runs on every view creation, so coming back to this screen resets the title to the app
        // name.
        setToolbarTitle(getResources().getString(R.string.app_name));
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.dormeTixButton = view.findViewById(R.id.btn_audio_cutter);
        this.dormeTixResultButton = view.findViewById(R.id.btn_audio_cutter_result);

        this.videoCutterButton = view.findViewById(R.id.btn_video_cutter);
        this.videoCutterResultButton = view.findViewById(R.id.btn_video_cutter_result);

        this.videoToMp3Button = view.findViewById(R.id.btn_video_to_mp3);
        this.videoToMp3ResultButton = view.findViewById(R.id.btn_video_to_audio_result);



        dormeTixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked on every click rather than cached, since it can change
                // while the app runs.
                if(hasStoragePermission()){
                    try {
                        // The title is set before navigating, so it has already changed if
                        // navigate throws.
                        FragmentHome.this.setToolbarTitle(FragmentHome.this.getResources().getString(R.string.audio_cutter));
                        NavHostFragment.findNavController(FragmentHome.this).navigate(R.id.action_home_to_audio_cutter);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    showPermissionDialog();
                }

            }
        });


        dormeTixResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasStoragePermission()){
                    try {
                        FragmentManager fm = ((AppCompatActivity) FragmentHome.this.getActivity()).getSupportFragmentManager();
                        // All three sheets use the tag "playlistfrag"; this one is given the audio
                        // output directory path.
                        AudioResultSheet.newInstance(AppDirs.getAudioDir().getAbsolutePath()).show(fm, "playlistfrag");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }else {
                    showPermissionDialog();
                }

            }
        });


        videoCutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasStoragePermission()){
                    try {
                        FragmentHome.this.setToolbarTitle(FragmentHome.this.getResources().getString(R.string.video_cutter));
                        Bundle bundle = new Bundle();
                        // Mode 1 goes both into the navigation arguments and into
                        // MyApplication.instance.pendingMode. Keep the two in step.
                        bundle.putInt(AppDirs.EXTRA_MODE, 1);
                        MyApplication.instance.pendingMode = 1;
                        NavHostFragment.findNavController(FragmentHome.this).navigate(R.id.action_home_to_video_cutter, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    showPermissionDialog();
                }

            }
        });


        videoCutterResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasStoragePermission()){
                    try {
                        FragmentManager fm = ((AppCompatActivity) FragmentHome.this.getActivity()).getSupportFragmentManager();
                        // Unlike the two AudioResultSheet buttons, this sheet is created with no
                        // directory argument.
                        new FileResultSheet().show(fm, "playlistfrag");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }else {
                    showPermissionDialog();
                }

            }
        });



        videoToMp3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This outer catch also covers the permission check and the dialog; the other
                // buttons have no such wrapper.
                try
                {
                    if(hasStoragePermission()){
                        try {
                            FragmentHome.this.setToolbarTitle(FragmentHome.this.getResources().getString(R.string.video_to_audio));
                            Bundle bundle = new Bundle();
                            // Mode 2 is the converter's counterpart of mode 1 and is also kept in
                            // step with pendingMode.
                            bundle.putInt(AppDirs.EXTRA_MODE, 2);
                            MyApplication.instance.pendingMode = 2;
                            NavHostFragment.findNavController(FragmentHome.this).navigate(R.id.action_home_to_audio_converter, bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        showPermissionDialog();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });


        videoToMp3ResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasStoragePermission()){
                    try {
                        FragmentManager fm = ((AppCompatActivity) FragmentHome.this.getActivity()).getSupportFragmentManager();
                        // The same AudioResultSheet is pointed at the video output directory.
                        AudioResultSheet.newInstance(AppDirs.getVideoDir().getAbsolutePath()).show(fm, "playlistfrag");
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }else {
                    showPermissionDialog();
                }

            }
        });


    }

    public boolean hasStoragePermission() {
        // Returns true only when the storage (from Android 13 the media) permissions are granted.
        return PermissionHelper.hasPermissions(getContext());
    }

    public void setToolbarTitle(String title) {
        // The cast throws ClassCastException if the host is not MainActivity. requireNonNull
        // throws when the fragment is detached. Both happen before the try, so neither is caught
        // here.
        MainActivity act = (MainActivity) getActivity();
        Objects.requireNonNull(act);
        try {
            act.toolbar.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void showPermissionDialog(){
        // Builds a titleless dialog from a custom layout and shows it; only the Allow button is
        // wired up.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_permission);
        Button allowButton = dialog.findViewById(R.id.allow_button);

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read at click time, not when the dialog is built. The dialog
                // closes whether or not the permission request succeeds.
                MainActivity act = (MainActivity) getActivity();
                act.SDandRecPermissionReq();
                dialog.dismiss();
            }
        });

        dialog.show();
    }



}
