package handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.admob.ads.cmd.CmdService;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityConvert;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;

/**
 * Buttons of the cutter's dialogs. 0: OK on "go back" (leave the screen); 1: OK on "cancel task";
 * 2: Hide (leave the screen, the job keeps running in the service); 3: Cancel task, then leave.
 * Serves the cutter, the video-to-MP3 screen and the convert screen alike (the latter hides its
 * progress bar on 1).
 */
public class CutterDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int kind;

    public CutterDialogListener(ActivityVideoCutter activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public CutterDialogListener(ActivityVideoToMp3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public CutterDialogListener(ActivityConvert activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean cutter = activity instanceof ActivityVideoCutter;
        boolean convert = activity instanceof ActivityConvert;
        CmdService service = convert ? ((ActivityConvert) activity).cmdService : cutter ? ((ActivityVideoCutter) activity).cmdService : ((ActivityVideoToMp3) activity).cmdService;
        switch (kind) {
            case 1:
                if (service != null) service.stop();
                (convert ? ((ActivityConvert) activity).progressBar : cutter ? ((ActivityVideoCutter) activity).processingLayout : ((ActivityVideoToMp3) activity).processingLayout)
                        .setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (service != null) service.stop();
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
        dialog.dismiss();
    }
}
