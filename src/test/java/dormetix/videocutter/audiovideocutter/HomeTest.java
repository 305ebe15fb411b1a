/*
 * The home screen with no media permission granted, since MediaHost is never installed. All six
 * tiles must show. Tapping the audio cutter tile shows an explanation dialog whose Allow button
 * requests the media read permissions. Once they are granted and the result is delivered, the app
 * navigates to the audio cutter and titles the toolbar.
 */
package dormetix.videocutter.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import dormetix.videocutter.audiovideocutter.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeTileWithoutPermissionAsksThenGoesOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_audio_cutter, R.id.btn_audio_cutter_result, R.id.btn_video_cutter,
                R.id.btn_video_cutter_result, R.id.btn_video_to_mp3, R.id.btn_video_to_audio_result}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        activity.findViewById(R.id.btn_audio_cutter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Allow triggers the runtime permission request that the shadow records.
        dialog.findViewById(R.id.allow_button).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_MEDIA_AUDIO));
        assertTrue(asked.contains(Manifest.permission.READ_MEDIA_VIDEO));

        // The grant is made in the shadow and the result callback is called by hand, with every
        // entry set to granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Navigation after the result is posted, so the looper is idled before the destination is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.sak_audio_cutter,
                activity.navHostFragment.getNavController().getCurrentDestination().getId());
        assertEquals(activity.getString(R.string.audio_cutter), activity.toolbar.getTitle().toString());
    }
}
