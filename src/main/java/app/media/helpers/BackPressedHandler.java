/*
 * Back-press callback shared by several screens: kind decides which activity class the held
 * reference is cast to and what leaving that screen does. It is created enabled, so it intercepts
 * back presses until disabled. The preview player is released before finishing, the audio editor
 * finishes with a result carrying an empty "result" extra, and the cutter and video-to-MP3 screens
 * use their own back handlers.
 */
package app.media.helpers;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;
import dormetix.videocutter.audiovideocutter.activity.ActivityPreviewPlayer;
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoPlayback;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;

public final class BackPressedHandler extends OnBackPressedCallback {
    public final ActivityPermissionWithEventBus bus;
    /**
     * Must match the concrete class of bus, or the cast in handleOnBackPressed throws
     * ClassCastException. Any value outside 0 to 3 is treated as the video-to-MP3 screen.
     */
    public final int kind;

    public BackPressedHandler(ActivityPermissionWithEventBus bus, int kind) {
        super(true);
        this.kind = kind;
        this.bus = bus;
    }

    @Override
    public final void handleOnBackPressed() {
        ActivityPermissionWithEventBus bus = this.bus;
        switch (kind) {
            case 0:
                ActivityPreviewPlayer player = (ActivityPreviewPlayer) bus;
                player.releasePlayer();
                player.finish();
                return;
            case 1:
                Intent intent = new Intent();
                intent.putExtra("result", "");
                ActivityAudioEditor editor = (ActivityAudioEditor) bus;
                editor.setResult(-1, intent);
                editor.finish();
                return;
            case 2:
                ActivityVideoCutter cutter = (ActivityVideoCutter) bus;
                cutter.handleBack();
                return;
            case 3:
                ActivityVideoPlayback playback = (ActivityVideoPlayback) bus;
                FragmentManager fragmentManager = playback.getSupportFragmentManager();
                // Fragments on the back stack are popped one per press before the activity itself
                // is closed.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                    return;
                }
                playback.closeAndReturn();
                // Disabling this callback before re-dispatching lets the dispatcher pass the press
                // to the next handler instead of calling this method again in a loop.
                setEnabled(false);
                playback.getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                ActivityVideoToMp3 converter = (ActivityVideoToMp3) bus;
                converter.handleBackPress();
                return;
        }
    }
}
