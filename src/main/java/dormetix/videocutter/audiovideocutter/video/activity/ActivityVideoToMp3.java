/*
 * Extracts the audio from a video file into MP3 or AAC over a range the user trims. The input is
 * loaded into an embedded player and a zoomable timeline. The user sets start and end with marker
 * buttons and 100 ms step buttons, and can zoom the timeline into the current selection; a stack
 * of earlier windows makes zooming back out possible. On Convert the code builds ffmpeg-style
 * options and hands them to a bound command service, binding it first if needed. Event-bus strings
 * drive playback refreshes and completion handling, and the back action may ask for confirmation,
 * offer cancelling a job or show a rating prompt.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.MyApplication;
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
import app.dispatch.CallbackDispatcher;
import app.permission.PermissionGranted;
import app.permission.PermissionHelper;
import app.files.FileUtils;
import app.audioresult.AudioResultSheet;
import app.media.helpers.BackPressedHandler;

import spinner.FileAdapter;
import spinner.SpinnerItem;
import app.storage.AppDirs;

import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton.RepeatListener;

import handlers.CutterDialogListener;
import listeners.CompletionListener;
import handlers.CmdServiceListener;
import listeners.SpinnerSelectionListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityVideoToMp3 extends ActivityPermissionWithEventBus
    implements ServiceConnection, IntrfceMediaPlayer.OnPreparedListener, View.OnClickListener, RepeatListener {
  public static final int STATE_IDLE = 0;
  /**
   * Set by marker and zoom clicks. When true, back navigation asks for confirmation. It is cleared
   * when a conversion finishes and once the confirmation dialog has been shown.
   */
  public boolean hasEdits;
  /**
   * Becomes true in loadMedia. Until then a Convert click tries to load the service's input path
   * instead of converting.
   */
  public boolean sourceLoaded;
  public File outputDir;
  public SharedPreferences prefs;
  public VideoTimelinePlayViewZoom timeline;
  public CmdService cmdService;
  public ServiceUtils.ServiceToken serviceToken;
  public ABVideoView videoView;
  public ImageView playButton;
  public Button convertButton;
  /**
   * "CBR" or "VBR". Together with format, bitrate and qualityIndex it picks both the output file
   * suffix and the encoder options in onClick.
   */
  public String bitrateMode;
  public String format;
  public String bitrate;
  /**
   * VBR encodes with -aq equal to 10 - qualityIndex, so the default of 10 gives -aq 0.
   */
  public int qualityIndex;
  public ProgressBar progressBar;
  public String inputPath;
  public String outputPath;
  public boolean prepared;
  public long durationMs;
  /**
   * Minimum gap in ms between two seeks accepted by throttledSeek.
   */
  public final int throttleMs;
  public long lastUpdateTime;
  /**
   * Both are -1 when no seek is pending. seekTo sets them, and currentPosition clears them once
   * playback has passed the target.
   */
  public long seekTarget;
  public long seekOrigin;
  public long lastSeekTime;
  public float positionFraction;
  public TextView startTimeView;
  public TextView endTimeView;
  public TextView trimLengthView;
  /**
   * Absolute media times of the selection. The step methods keep startMs at 0 or above, endMs at
   * durationMs or below, and endMs above startMs.
   */
  public long startMs;
  public long endMs;
  /**
   * Runs on the main looper. The "playstate" event and onStart post message 58 with a 300 ms
   * delay, and pausePlayback removes pending message 2.
   */
  public final Handler handler;
  public TextView zoomIndicator;
  public ImageView zoomInButton;
  public ImageView zoomOutButton;
  public LinearLayout processingLayout;
  public String startTimeText;
  public String durationText;
  public Group zoomGroup;
  /**
   * Holds LongTriple entries of (window start, end, window length). loadMedia pushes the base
   * entry and each zoom-in pushes another. Zoom-out pops the top entry and restores the window
   * below it.
   */
  public ArrayList zoomStack;
  public long zoomStart;
  public long zoomLength;
  public boolean zoomed;
  /**
   * savedStart/savedEnd hold the selection across a zoom-out, and the prev* fields hold the window
   * being restored.
   */
  public long savedStart;
  public long savedEnd;
  public long prevZoomLength;
  public long prevZoomMin;
  public long prevZoomMax;
  /**
   * Set when the completion event arrives. It is one of the conditions for showing the rating
   * prompt on back navigation.
   */
  public boolean conversionDone;
  /**
   * Repeat period in ms handed to each of the four step buttons in onCreate.
   */
  public final int repeatIntervalMs;

  /**
   * The defaults match the first bitrate spinner entry (320 kbps CBR) and MP3 format. Seek markers
   * start at -1, meaning no seek is pending.
   */
  public ActivityVideoToMp3() {
    this.throttleMs = 100;
    this.repeatIntervalMs = 20;
    this.startMs = 0L;
    this.endMs = 0L;
    this.qualityIndex = 10;
    this.bitrate = "320k";
    this.format = "MP3";
    this.bitrateMode = "CBR";
    this.startTimeText = "00:00";
    this.zoomStart = 0L;
    this.zoomLength = 0L;
    this.zoomed = false;
    this.prevZoomLength = 0L;
    this.prevZoomMin = 0L;
    this.prevZoomMax = 0L;
    this.hasEdits = false;
    this.conversionDone = false;
    this.sourceLoaded = false;
    this.handler =
        new Handler(
            Looper.getMainLooper(),
            new PlaybackMessageHandler(this, 3));
    this.seekTarget = -1L;
    this.seekOrigin = -1L;
    this.prepared = false;
  }

  /**
   * If permissions are missing they are requested; otherwise inputPath is loaded into the player
   * and timeline. onCreate calls this only after the views, zoomStack and videoView exist, because
   * loadMedia writes to all of them. Load failures are printed, not rethrown.
   */
  @PermissionGranted(123)
  private void SDandRecPermissionReq() {
    if (!PermissionHelper.hasPermissions(
        this))
      PermissionHelper.requestPermissions(this);
    else try {
        loadMedia(inputPath);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  /**
   * Drops seeks that arrive before the player is prepared or within throttleMs of the last
   * accepted one. Example: with the last seek at 1000, a call at 1050 or 1100 is ignored and one
   * at 1101 goes through.
   */
  public static void throttledSeek(
      ActivityVideoToMp3 activityVideoToMp3,
      long milliseconds) {
    final long now =
        System.currentTimeMillis();
    if (activityVideoToMp3.prepared
        && activityVideoToMp3.lastUpdateTime
            + activityVideoToMp3.throttleMs
            < now) {
      activityVideoToMp3.seekTo(
          milliseconds);
      activityVideoToMp3.lastUpdateTime =
          System.currentTimeMillis();
    }
  }

  /**
   * Formats with a UTC formatter, so the millisecond count is shown as a duration and not a local
   * clock time. A leading "00:" hour field is removed. Example: 75500 gives "00:01:15.500", shown
   * as "01:15.500", while 3723004 stays "01:02:03.004". The result also serves as the -ss and -t
   * values, and "" is returned if formatting throws.
   */
  public static String formatTime(final long timeMs) {
    try {
      Date date = new Date(timeMs);
      DateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      String formatted = format.format(date);
      if (formatted.length() > 7) {
        if (formatted.startsWith("00:")) {
          formatted = formatted.substring(3, formatted.length());
        }
      }
      return formatted;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Holding a step button repeats the same 100 ms moves that a single click makes in onClick. The
   * "min" ids move an edge earlier and the "max" ids move it later.
   */
  @Override
  public final void onRepeat(
      RepeatingImageButton repeatButton) {
    switch (repeatButton.getId()) {
      case R.id.btn_rpt_rght_min:
        moveEndLeft();
        break;
      case R.id.btn_rpt_rght_max:
        moveEndRight();
        break;
      case R.id.btn_rpt_left_min:
        moveStartLeft();
        break;
      case R.id.btn_rpt_left_max:
        moveStartRight();
        break;
    }
  }

  /**
   * Moves the start 100 ms earlier but never below 0. The timeline fraction is relative to the
   * visible window: with a window offset of 2000 and a duration of 8000, a start of 4000 gives
   * 0.25. Playback is paused even when the step is rejected.
   */
  public final void moveStartLeft() {
    final long candidate =
        startMs - 100;
    if (candidate >= 0) {
      startMs = candidate;
      startTimeView.setText(formatTime(candidate));
      timeline.setStartFraction((float) (startMs - timeline.startOffsetMs) / timeline.durationMs);
      updateZoomUi();
    }
    pausePlayback();
  }

  /**
   * The step is accepted only if more than 100 ms remain before the end. Example: end 5000, start
   * 4800 gives a candidate of 4900, and the 100 ms gap is rejected.
   */
  public final void moveStartRight() {
    final long candidate =
        startMs + 100;
    if (endMs - candidate
        > 100) {
      startMs = candidate;
      startTimeView.setText(formatTime(candidate));
      timeline.setStartFraction((float) (startMs - timeline.startOffsetMs) / timeline.durationMs);
      updateZoomUi();
    }
    pausePlayback();
  }

  /**
   * Moves the end 100 ms later, never past the media duration.
   */
  public final void moveEndRight() {
    final long candidate =
        endMs + 100;
    if (candidate <= durationMs) {
      endMs = candidate;
      endTimeView.setText(formatTime(candidate));
      timeline.setEndFraction((float) (endMs - timeline.startOffsetMs) / timeline.durationMs);
      updateZoomUi();
    }
    pausePlayback();
  }

  /**
   * The end must stay strictly after the start.
   */
  public final void moveEndLeft() {
    final long candidate = endMs - 100;
    if (candidate > startMs) {
      endMs = candidate;
      endTimeView.setText(formatTime(candidate));
      timeline.setEndFraction((float) (endMs - timeline.startOffsetMs) / timeline.durationMs);
      updateZoomUi();
    }
    pausePlayback();
  }

  /**
   * Central click dispatcher for the player, the markers, the step and zoom buttons, and Convert.
   */
  @Override
  public void onClick(View view) {
    int viewId = view.getId();

    switch (viewId) {
      case R.id.player_overlay_play:
        if (videoView.mediaPlayer
            == null) {
          break;
        }
        if (videoView.isPlaying()) {
          pausePlayback();
          break;
        }
        if (videoView.mediaPlayer
            == null) {
          break;
        }
        // When zoomed, starting playback also jumps to the selection start, so playback begins
        // inside the zoomed range.
        if (!zoomed) {
          videoView.startPlayer();
          break;
        }
        videoView.startPlayer();
        seekTo(startMs);
        break;
      case R.id.progress_close:
        processingLayout.setVisibility(View.INVISIBLE);
        break;
      // Uses the player's current position as the new start. Zoomed, the timeline's own position
      // is already relative to the window, so it is used directly; unzoomed, the start is divided
      // by the full duration.
      case R.id.start_time_marker:
        if (zoomed) {
          long pos = videoView.getCurrentPosition();
          if (pos >= 0) {
            startMs = pos;
            startTimeView.setText(formatTime(pos));
            timeline.setStartFraction(timeline.position);
            updateZoomUi();
          }
          pausePlayback();
        } else {
          long pos = videoView.getCurrentPosition();
          if (pos >= 0) {
            startMs = pos;
            startTimeView.setText(formatTime(pos));
            timeline.setStartFraction((float) startMs / durationMs);
            updateZoomUi();
          }
          pausePlayback();
        }
          hasEdits = true;
        break;
      // The position is accepted as the new end only if it is strictly after the start and within
      // the media duration.
      case R.id.stop_time_marker:
        if (zoomed) {
          long pos = videoView.getCurrentPosition();
          if (pos > startMs && pos <= durationMs) {
            endMs = pos;
            endTimeView.setText(formatTime(pos));
            timeline.setEndFraction(timeline.position);
            updateZoomUi();
          }
          pausePlayback();
        } else {
          long pos = videoView.getCurrentPosition();
          if (pos > startMs && pos <= durationMs) {
            endMs = pos;
            endTimeView.setText(formatTime(pos));
            timeline.setEndFraction((float) endMs / durationMs);
            updateZoomUi();
          }
          pausePlayback();
        }
        hasEdits = true;
        break;
      // The 10 s jumps go through seekBy, which is rate-limited. syncPlaybackPosition then pulls
      // playback back to the selection start if the jump left the selected range.
      case R.id.rew_imgbtn:
        seekBy(-10000L);
        syncPlaybackPosition();
        break;
      case R.id.ffwd_imgbtn:
        seekBy(10000L);
        syncPlaybackPosition();
        break;
      case R.id.btn_rpt_left_min:
        moveStartLeft();
        break;
      case R.id.btn_rpt_left_max:
        moveStartRight();
        break;
      case R.id.btn_rpt_rght_min:
        moveEndLeft();
        break;
      case R.id.btn_rpt_rght_max:
        moveEndRight();
        break;
      // Restores the previous timeline window while keeping the selection. The saved start and end
      // are re-expressed as fractions of the restored window. Example: restored min 0 and length
      // 60000 with a selection of 15000 to 30000 give 0.25 and 0.5.
      case R.id.button_zoom_out:
        try {
          hasEdits = true;
          savedStart = startMs;
          savedEnd = endMs;
          if (zoomStack
              != null) {
            // The top entry is the current window, and the one below it is the window to return
            // to.
            LongTriple triple = (LongTriple) zoomStack.get(zoomStack.size() - 2);
            prevZoomMax = triple.second;
            prevZoomMin = triple.first;
            prevZoomLength = triple.third;
          }
          VideoTimelinePlayViewZoom timeline = this.timeline;
          if (timeline
              != null) {
            VideoTimelinePlayViewZoom timeline2 = this.timeline;
            String source = inputPath;
            timeline2.loadMedia(prevZoomLength, prevZoomMin, source);
          }
          zoomStart = prevZoomMin;
          zoomLength = prevZoomLength;
          seekTo(savedStart);
          this.timeline.setProgress(0.0f, zoomStart);
          // Pops the current window, so zoomStack.size() falls and updateZoomUi can disable
          // zoom-out once only the base entry remains.
          zoomStack.remove(zoomStack.size() - 1);
          long start = savedStart;
          long min = prevZoomMin;
          float range = prevZoomLength;
          float startFrac = (start - min) / range;
          float endFrac = (savedEnd - min) / range;
          timeline
              .setStartFraction(startFrac);
          this.timeline.setEndFraction(endFrac);
          this.timeline.setProgress(startFrac, savedStart);
          updateZoomUi();
        }
      catch (Exception e) {
          e.printStackTrace();
        }
        break;
      // The new window is exactly the current selection. Example: a selection of 10000 to 25000
      // loads a 15000 ms window starting at 10000, pushed as (10000, 25000, 15000).
      case R.id.button_zoom_in:
        try {
          hasEdits = true;
          zoomLength = endMs - startMs;
          if (timeline
              != null) {
            long length = zoomLength;
            long start = startMs;
            timeline.loadMedia(length, start, inputPath);
            LongTriple triple = new LongTriple(startMs, endMs, zoomLength);
            zoomStack.add(triple);
            zoomStart = startMs;
            seekTo(zoomStart);
            zoomed = true;
            timeline.setProgress(0.0f, zoomStart);
            updateZoomUi();
          }
        }
      catch (Exception e) {
          // Any failure abandons the zoom without changing the other state further.
          break;
        }
        break;
      // Works in three stages. With no source loaded, it loads the service's input path. With no
      // bound service, it binds, and onServiceConnected clicks again. With a bound service, it
      // starts a job or handles one that is already running.
      case R.id.convert:
        if (!sourceLoaded) {
          CmdService cmd = cmdService;
          if (cmd
              != null) {
            String outPath = cmd.getInputFilePath();
            inputPath = outPath;
            loadMedia(outPath);
          }
        } else {
          pausePlayback();
          // Selections of 1000 ms or less are rejected with a toast.
          if (endMs - startMs
              <= 1000) {
            Toast.makeText(this, R.string.file_smal, Toast.LENGTH_SHORT).show();
          } else if (cmdService
              != null) {
            // A running job at progress 100 is stopped directly. Otherwise a dialog asks first,
            // and its OK button is handled by CutterDialogListener.
            if (cmdService.getIsProcessRunning()) {
              CmdService cmd = cmdService;
              if (cmd.getProgress() == 100) {
                cmd.stop();
              } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.operation_progrs));
                builder.setMessage(getString(R.string.cancel_task));
                builder.setPositiveButton(android.R.string.ok, new CutterDialogListener(this, 1));
                builder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(13));
                builder.create().show();
              }
            } else {
              // Builds the output suffix. AAC gives ".aac". MP3 CBR with "320k" gives
              // "_320kbps.mp3". MP3 VBR with qualityIndex 10 gives level 0, "_high_quality.mp3",
              // and with qualityIndex 5 gives level 5, "_medium_quality.mp3".
              String filePath = inputPath;
              String fileFormat;
              if (format.equals("AAC")) {
                fileFormat = ".aac";
              } else if (format.equals("MP3")) {
                String mode = bitrateMode;
                String quality;
                switch (mode) {
                  case "CBR":
                    quality = "_" + bitrate + "bps";
                    break;
                  case "VBR":
                    int qualityLevel = 10 - qualityIndex;
                    quality = qualityLevel < 2
                        ? "_high_quality"
                        : ((qualityLevel > 2 && qualityLevel < 7)
                            ? "_medium_quality"
                            : "_low_quality");
                    break;
                  default:
                    quality = "";
                    break;
                }
                fileFormat = quality + ".mp3";
              } else {
                fileFormat = "";
              }
              // The name comes from the input file's name plus the suffix, resolved inside
              // outputDir by getUniqueFile.
              outputPath = FileUtils.getUniqueFile(
                      outputDir,
                      new File(filePath).getName(),
                      fileFormat)
                  .getAbsolutePath();
              ArrayList inputPaths = new ArrayList();
              inputPaths.add(inputPath);
              CmdService cmdSvc = cmdService;
              String outPath = outputPath;
              startTimeText = formatTime(startMs);
              durationText = formatTime(endMs - startMs);
              // AAC drops the video (-vn) and copies the audio stream without re-encoding. MP3
              // re-encodes with libmp3lame, using -aq for VBR and -ab for CBR. Example: start
              // 75500 and end 90500 give "-ss 01:15.500 -t 00:15.000".
              String cmdOpts = "";
              String fmt = format;
              if (fmt.equals("AAC")) {
                cmdOpts = "-ss " + startTimeText + " -t " + durationText + " -vn -acodec copy";
              } else if (fmt.equals("MP3")) {
                if (bitrateMode.equals("VBR")) {
                  int qualityLevel = 10 - qualityIndex;
                  cmdOpts = "-ss " + startTimeText + " -t " + durationText + " -acodec libmp3lame -aq " + qualityLevel;
                } else {
                  cmdOpts = "-ss " + startTimeText + " -t " + durationText + " -strict -2 -ab " + bitrate + " -acodec libmp3lame ";
                }
              }
              // The last argument is the selection length in whole seconds: 15000 ms passes 15.
              cmdSvc.processCmd(
                  inputPaths,
                  outPath,
                  cmdOpts,
                  (int) (endMs - startMs) / 1000);
              // Shows the processing panel with the progress bar preset to 70.
              processingLayout.setVisibility(View.VISIBLE);
              progressBar.setProgress(70);
            }
          } else {
            serviceToken = ServiceUtils.bindToService(this, this);
          }
        }
        // Runs after every Convert branch, including the loading and binding passes, unless the
        // activity is finishing.
        try {
          if (!isFinishing()) {
            adController.show();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * The ad controller is refreshed after any configuration change the activity handles itself.
   */
  @Override
  public final void onConfigurationChanged(
      Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adController.refresh();
  }

  /**
   * The order of setup matters. The theme is chosen before setContentView, and the player
   * libraries load before the video view exists. zoomStack, the timeline and videoView are all
   * ready before SDandRecPermissionReq loads the media into them.
   */
  @Override
  public final void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The theme must be set before setContentView for the inflated views to use it.
    if (PreferenceManager
        .getDefaultSharedPreferences(this)
        .getBoolean("key_blk_thme", false)) {
      setTheme(R.style.AppThemeBlack);
    }
    // The window draws behind the system bars; the insets listener attached at the end of onCreate
    // handles the padding.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    setContentView(
        R.layout.activity_video_to_audio);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setElevation(0.0f);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.video_to_audio));
    outputDir = AppDirs.getVideoDir();
    ArrayList audioTracks = new ArrayList();
    prefs = PreferenceManager
        .getDefaultSharedPreferences(this);
    inputPath = MediaUtils
        .getInputPath(this);
    abMediaPlayer.loadLibrariesOnce(null);
    abMediaPlayer.native_profileBegin("libmediaplyr.so");
    ImageView closeBtn = (ImageView) findViewById(
        R.id.progress_close);
    closeBtn.setOnClickListener(this);
    startTimeView = (TextView) findViewById(
        R.id.txt_start);
    endTimeView = (TextView) findViewById(
        R.id.txt_end);
    trimLengthView = (TextView) findViewById(
        R.id.player_overlay_trim_length);
    zoomIndicator = (TextView) findViewById(
        R.id.txt_zoom_indicator);
    progressBar = (ProgressBar) findViewById(
        R.id.progressBar);
    processingLayout = (LinearLayout) findViewById(
        R.id.processing_layout);
    AppCompatSpinner formatSpinner = (AppCompatSpinner) findViewById(
        R.id.format_spinner);
    // MP3 is always offered. AAC is added only for the listed MP4-family extensions or when
    // reading the extension throws.
    ArrayList formatItems = new ArrayList(2);
    formatItems.add(new SpinnerItem("MP3"));
    // AAC is offered for MP4-family inputs, and also when the extension can't be read
    try {
      String ext = FileUtils.getExtension(inputPath);
      if (ext.equalsIgnoreCase("mp4")
          || ext.equalsIgnoreCase("m4a")
          || ext.equalsIgnoreCase("3gp")
          || ext.equalsIgnoreCase("m4b")
          || ext.equalsIgnoreCase("m4v")
          || ext.equalsIgnoreCase("m4p")
          || ext.equalsIgnoreCase("m4r")) {
        formatItems.add(new SpinnerItem("AAC"));
      }
    } catch (Exception e) {
      formatItems.add(new SpinnerItem("AAC"));
    }
    formatSpinner.setAdapter(
        new FileAdapter(this, formatItems));
    formatSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
    AppCompatSpinner bitrateSpinner = (AppCompatSpinner) findViewById(
        R.id.bit_rate_spinner);
    // Seven CBR and three VBR choices. The selection listener is expected to set bitrate,
    // bitrateMode or qualityIndex from them.
    ArrayList bitrateItems = new ArrayList(7);
    bitrateItems.add(new SpinnerItem("320 kbps CBR"));
    bitrateItems.add(new SpinnerItem("256 kbps CBR"));
    bitrateItems.add(new SpinnerItem("192 kbps CBR"));
    bitrateItems.add(new SpinnerItem("128 kbps CBR"));
    bitrateItems.add(new SpinnerItem("96  kbps CBR"));
    bitrateItems.add(new SpinnerItem("64  kbps CBR"));
    bitrateItems.add(new SpinnerItem("32  kbps CBR"));
    bitrateItems.add(new SpinnerItem("221 kbps VBR"));
    bitrateItems.add(new SpinnerItem("114 kbps VBR"));
    bitrateItems.add(new SpinnerItem("55  kbps VBR"));
    bitrateSpinner.setAdapter(
        new FileAdapter(this, bitrateItems));
    bitrateSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
    ImageView startMarker = (ImageView) findViewById(
        R.id.start_time_marker);
    startMarker.setOnClickListener(this);
    ImageView stopMarker = (ImageView) findViewById(
        R.id.stop_time_marker);
    stopMarker.setOnClickListener(this);
    // All four step buttons share this activity as their click and repeat listener and use the
    // same 20 ms repeat interval.
    RepeatingImageButton btnRpt = (RepeatingImageButton) findViewById(
        R.id.btn_rpt_left_min);
    btnRpt.setOnClickListener(this);
    long repeatInterval = repeatIntervalMs;
    btnRpt.repeatListener = this;
    btnRpt.repeatInterval = repeatInterval;
    btnRpt = (RepeatingImageButton) findViewById(
        R.id.btn_rpt_left_max);
    btnRpt.setOnClickListener(this);
    btnRpt.repeatListener = this;
    btnRpt.repeatInterval = repeatInterval;
    btnRpt = (RepeatingImageButton) findViewById(
        R.id.btn_rpt_rght_min);
    btnRpt.setOnClickListener(this);
    btnRpt.repeatListener = this;
    btnRpt.repeatInterval = repeatInterval;
    btnRpt = (RepeatingImageButton) findViewById(
        R.id.btn_rpt_rght_max);
    btnRpt.setOnClickListener(this);
    btnRpt.repeatListener = this;
    btnRpt.repeatInterval = repeatInterval;
    playButton = (ImageView) findViewById(
        R.id.player_overlay_play);
    playButton.setOnClickListener(this);
    convertButton = (Button) findViewById(
        R.id.convert);
    convertButton.setText(R.string.convert);
    convertButton.setOnClickListener(this);
    // Must exist before the media loads, because loadMedia pushes the base window entry onto it.
    zoomStack = new ArrayList();
    zoomInButton = (ImageView) findViewById(
        R.id.button_zoom_in);
    zoomInButton.setOnClickListener(this);
    // Both zoom buttons start disabled and gray until updateZoomUi evaluates the selection.
    zoomInButton.setEnabled(false);
    zoomInButton.setColorFilter(
        Color.GRAY);
    zoomOutButton = (ImageView) findViewById(
        R.id.button_zoom_out);
    zoomOutButton.setOnClickListener(this);
    zoomOutButton.setEnabled(false);
    zoomOutButton.setColorFilter(
        Color.GRAY);
    zoomGroup = (Group) findViewById(
        R.id.zoom_group);
    timeline = (VideoTimelinePlayViewZoom) findViewById(
        R.id.timeline);
    timeline.listener = new CallbackDispatcher(this, 15);
    // The player view is created in code and fills the surface frame. Its prepared callback sets
    // the prepared flag through onPrepared.
    videoView = new ABVideoView(this);
    videoView.setLayoutParams(
        new FrameLayout.LayoutParams(-1, -1));
    FrameLayout surfaceFrame = (FrameLayout) findViewById(
        R.id.player_surface_frame);
    surfaceFrame.removeAllViews();
    surfaceFrame.addView(videoView);
    videoView.onPreparedListener = this;
    // Loads the media only now that every view it touches is ready.
    SDandRecPermissionReq();
    try {
      adController.load();
    } catch (Exception e) {
      e.printStackTrace();
    }
    adController.refresh();
    getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, 4));
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    View rootView = findViewById(R.id.root_layout);
    findViewById(R.id.linearlayout_ad);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new helpers.InsetsListener(toolbar, findViewById(R.id.linearlayout_ad), rootView, 5));

  }

  @Override
  public final boolean onCreateOptionsMenu(
      Menu menu) {
    getMenuInflater()
        .inflate(R.menu.menu_vid_cutter, menu);
    return true;
  }

  /**
   * Detaches the service listener before unbinding, removes every pending handler message so
   * delayed work cannot run after destruction, and releases the timeline and player. Every step is
   * wrapped so one failure does not stop the rest.
   */
  @Override
  public final void onDestroy() {
    super.onDestroy();
    try {
      CmdService cmdService = this.cmdService;
      if (cmdService
          != null) {
        cmdService.setListener(null);
      }
      ServiceUtils.ServiceToken token = serviceToken;
      if (token != null) {
        ServiceUtils.unbindFromService(token);
      }
      VideoTimelinePlayViewZoom timeline = this.timeline;
      if (timeline != null) {
        timeline.release();
      }
      handler.removeCallbacksAndMessages(null);
      try {
        ABVideoView videoView = this.videoView;
        if (videoView
            != null) {
          if (videoView.mediaPlayer
              != null) {
            videoView.releasePlayer(true);
          }
          this.videoView.releasePlayer(true);
              abMediaPlayer.native_profileEnd();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the main thread. The repeated removeMessages before sending collapses a burst of
   * play-state events into a single delayed message 58.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(String event) {
    if (isFinishing() || event == null) {
      return;
    }
    Handler handler = this.handler;
    switch (event) {
      case "com.android.vid.playstate":
        if (handler != null) {
          handler.removeMessages(58);
              handler.sendMessageDelayed(handler.obtainMessage(58), 300L);
        }
        break;
      // Completion of a job clears hasEdits so back no longer asks for confirmation. It hides the
      // panel, schedules a TaskRunnable after 500 ms, posts "filedel" on the bus, and marks
      // conversionDone for the rating check.
      case "ffmpeg_excte":
        if (convertButton != null) {
          hasEdits = false;
          processingLayout.setVisibility(View.INVISIBLE);
          if (handler != null) {
            handler.postDelayed(new TaskRunnable(this, 10), 500L);
          }
          EventBus.getDefault().post("filedel");
        }
        conversionDone = true;
        break;
    }
  }

  /**
   * The home arrow goes through the same back handling as the system back action. The output item
   * opens the results sheet and then falls through to super.
   */
  @Override
  public final boolean onOptionsItemSelected(
      MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      handleBackPress();
      return true;
    } else if (id
        == R.id.action_output) {
      showPlaylist();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Playback position sync and throttled seeks stay inactive until this flag is set; loadMedia
   * resets it for each new source.
   */
  @Override
  public final void onPrepared(
      IntrfceMediaPlayer mediaPlayer) {
    prepared = true;
  }

  /**
   * The cast to LocalBinder means the service runs in this process. performClick re-enters the
   * Convert branch, so the click that triggered binding then starts the job without a second tap.
   */
  @Override
  public final void onServiceConnected(
      ComponentName name,
      IBinder service) {
    try {
      CmdService boundService = ((CmdService.LocalBinder) service).getService();
      cmdService = boundService;
      boundService.setListener(new CmdServiceListener(this));
      View convertButton = this.convertButton;
      if (convertButton
          != null) {
        convertButton.performClick();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clearing the reference makes the next Convert click bind again.
   */
  @Override
  public final void onServiceDisconnected(
      ComponentName name) {
    cmdService = null;
  }

  /**
   * Restores the player state but keeps it paused, then schedules the delayed message 58 as a
   * play-state event does.
   */
  @Override
  public final void onStart() {
    super.onStart();
    ABVideoView videoView = this.videoView;
    if (videoView
        != null) {
      videoView.restoreState();
          videoView.pausePlayer();
    }
    final Handler handler = this.handler;
    if (handler != null) {
      handler.removeMessages(58);
          handler.sendMessageDelayed(handler.obtainMessage(58), 300L);
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    pausePlayback();
  }

  // Reports a pending seek target until the player position has caught up with it.
  public final long currentPosition() {
    final ABVideoView videoView = this.videoView;
    if (videoView == null) {
      return 0;
    }
    final IntrfceMediaPlayer mediaPlayer = videoView.mediaPlayer;
    if (mediaPlayer == null) {
      return 0;
    }
    long position = mediaPlayer.getCurrentPosition();
    // In both seek directions the pending target is dropped once the reported position is above
    // it. Until then the target is returned, so the timeline does not jump back to the old
    // position. Example: a seek from 5000 to 20000 reports 20000 until the player passes it.
    if (this.seekTarget != -1 && this.seekOrigin != -1) {
      if (this.seekOrigin > this.seekTarget) {
        if ((position <= this.seekOrigin && position > this.seekTarget)
            || position > this.seekOrigin) {
          this.seekTarget = -1;
          this.seekOrigin = -1;
        }
      } else if (position > this.seekTarget) {
        this.seekTarget = -1;
        this.seekOrigin = -1;
      }
    }
    if (this.seekTarget == -1) {
      return position;
    }
    return this.seekTarget;
  }

  /**
   * Handles back in three cases. A running job shows a dialog with "hide" and "cancel task"
   * buttons. Unsaved edits show a confirmation dialog. Otherwise the rating prompt may appear, or
   * the activity finishes.
   */
  public final void handleBackPress() {
    if (cmdService != null && cmdService.getIsProcessRunning()) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(
          getString(R.string.operation_progrs));
      builder.setPositiveButton(
          R.string.hide,
          new CutterDialogListener(this, 2));
      builder.setNegativeButton(
          R.string.cancel_task,
          new CutterDialogListener(this, 3));
      builder.create().show();
      return;
    }
    if (hasEdits) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(
          getString(R.string.are_you_sure));
      builder.setMessage(getString(R.string.go_back));
      builder.setPositiveButton(
          android.R.string.ok,
          new CutterDialogListener(this, 0));
      builder.setNegativeButton(
          android.R.string.cancel,
          new DialogCloseListener(12));
      builder.create().show();
      // Cleared right after the dialog is shown, so a second back press skips the confirmation.
      hasEdits = false;
    } else {
      final SharedPreferences prefs = getSharedPreferences("all_media_converter_rating", 0);
      final SharedPreferences.Editor editor = prefs.edit();
      // Shows the prompt only if the app is not yet rated, a Wi-Fi or mobile network is connected,
      // the application-wide isActive flag is unset, and a conversion finished here. Setting
      // isActive keeps later back presses in the same process from showing it again.
      if (!prefs.getBoolean("app_rated", false)) {
        boolean hasWifi = false;
        boolean hasMobile = false;
          ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
          for (NetworkInfo info : networkInfos) {
              if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
                  hasWifi = true;
              }
              if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                  hasMobile = true;
              }
          }
          if ((hasWifi || hasMobile) &&  !(MyApplication.instance).isActive && (conversionDone)) {
              (MyApplication.instance).isActive = true;
              final Dialog rateDialog = new Dialog(this);
              rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              rateDialog.setContentView(R.layout.rate_app);
              final Button noButton = (Button) rateDialog.findViewById(R.id.btn_nop);
              final Button yesButton = (Button) rateDialog.findViewById(R.id.btn_yup);
              RatingBar ratingBar = (RatingBar) rateDialog.findViewById(R.id.rate_rating);
              yesButton.setOnClickListener(new CompletionListener(this, editor, ratingBar, rateDialog));
              noButton.setOnClickListener(new CompletionListener(this, rateDialog, editor, prefs));
              rateDialog.show();
              return;
          }
          finish();
      }else {
          finish();
      }
    }
  }

  /**
   * Records the target and the current position before seeking, so currentPosition reports the
   * target until playback catches up. The actual seek runs only once a positive duration is known.
   */
  public final void seekTo(final long position) {
    final IntrfceMediaPlayer mediaPlayer = videoView.mediaPlayer;
    if (mediaPlayer != null) {
      seekTarget = position;
      seekOrigin = mediaPlayer.getCurrentPosition();
          if (durationMs > 0) {
        videoView.seekToMillis(position);
      }
    }
  }

  /**
   * Accepts at most one relative seek per 200 ms of elapsedRealtime, a monotonic clock that
   * wall-clock changes do not affect.
   */
  public final void seekBy(long offsetMs) {
    if (videoView.mediaPlayer == null) {
      return;
    }
    final long currentTime = SystemClock.elapsedRealtime();
    if (currentTime - lastSeekTime <= 200) {
      return;
    }
    lastSeekTime = currentTime;
    seekTo(videoView.mediaPlayer.getCurrentPosition() + offsetMs);
  }

  /**
   * Keeps playback inside the selection. It returns -1 when it had to pause and pull playback back
   * to the selection start, and 0 otherwise, including before the player is prepared or has a
   * video size.
   */
  public final int syncPlaybackPosition() {
    int ret = 0;
    if (!prepared) {
      return 0;
    }
    if (videoView.mediaPlayer == null || videoView.videoWidth == 0) {
      return 0;
    }
    final float startFrac = timeline.startFraction;
    final float endFrac = timeline.endFraction;
    final long zoomStart = startMs;
    // Acts only once playback is past the selection start; earlier positions are left alone.
    if (currentPosition() > zoomStart) {
      currentPosition();
      final long position = currentPosition();
      // Progress is relative to the timeline's own window. Example: window durationMs 10000,
      // startOffset 5000, position 7500 gives 0.25.
      final float progress = (float) (position - timeline.startOffsetMs) / timeline.durationMs;
      if (progress >= startFrac && progress <= endFrac) {
        timeline.setProgress(progress, currentPosition());
      } else {

          pausePlayback();

        if (zoomed) {
          // When zoomed, the window begins at startOffset, so that offset is added back to get an
          // absolute time.
          seekTo((long) (timeline.durationMs * startFrac) + timeline.startOffsetMs);
        }else {
          seekTo((long) (timeline.durationMs * startFrac));
        }
        timeline.setProgress(startFrac, startMs);
        ret = -1;
      }
    }
    Long.valueOf(currentPosition()).intValue();
    return ret;
  }

  /**
   * Points the player at the URL and resets prepared until the player reports ready again. It then
   * reads the duration in ms from the media metadata, falling back to a probe when the value is
   * below 1. A non-numeric metadata value makes parseLong throw out to the caller.
   */
  public final void loadMedia(String url) {
    final ABVideoView abVideoView = videoView;
    if (abVideoView == null) {
      return;
    }
    if (url == null) {
      return;
    }
    sourceLoaded = true;
    prepared = false;
    abVideoView.lastPath = url;
    abVideoView.videoUri = Uri.parse(url);
    abVideoView.pendingSeek = 0;
    abVideoView.prepareMedia();
    abVideoView.requestLayout();
    abVideoView.invalidate();
    FFmpegMeta fFmpegMeta = new FFmpegMeta();
    fFmpegMeta.setDataSource(url);
    durationMs = Long.parseLong(fFmpegMeta.extractMeta("duration"));
    if (durationMs < 1) {
      List mediaList = MediaUtils.supportedFsTypes;
      Prbeoprn prober = Prbeoprn.getInstance();
      durationMs = (long) prober.probeVideoDuration(url).mDurationMilliSec;
    }
    // The timeline window spans the whole media from startMs. The base stack entry is (start,
    // duration, duration), and the selection end resets to the full duration.
    timeline.loadMedia(durationMs, startMs, url);
    zoomStack.add(new LongTriple(startMs, durationMs, durationMs));
    trimLengthView.setText(formatTime(durationMs));
    endTimeView.setText(formatTime(endMs = durationMs));
    try {
      FileUtils.getFileName(url);
    }catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Does nothing without a player. It also drops any pending message 2 on the handler.
   */
  public final void pausePlayback() {
    ABVideoView videoView = this.videoView;
    if (videoView.mediaPlayer
        == null) {
      return;
    }
    videoView.pausePlayer();
    handler.removeMessages(2);
  }

  /**
   * Opens a bottom sheet built for outputDir's path, tagged "playlistfrag".
   */
  public final void showPlaylist() {
    try {
      FragmentManager fragmentManager = getSupportFragmentManager();
      String outputPath = outputDir.getAbsolutePath();
      AudioResultSheet bottomSheet = AudioResultSheet.newInstance(outputPath);
      bottomSheet.show(fragmentManager, "playlistfrag");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Called after every selection or zoom change. With only the base stack entry left, zoom-out is
   * disabled and zoomed is reset. The indicator shows the stack size, so two entries read "2x".
   * The zoom controls are visible only while the selection is shorter than the whole media.
   */
  public final void updateZoomUi() {
    final long trimmedDuration = endMs - startMs;
    trimLengthView.setText(formatTime(trimmedDuration));

    // Zoom-in is enabled only while the selection is shorter than the timeline's current span.
    // Enabled buttons are tinted white and disabled ones gray throughout.
    if (trimmedDuration < timeline.durationMs) {
      zoomInButton.setEnabled(true);
      zoomInButton.setColorFilter(Color.WHITE);
    } else {
      zoomInButton.setEnabled(false);
      zoomInButton.setColorFilter(Color.GRAY);
    }

    if (zoomStack != null) {
      if (zoomStack.size() > 1) {
        zoomOutButton.setEnabled(true);
        zoomOutButton.setColorFilter(Color.WHITE);
      } else {
        zoomOutButton.setEnabled(false);
        zoomOutButton.setColorFilter(Color.GRAY);
        zoomed = false;
      }
      zoomIndicator.setText(zoomStack.size() + "x");
    }

    if (trimmedDuration < durationMs) {
      zoomGroup.setVisibility(View.VISIBLE);
    } else {
      zoomGroup.setVisibility(View.INVISIBLE);
    }

  }}
