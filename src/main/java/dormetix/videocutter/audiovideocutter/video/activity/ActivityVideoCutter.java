/*
 * Runs a video-trimming screen: it loads one video, lets the user set start and end trim points on
 * a zoomable timeline, and hands a cut command to a bound background service. loadFile reads the
 * duration, loads the timeline and puts the full-length base entry into zoomHistory. Marker taps,
 * step buttons and zoom buttons then change startPos and endPos and call updateTrimUi, which keeps
 * the length label and zoom controls in step. Seeks go through seekTo, which records a pending
 * target that getCurrentPosition reports until the player catches up. The convert button binds the
 * service when needed, and onServiceConnected clicks convert again to start the job.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;
import dormetix.videocutter.audiovideocutter.video.widget.PlaybackMessageHandler;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;
import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton;
import dormetix.videocutter.audiovideocutter.widgets.VideoTimelinePlayViewZoom;

import com.admob.ads.cmd.CmdService;
import com.admob.ads.cmd.FFmpegMeta;
import com.admob.ads.cmd.ServiceUtils;
import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.prbe.Prbeoprn;

import app.datasource.DialogCloseListener;
import app.datasource.LongTriple;
import app.datasource.MediaUtils;

import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton.RepeatListener;

import app.permission.PermissionGranted;
import app.permission.PermissionHelper;

import app.files.FileUtils;

import handlers.CmdServiceListener;
import handlers.CutterDialogListener;

import app.wrappers.MultiCallbackAdapter;

import app.media.helpers.BackPressedHandler;

import app.audioresult.FileResultSheet;

import app.storage.AppDirs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own service connection, player-prepared listener, click listener and repeat
 * listener, so every button and marker event is routed through onClick or onRepeat.
 */
