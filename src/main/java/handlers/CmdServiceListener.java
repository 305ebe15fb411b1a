/*
 * Forwards the command service's job progress to the progress bar of the one screen this listener
 * was built for.
 */
package handlers;

import com.admob.ads.cmd.CmdService;

import android.widget.ProgressBar;

import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter;
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3;

/**
 * Shows the running job's progress (0-99) in the progress bar of the cutter or video-to-MP3 screen.
 */
public class CmdServiceListener implements CmdService.EventListener {
    /**
     * Exactly one of these two is set, depending on which constructor was used.
     */
    private final ActivityVideoCutter cutter;
    private final ActivityVideoToMp3 toMp3;

    public CmdServiceListener(ActivityVideoCutter activity) {
        this.cutter = activity;
        this.toMp3 = null;
    }

    public CmdServiceListener(ActivityVideoToMp3 activity) {
        this.cutter = null;
        this.toMp3 = activity;
    }

    @Override
    public void onProgress(int progress) {
        // When cutter is null the MP3 screen's bar is used; a bar that is not set yet is skipped.
        ProgressBar bar = cutter != null ? cutter.progressBar : toMp3.progressBar;
        if (bar != null) {
            bar.setProgress(progress);
        }
    }
}