public class ActivityVideoCutter extends ActivityPermissionWithEventBus implements ServiceConnection,
        IntrfceMediaPlayer.OnPreparedListener, View.OnClickListener, RepeatListener {

     /**
      * Created in onCreate and added to the player frame; onPrepared, seekTo and pausePlayback all
      * read its mediaPlayer.
      */
     public ABVideoView videoView;
     public String inputPath;
     public CmdService cmdService;
     public  TextView trimLengthText;
     public  Button convertButton;
     /**
      * Set to endPos - startPos by updateTrimUi; the convert branch compares it with
      * AppDirs.minDurationMs before showing an ad.
      */
     public  long trimLength;
     public TextView zoomIndicator;
     public LinearLayout processingLayout;
     public ServiceUtils.ServiceToken serviceToken;
     public  ProgressBar progressBar;
     /**
      * Returned by syncZoomToPlayback when it leaves playback alone, and compared with the view's
      * playerState.
      */
     public static final int emptyCode = 0;
     public  TextView startTimeText;
     public  TextView endTimeText;
     /**
      * Full length of the loaded file in milliseconds, set by loadFile; it bounds moveEndForward
      * and the stop marker.
      */
     public  long durationMs;
     public VideoTimelinePlayViewZoom timeline;
     /**
      * Step for every trim nudge, and also the minimum gap in milliseconds between throttledSeek
      * seeks.
      */
     public final int seekIntervalMs = 100;
     /**
      * Passed to each repeating button as its repeat interval, so a held button nudges a marker
      * every 20 ms.
      */
     public final int repeatDelayMs = 20;
     public Group zoomGroup;
     /**
      * Absolute trim start in the whole file, kept in absolute milliseconds even while the
      * timeline shows a zoomed window.
      */
     public long startPos = 0;
     public String outputPath;
     public long endPos = 0;
     /**
      * Prefix of the cut command assembled in the convert branch of onClick.
      */
     public final String videoCodecArgs = "-vcodec libx264";
     /**
      * Absolute start of the window the timeline currently shows; zoom in and zoom out set it.
      */
     public long zoomStartPos = 0;
     /**
      * Length of the shown window in milliseconds; zoom in sets it to the trim length.
      */
     public long zoomSpan = 0;
     public boolean isZoomed = false;
     /**
      * Stack of LongTriple(start, end, span) levels: loadFile puts the full-file base entry, zoom
      * in pushes, zoom out pops.
      */
     public ArrayList zoomHistory;
     /**
      * Level restored by the last zoom out, copied from the entry below the top of zoomHistory.
      */
     public long prevEndPos = 0;
     public long prevStartPos = 0;
     public long prevSpan = 0;
     public ImageView zoomOutButton;
     public File outputDir;
     public ImageView playButton;
     public ImageView zoomInButton;
     /**
      * When true, handleBack asks for confirmation before leaving.
      */
     public boolean hasUnsavedChanges = false;
     /**
      * Set by loadFile; while false, the convert button loads the file instead of cutting it.
      */
     public boolean fileLoaded = false;

     /**
      * Seeks only when the player is prepared and more than seekIntervalMs has passed since the
      * last seek done here. With lastUpdateTime 1,000, a call at 1,050 is ignored and a call at
      * 1,101 seeks.
      */
     public static void throttledSeek(ActivityVideoCutter cutter, long time) {
        long now = System.currentTimeMillis();
        if (cutter.isPrepared && (cutter.lastUpdateTime + cutter.seekIntervalMs) < now) {
            cutter.seekTo(time);
            cutter.lastUpdateTime = System.currentTimeMillis();
        }
    }
    /**
     * Main-looper handler whose messages PlaybackMessageHandler processes; pausePlayback, onStart
     * and onMessageEvent add or remove its queued messages.
     */
    public final  Handler uiHandler = new Handler(Looper.getMainLooper(), new PlaybackMessageHandler(this,1));
    /**
     * -1 means no seek is pending; seekTo sets both values and getCurrentPosition clears them.
     */
    public long pendingSeekPos = -1;
    public long pendingSeekOrigin = -1;
    public boolean isPrepared = false;
    /**
     * elapsedRealtime of the last skip that skipBy accepted.
     */
    public long lastSeekTime;
    public long lastUpdateTime;

    /**
     * Formats the value as a UTC time of day, so a value under 24 hours reads as HH:mm:ss.SSS, and
     * a leading "00:" hour is dropped. For example 83,500 gives "00:01:23.500", then "01:23.500";
     * 3,723,000 keeps "01:02:03.000". The same strings go into the cut command.
     */
    public static String formatTime(long millis) {
        try {
            Date date = new Date(millis);
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String result = fmt.format(date);
            if (result.length() > 7 && result.startsWith("00:")) {
                result = result.substring(3);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string is returned if formatting throws.
            return "";
        }
    }
    /**
     * In the shown code only onNewIntent writes this, resetting it to 0.
     */
    public float zoomLevel;
    /**
     * Trim bounds captured just before a zoom out, so they can be re-expressed as fractions of the
     * restored window.
     */
    public long savedStartPos;
    public long savedEndPos;
    @Override
    public final void onRepeat(RepeatingImageButton btn) {
        switch (btn.getId()){
            case R.id.btn_rpt_left_min:
                moveStartBack();
                break;
            case R.id.btn_rpt_left_max:
                moveStartForward();
                break;
            case R.id.btn_rpt_rght_min:
                moveEndBack();
                break;
            case R.id.btn_rpt_rght_max:
                moveEndForward();
                break;
        }
    }

    /**
     * Moves the start 100 ms later only if more than 100 ms would remain before the end. With
     * start 4,800 and end 5,000, the new start 4,900 leaves a gap of exactly 100, so nothing
     * changes. Playback pauses either way.
     */
    public final void moveStartForward() {
        long newStart = startPos + seekIntervalMs;
        if ((endPos - newStart) > seekIntervalMs) {
            startPos = newStart;
            startTimeText.setText(formatTime(newStart));
            // The handle fraction is relative to the shown window: (startPos - startOffsetMs) /
            // durationMs of the timeline.
            timeline.setStartFraction((float) (startPos - timeline.startOffsetMs) / timeline.durationMs);
            updateTrimUi();
        }
        pausePlayback();
    }

    /**
     * Stops at zero. A start of 50 would become -50, so it stays at 50.
     */
    public final void moveStartBack() {
        long newStart = startPos - seekIntervalMs;
        if (newStart >= 0) {
            startPos = newStart;
            startTimeText.setText(formatTime(newStart));
            timeline.setStartFraction((float) (startPos - timeline.startOffsetMs) / timeline.durationMs);
            updateTrimUi();
        }
        pausePlayback();
    }

    /**
     * The end may reach durationMs exactly but never pass it.
     */
    public final void moveEndForward() {
        long newEnd = endPos + seekIntervalMs;
        if (newEnd <= durationMs) {
            endPos = newEnd;
            endTimeText.setText(formatTime(newEnd));
            timeline.setEndFraction((float) (endPos - timeline.startOffsetMs) / timeline.durationMs);
            updateTrimUi();
        }
        pausePlayback();
    }
    /**
     * The end must stay strictly after the start.
     */
    public final void moveEndBack() {
        long newEnd = endPos - seekIntervalMs;
        if (newEnd > startPos) {
            endPos = newEnd;
            endTimeText.setText(formatTime(newEnd));
            timeline.setEndFraction((float) (endPos - timeline.startOffsetMs) / timeline.durationMs);
            updateTrimUi();
        }
        pausePlayback();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; the four step-button ids share their methods with
        // onRepeat.
        int id = view.getId();
        if (id == R.id.ffwd_imgbtn) {
            // Jumps 10 s ahead, then syncZoomToPlayback pulls playback back to the trim start if
            // it has left the trim range.
            skipBy(TimeUnit.SECONDS.toMillis(10));
            syncZoomToPlayback();
        }
        else if (id == R.id.rew_imgbtn) {
            skipBy(-TimeUnit.SECONDS.toMillis(10));
            syncZoomToPlayback();
        }
        else if (id == R.id.player_overlay_play) {
            // Until loadFile has prepared a player, the play toggle does nothing.
            if (videoView.mediaPlayer == null) return;
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                if (videoView.mediaPlayer != null) {
                    // When zoomed, playback starts and then jumps to the trim start.
                    if (isZoomed) {
                        videoView.startPlayer();
                        seekTo(startPos);
                    } else {
                        videoView.startPlayer();
                    }
                }
            }
        }
        else if (id == R.id.button_zoom_in) {
            try {
                hasUnsavedChanges = true;
                if (timeline != null) {
                    // The timeline holds the handles as fractions of the shown window, and these
                    // lines turn them back into absolute times. In a zoomed window starting at
                    // 10,000 with span 20,000, fractions 0.25 and 0.75 give 15,000 and 25,000.
                    // Unzoomed with 60,000 ms, 0.1 gives 6,000.
                    float prevStartFrac = timeline.startFraction;
                    float prevEndFrac = timeline.endFraction;
                    boolean zoomed = isZoomed;
                    long zStart = zoomStartPos;
                    long prevSpan = zoomSpan;
                    long duration = durationMs;

                    if (zoomed) {
                        startPos = zStart + ((long) (prevSpan * prevStartFrac));
                        endPos   = zStart + ((long) (prevSpan * prevEndFrac));
                    } else {
                        startPos = (long) (duration * prevStartFrac);
                        endPos   = (long) (duration * prevEndFrac);
                    }
                }
                // The new window is exactly the current trim range, so after reloading, the
                // handles sit at the window edges.
                zoomSpan = endPos - startPos;
                if (timeline != null) {
                    timeline.loadMedia(zoomSpan, startPos, inputPath);
                    zoomHistory.add(new LongTriple(startPos, endPos, zoomSpan));
                    zoomStartPos = startPos;
                    seekTo(zoomStartPos);
                    isZoomed = true;
                    // The progress marker is reset to the start of the new window.
                    timeline.setProgress(0, zoomStartPos);
                    updateTrimUi();
                }
            } catch (Exception ex) {
            }

        }
        else if (id == R.id.button_zoom_out) {
            try {
                hasUnsavedChanges = true;
                // Absolute bounds are saved before the window changes, because the fractions below
                // are computed from them.
                savedStartPos = startPos;
                savedEndPos = endPos;

                if (zoomHistory != null) {
                    // The top entry is the current window and the one below it is the level to
                    // restore, so at least two entries are needed; updateTrimUi enables this
                    // button only when the size is above one.
                    LongTriple prev = (LongTriple) zoomHistory.get(zoomHistory.size() - 2);
                    prevEndPos = prev.second;
                    // With the base entry (start, duration, duration), these assignments make
                    // prevEndPos the full duration and prevStartPos 0, so the timeline reloads the
                    // whole file.
                    prevStartPos = prev.first;
                    prevSpan = prev.third;
                    // prevStartPos thus holds that level's start, prevEndPos its end and prevSpan its
                    // length.
                }
                if (timeline != null) {
                    timeline.loadMedia(prevSpan, prevStartPos, inputPath);
                }

                zoomStartPos = prevStartPos;
                zoomSpan = prevSpan;
                seekTo(savedStartPos);
                timeline.setProgress(0, zoomStartPos);

                // The current level is popped only after the previous window has been loaded.
                zoomHistory.remove(zoomHistory.size() - 1);
                float newDuration = prevSpan;
                // The saved bounds become fractions of the restored window. With window start 0
                // and span 60,000, saved bounds 15,000 and 25,000 give 0.25 and about 0.4167.
                float startFraction = (savedStartPos - prevStartPos) / newDuration;
                float endFraction = (savedEndPos - prevStartPos) / newDuration;

                timeline.setStartFraction(startFraction);
                timeline.setEndFraction(endFraction);
                timeline.setProgress(startFraction, savedStartPos);

                updateTrimUi();

            } catch (Exception ex) {
            }
        }
        else if (id == R.id.progress_close) {
            // Only hides the progress overlay; the running job is not touched here.
            processingLayout.setVisibility(View.INVISIBLE);
        }
        else if (id == R.id.convert) {
            // With no file loaded yet, the path comes from the service and the file is loaded
            // instead of cut.
            if (!fileLoaded) {
                if (cmdService != null) {
                    inputPath = cmdService.getInputFilePath();
                    loadFile(inputPath);
                }
            } else {
                pausePlayback();
                long duration = endPos - startPos;
                // Ranges no longer than AppDirs.minDurationMs are refused with a short message.
                if (duration <= AppDirs.minDurationMs) {
                    Toast.makeText(this, R.string.file_smal, Toast.LENGTH_SHORT).show();
                } else if (cmdService != null) {
                    // While a job is running: at progress 100 the service is stopped; otherwise a
                    // dialog asks before cancelling.
                    if (cmdService.getIsProcessRunning()) {
                        if (cmdService.getProgress() == 100) {
                            cmdService.stop();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.operation_progrs));
                            alertDialog.setMessage(getString(R.string.cancel_task));
                            alertDialog.setPositiveButton(android.R.string.ok, new CutterDialogListener(this, 1));
                            alertDialog.setNegativeButton(android.R.string.cancel, new DialogCloseListener(11));
                            alertDialog.create().show();
                        }
                    } else {
                        // The output file is named after the input file, made unique within
                        // outputDir.
                        String inputFileName = new File(inputPath).getName();
                        outputPath = FileUtils.getUniqueFile(this.outputDir, inputFileName, null)
                                .getAbsolutePath();
                        // Start and length are both written with formatTime. Start 83,500 and end
                        // 95,000 give "-ss 01:23.500 -t 00:11.500", and the last argument to
                        // processCmd is the length in whole seconds, 11.
                        String command = videoCodecArgs +
                                " -ss " + formatTime(startPos) +
                                " -t " + formatTime(endPos - startPos) +
                                " -vcodec copy -acodec copy ";
                        ArrayList<String> inputPaths = new ArrayList<>();
                        inputPaths.add(inputPath);

                        this.cmdService.processCmd(inputPaths,
                                outputPath, command, (int) (endPos - startPos) / 1000);

                        processingLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(70);
                    }
                } else {
                    // With no service yet, it binds; onServiceConnected clicks convert again once
                    // cmdService is set, so this branch then continues the cut.
                    this.serviceToken = ServiceUtils.bindToService(this, this);
                }
            }
            try {
                // Runs after every convert branch and uses the last trimLength that updateTrimUi
                // computed.
                if (trimLength > AppDirs.minDurationMs && !this.isFinishing()) {
                    adController.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.start_time_marker) {
            // Both cases set the start to the player's current position. When zoomed, the handle
            // takes the timeline's own position fraction; unzoomed, it divides by the whole
            // duration.
            if (isZoomed) {
                long curTime = videoView.getCurrentPosition();
                if (curTime >= 0) {
                    startPos = curTime;
                    startTimeText.setText(formatTime(curTime));
                    VideoTimelinePlayViewZoom playview = timeline;
                    playview.setStartFraction(playview.position);
                    updateTrimUi();
                }
                pausePlayback();
            } else {
                long curTime = videoView.getCurrentPosition();
                if (curTime >= 0) {
                    startPos = curTime;
                    startTimeText.setText(formatTime(curTime));
                    timeline.setStartFraction((float) startPos / durationMs);
                    updateTrimUi();
                }
                pausePlayback();
            }
            hasUnsavedChanges = true;
        }
        else if (id == R.id.btn_rpt_left_min) {
            moveStartBack();
        }
        else if (id == R.id.btn_rpt_left_max) {
             moveStartForward();
        }
        else if (id == R.id.btn_rpt_rght_min) {
            moveEndBack();
        }
        else if (id == R.id.btn_rpt_rght_max) {
            moveEndForward();
        }

        else if (id == R.id.stop_time_marker) {
            // The end is taken only when the player position is after the start and no later than
            // the full duration; otherwise only the pause happens.
            if (isZoomed) {
                long curTime = videoView.getCurrentPosition();
                if (curTime > (startPos) && curTime <= durationMs) {
                    endPos = curTime  ;
                    endTimeText.setText(formatTime(curTime));
                    VideoTimelinePlayViewZoom playview = timeline;
                    playview.setEndFraction(playview.position);
                    updateTrimUi();
                }
                pausePlayback();
            } else {
                long curTime = videoView.getCurrentPosition();
                if (curTime > (startPos) && curTime <= durationMs) {
                    endPos = curTime ;
                    endTimeText.setText(formatTime(curTime));
                    timeline.setEndFraction((float) endPos / durationMs);
                    updateTrimUi();
                }
                pausePlayback();
            }
            hasUnsavedChanges = true;
        }
    }

    // Reports the pending seek target until the player position has caught up with it.
    public final long getCurrentPosition() {
        // Returns 0 before the view or player exists.
        if (videoView == null ) return 0L;
        IntrfceMediaPlayer player = videoView.mediaPlayer;
        if (player == null) return 0L;

        long actualPos = player.getCurrentPosition();

        if (pendingSeekPos != -1 && pendingSeekOrigin != -1) {
            // Backward seek (origin after target): the pending target is dropped once the actual
            // position lies in (target, origin] or beyond the origin. Forward seek: it is dropped
            // once the actual position passes the target. With origin 5,000 and target 15,000, an
            // actual 14,000 still returns 15,000.
            if (pendingSeekOrigin > pendingSeekPos) {
                if ((actualPos <= pendingSeekOrigin && actualPos > pendingSeekPos) || actualPos > pendingSeekOrigin) {
                    pendingSeekPos = -1;
                    pendingSeekOrigin = -1;
                }
            } else {
                if (actualPos > pendingSeekPos) {
                    pendingSeekPos = -1;
                    pendingSeekOrigin = -1;
                }
            }
        }

        if (pendingSeekPos != -1) return pendingSeekPos;
        return actualPos;
    }


    /**
     * A running job takes priority and shows hide or cancel choices. Otherwise unsaved changes
     * bring up a confirmation, and the flag is cleared when it is shown, so a second back press
     * finishes at once.
     */
    public final void handleBack() {
        if (cmdService != null && cmdService.getIsProcessRunning()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.operation_progrs));
            alertDialog.setPositiveButton(R.string.hide, new CutterDialogListener(this, 2));
            alertDialog.setNegativeButton(R.string.cancel_task, new CutterDialogListener(this, 3));
            alertDialog.create().show();
            return;
        }

        if (hasUnsavedChanges) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.are_you_sure));
            alertDialog.setMessage(getString(R.string.go_back));
            alertDialog.setPositiveButton(android.R.string.ok, new CutterDialogListener(this, 0));
            alertDialog.setNegativeButton(R.string.close, new DialogCloseListener(10));
            alertDialog.create().show();
            hasUnsavedChanges  = false;
            return;
        } else {
            finish();
        }
    }

    /**
     * The target and the position it is leaving are recorded before seeking, so getCurrentPosition
     * reports the target until playback reaches it. While durationMs is 0 the pending state is
     * still set but no real seek is issued.
     */
    public final void seekTo(long pos) {
        IntrfceMediaPlayer player = videoView.mediaPlayer;
        if (player != null) {
            pendingSeekPos = pos;
            pendingSeekOrigin = player.getCurrentPosition();
            if (durationMs > 0)  videoView.seekTo((int) pos);
        }
    }
    /**
     * Presses within 200 ms of the last accepted skip are ignored; the offset is added to the
     * player's raw position, not to a pending target.
     */
    public final void skipBy(long deltaMs) {
        if (videoView.mediaPlayer != null) {
            long now = SystemClock.elapsedRealtime();
            long interval = now - lastSeekTime;
            if (interval > 200) {
                lastSeekTime = now;
                seekTo(videoView.mediaPlayer.getCurrentPosition() + deltaMs);
            }
        }
    }
    /**
     * Acts only when the position is past startPos. It returns emptyCode after moving the progress
     * marker if the playhead is inside the trim fractions, or -1 after pausing and seeking back to
     * the trim start. With fractions 0.2 to 0.6, window start 10,000, span 20,000 and position
     * 25,000: 0.75 is outside, so it seeks to 10,000 + 4,000 = 14,000.
     */
    public final int syncZoomToPlayback() {
        if (isPrepared && videoView.mediaPlayer != null && videoView.playerState != emptyCode) {
            VideoTimelinePlayViewZoom playview = timeline;
            float startFraction = playview.startFraction;
            float endFraction = playview.endFraction;

            if (getCurrentPosition() > startPos) {
                getCurrentPosition();

                long oldPlayPos = getCurrentPosition();
                VideoTimelinePlayViewZoom timeline2 = this.timeline;
                // Position within the shown timeline. With startOffsetMs 10,000, durationMs 20,000
                // and position 15,000, this gives 0.25.
                float newPlayFraction = (float) (oldPlayPos - timeline2.startOffsetMs) / timeline2.durationMs;

                if (newPlayFraction >= startFraction && newPlayFraction <= endFraction) {
                    timeline2.setProgress(newPlayFraction, getCurrentPosition());
                    return emptyCode;
                }
                pausePlayback();

                // When zoomed, the timeline starts at startOffsetMs, so that offset is added back to
                // get an absolute time.
                long seekTarget = isZoomed ? timeline.startOffsetMs + (long)(timeline.durationMs * startFraction): (long)(timeline.durationMs * startFraction);
                seekTo(seekTarget);
                timeline.setProgress(startFraction, startPos);
                return -1;
            }
        }
        return emptyCode;
    }
    /**
     * Does nothing without a view or path; otherwise it prepares playback from position 0 and
     * clears isPrepared until onPrepared fires.
     */
    public final void loadFile(String filePath) {
        ABVideoView videoView = this.videoView;
        if (videoView != null && filePath != null) {
            fileLoaded = true;
            isPrepared = false;
            videoView.lastPath = filePath;
            videoView.videoUri = Uri.parse(filePath);
            videoView.pendingSeek = 0;
            videoView.prepareMedia();
            videoView.requestLayout();
            videoView.invalidate();
            FFmpegMeta fFmpegMeta = new FFmpegMeta();
            fFmpegMeta.setDataSource(filePath);
            // Long.parseLong throws NumberFormatException on null or non-numeric text. It is
            // caught here, so that such a file is probed below.
            try {
                // Duration comes from the file's metadata text first.
                durationMs = Long.parseLong(fFmpegMeta.extractMeta("duration"));
            } catch (NumberFormatException e) {
                durationMs = 0;
            }

            // A missing or non-positive metadata duration falls back to probing the file.
            if (durationMs < 1) {
                List list2 = MediaUtils.supportedFsTypes;
                durationMs = (long) Prbeoprn.getInstance().probeVideoDuration(filePath).mDurationMilliSec;
            }

            // The timeline starts with the whole file from startPos, which is 0 after onCreate or
            // onNewIntent.
            this.timeline.loadMedia(durationMs, startPos, filePath);
            // Base entry of zoomHistory; zoom out cannot pop it because the button is disabled at
            // size one.
            zoomHistory.add(new LongTriple(startPos, durationMs, durationMs)  );
            trimLengthText.setText(formatTime(durationMs));
            // The initial trim covers the whole file.
            endPos = durationMs;
            endTimeText.setText(formatTime(endPos));
        }
    }

    /**
     * Besides pausing, it drops any queued uiHandler message with code 2.
     */
    public final void pausePlayback() {
        if (videoView.mediaPlayer != null) {
            videoView.pausePlayer();
            uiHandler.removeMessages(2);
        }

    }

    /**
     * Opens a bottom sheet under the tag "playlistfrag"; failures are printed and ignored.
     */
    public final void showPlaylist() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FileResultSheet fileResultSheet = new FileResultSheet();
            fileResultSheet.show(fragmentManager, "playlistfrag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called from onCreate and tied to request code 123: it loads the file when permissions are
     * present, otherwise requests them.
     */
    @PermissionGranted(123)
    private  void SDandRecPermissionReq() {
        if (PermissionHelper.hasPermissions(this)) {
            try {
                loadFile(inputPath);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PermissionHelper.requestPermissions(this);
        }
    }

    /**
     * The only work besides the super call is refreshing the ad.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adController.refresh();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme preference is applied before setContentView, because the layout is inflated
        // with whatever theme is set at that moment.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("key_blk_thme", false)) {
            setTheme(R.style.AppThemeBlack);
        }
        // Content is drawn behind the system bars, which is why an insets listener is installed at
        // the end of this method.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_video_to_audio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.video_cutter));
        this.outputDir = AppDirs.getOutputDir();
        zoomHistory = new ArrayList();
        this.inputPath = MediaUtils.getInputPath(this);
        abMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onDestroy.
        abMediaPlayer.native_profileBegin("libmediaplyr.so");
        Group bitrateGroup =  findViewById(R.id.bitrate_format_group);
        bitrateGroup.setVisibility(View.GONE);
        this.startTimeText = findViewById(R.id.txt_start);
        this.endTimeText =  findViewById(R.id.txt_end);
        ImageView closeButton =  findViewById(R.id.progress_close);
        closeButton.setOnClickListener(this);
        this.trimLengthText =  findViewById(R.id.player_overlay_trim_length);
        this.zoomIndicator =  findViewById(R.id.txt_zoom_indicator);
        this.progressBar =  findViewById(R.id.progressBar);
        this.processingLayout = findViewById(R.id.processing_layout);
        this.convertButton =  findViewById(R.id.convert);
        this.convertButton.setText(R.string.cut);
        this.convertButton.setOnClickListener(this);

        ImageView startMarkerView = findViewById(R.id.start_time_marker);
        startMarkerView.setOnClickListener(this);
        ImageView endMarkerView =findViewById(R.id.stop_time_marker);
        endMarkerView.setOnClickListener(this);

        RepeatingImageButton minLeftButton = findViewById(R.id.btn_rpt_left_min);
        minLeftButton.setOnClickListener(this);
        long repeatInterval = repeatDelayMs ;
        minLeftButton.repeatListener = this;
        minLeftButton.repeatInterval = repeatInterval;

        RepeatingImageButton maxLeftButton = findViewById(R.id.btn_rpt_left_max);
        maxLeftButton.setOnClickListener(this);
        maxLeftButton.repeatListener = this;
        maxLeftButton.repeatInterval = repeatInterval;

        RepeatingImageButton minRightButton = findViewById(R.id.btn_rpt_rght_min);
        minRightButton.setOnClickListener(this);
        minRightButton.repeatListener = this;
        minRightButton.repeatInterval = repeatInterval;

        RepeatingImageButton maxRightButton = findViewById(R.id.btn_rpt_rght_max);
        maxRightButton.setOnClickListener(this);
        maxRightButton.repeatListener = this;
        maxRightButton.repeatInterval = repeatInterval;

        playButton = findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);

        zoomHistory = new ArrayList();
        zoomInButton = findViewById(R.id.button_zoom_in);
        zoomInButton.setOnClickListener(this);
        // Both zoom buttons start greyed out; updateTrimUi enables them once a trim range or zoom
        // level allows it.
        zoomInButton.setEnabled(false);
        zoomInButton.setColorFilter(Color.GRAY);

        zoomOutButton = findViewById(R.id.button_zoom_out);
        zoomOutButton.setOnClickListener(this);
        zoomOutButton.setEnabled(false);
        zoomOutButton.setColorFilter(Color.GRAY);

        this.zoomGroup = findViewById(R.id.zoom_group);
        this.timeline = findViewById(R.id.timeline);
        this.timeline.listener = new MultiCallbackAdapter(ActivityVideoCutter.this, 16);
        this.videoView = new ABVideoView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.videoView.setLayoutParams(layoutParams);
        ViewGroup viewGroup = findViewById(R.id.player_surface_frame);
        // The frame is cleared so that the created player view is its only child.
        viewGroup.removeAllViews();
        viewGroup.addView(this.videoView);
        // Set before SDandRecPermissionReq triggers loadFile, so onPrepared can mark the player
        // ready. The fields, text views, timeline and zoomHistory that loadFile uses are all
        // assigned above this point.
        this.videoView.onPreparedListener = this;
        SDandRecPermissionReq();
        try {
            adController.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adController.refresh();
        getOnBackPressedDispatcher().addCallback(this,
                new BackPressedHandler(this, 2));


        Toolbar toolbar2 = findViewById(R.id.toolbar);
        View  rootLayout = findViewById(R.id.root_layout);
        findViewById(R.id.linearlayout_ad);
        // Passes the toolbar, ad container and root layout to the insets listener so they can be
        // adjusted for the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout,
                new helpers.InsetsListener(toolbar2, findViewById(R.id.linearlayout_ad), rootLayout, 4));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vid_cutter, menu);
        return true;
    }
    /**
     * Detaches the service listener and unbinds, releases the timeline, clears every uiHandler
     * message, then releases the player; each step is guarded so a failure is only printed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (cmdService != null) {
                cmdService.setListener(null);
            }
            if (serviceToken != null) {
                ServiceUtils.unbindFromService(serviceToken);
            }
            if (timeline != null) {
                timeline.release();
            }
            uiHandler.removeCallbacksAndMessages(null);
            try {
                if (this.videoView != null) {
                    if(this.videoView.mediaPlayer != null){
                        this.videoView.releasePlayer(true);
                    }
                    this.videoView.releasePlayer(true);
                    abMediaPlayer.native_profileEnd();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. The completion event clears the unsaved flag, hides the overlay,
     * posts a task after 500 ms and broadcasts "filedel".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (isFinishing() || event == null) return;
        switch (event) {
            case "ffmpeg_excte":
                if (convertButton != null) {
                    hasUnsavedChanges  = false;
                    processingLayout.setVisibility(View.INVISIBLE);
                    uiHandler.postDelayed(new TaskRunnable(ActivityVideoCutter.this, 8), 500);
                    EventBus.getDefault().post("filedel");
                }
                break;

            case "com.android.vid.playstate":
                // Removing before resending coalesces a burst of play-state events into one
                // message 300 ms after the last.
                uiHandler.removeMessages(58);
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(58), 300);
                break;
        }
    }

    /**
     * Only a different, non-empty path resets state. startPos is zeroed and zoomHistory cleared
     * before loadFile, so the timeline reloads from 0 and the new base entry is the only level.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        String newPath = MediaUtils.getInputPath(this);
        if (newPath != null && !newPath.equals(inputPath) && !newPath.isEmpty()) {
            pausePlayback();
            inputPath = newPath;
            startPos = 0;
            endPos = 0;
            isZoomed = false;
            zoomStartPos = 0;
            zoomSpan = 0;
            hasUnsavedChanges = false;
            zoomLevel  = 0;

            if (zoomHistory != null) zoomHistory.clear();
            startTimeText.setText("00:00.0");
            zoomInButton.setEnabled(false);
            zoomInButton.setColorFilter(Color.GRAY);
            zoomOutButton.setEnabled(false);
            zoomOutButton.setColorFilter(Color.GRAY);
            if(zoomIndicator != null )zoomIndicator.setText("1x");
            loadFile(newPath);
        }
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same confirmation logic as the back handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
            case R.id.action_output:
                showPlaylist();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPrepared(IntrfceMediaPlayer player) {
         // Gates throttledSeek and syncZoomToPlayback.
         isPrepared = true;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        try {
            // Once the service is stored, performClick re-enters the convert branch, which now
            // finds cmdService set.
            this.cmdService = ((CmdService.LocalBinder) iBinder).getService();
            this.cmdService.setListener(new CmdServiceListener(this));
            if (this.convertButton != null) {
                this.convertButton.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Clearing the field makes the next convert tap bind again.
        this.cmdService = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        ABVideoView videoView = this.videoView;
        if (videoView != null) {
            // The view's saved state is restored and kept paused; message 58 is rescheduled the
            // same way as on a play-state event.
            videoView.restoreState();
            videoView.pausePlayer();
        }
        if (uiHandler != null) {
            uiHandler.removeMessages(58);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(58), 300);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Zoom in is enabled only when the trim is shorter than the shown window; a window of 60,000
     * with a 60,000 trim stays disabled. Zoom out needs more than one level, and dropping back to
     * one also clears isZoomed.
     */
    public final void updateTrimUi() {
        trimLength = endPos - startPos;
        trimLengthText.setText(formatTime(trimLength));

        if (trimLength < timeline.durationMs) {
            zoomInButton.setEnabled(true);
            zoomInButton.setColorFilter(Color.WHITE);
        } else {
            zoomInButton.setEnabled(false);
            zoomInButton.setColorFilter(Color.GRAY);
        }
        if (zoomHistory != null) {
            if (zoomHistory.size() > 1) {
                zoomOutButton.setEnabled(true);
                zoomOutButton.setColorFilter(Color.WHITE);
            } else {
                zoomOutButton.setEnabled(false);
                zoomOutButton.setColorFilter(Color.GRAY);
                isZoomed = false;
            }
            // The indicator shows the level count, so the base entry alone reads "1x" and one zoom
            // reads "2x".
            zoomIndicator.setText(zoomHistory.size() + "x");
        }
        // The zoom controls stay visible only while the trim is shorter than the full file.
        if (trimLength < durationMs) {
            zoomGroup.setVisibility(View.VISIBLE);
        } else {
            zoomGroup.setVisibility(View.INVISIBLE);
        }
    }
}
