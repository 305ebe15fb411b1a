/*
 * Lets the user mark a start and an end point in a video, then hands that range to a bound command
 * service, which writes either an audio file or a trimmed copy of the video. onCreate reads the
 * input path from the launching intent, wires up the timeline, trim buttons and quality slider,
 * and loads the video once storage permission is held. Timeline drags and button taps update
 * startPos and endPos, and the save click turns them into ffmpeg -ss and -t arguments. If the
 * service is not bound yet, a save click binds it and onServiceConnected clicks save again to
 * start the job. While the video plays, a main-looper handler polls the player every 50 ms and
 * keeps the cursor inside the trimmed range; pendingStart and pendingEnd report a seek target
 * until the player catches up, and completion arrives as an EventBus string that opens a result
 * sheet.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;
import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton;
import dormetix.videocutter.audiovideocutter.widgets.VideoTimelinePlayViewZoom;

import app.datasource.MediaUtils;
import app.audioresult.AudioResultSheet;
import app.audioresult.FileResultSheet;
import app.storage.AppDirs;
import app.audiolist.AudioListAdapter;
import app.datasource.DialogCloseListener;
import handlers.CutterDialogListener;
import listeners.CompletionListener;
import timeline.ResultListener;
import app.datasource.LongTriple;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.admob.ads.cmd.CmdService;
import com.admob.ads.cmd.FFmpegMeta;
import com.admob.ads.cmd.ServiceUtils;
import com.admob.ads.media.player.abMediaPlayer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.permission.PermissionGranted;
import app.permission.PermissionHelper;

/**
 * Acts as its own service connection, player-prepared callback, click handler and repeat handler,
 * so every button, the trim edges and the service binding feed into the same fields.
 */
public class ActivityConvert extends ActivityPermissionWithEventBus implements ServiceConnection, IntrfceMediaPlayer.OnPreparedListener, View.OnClickListener, RepeatingImageButton.RepeatListener {
    /**
     * Kept after onCreate. Its bar metrics are used there to pad the content view by the top,
     * right and bottom system bar insets.
     */
    public SystemBarTintManager insetsHelper;
    public ABVideoView videoView;
    public ImageView playButton;
    public VideoTimelinePlayViewZoom timeline;
    /**
     * Starts false and is reset to false by each loadVideo. onPrepared sets it to true. Until then
     * throttledSeek, onDragEnded and syncTimeline do nothing with the player.
     */
    public boolean playerReady = false;
    public TextView startText, endText, trimLengthText, sizeText;
    /**
     * inputPath comes from the intent, or from the service when no clip is loaded. outputPath is
     * rebuilt on each save click before the job starts.
     */
    public String inputPath,outputPath;
    /**
     * Null until onServiceConnected, and set back to null by onServiceDisconnected. A save click
     * while it is null binds the service instead of converting.
     */
    public CmdService cmdService;
    /**
     * Returned by bindToService on the save click. onDestroy uses it to unbind, and skips
     * unbinding when no bind happened.
     */
    public ServiceUtils.ServiceToken serviceToken;
    public ProgressBar progressBar;
    public Button saveButton;

    /**
     * Minimum gap in wall-clock milliseconds between two seeks made through throttledSeek.
     */
    public int updateInterval = 100; // ms
    /**
     * Wall-clock time of the last timeline-driven seek. Both throttledSeek and onDragEnded write
     * it, so a drag-end seek also holds back the next throttled seek for updateInterval.
     */
    public long lastTimelineUpdate = 0;
    /**
     * Used as the repeat interval of the four hold-to-repeat trim buttons. Each repeat moves a
     * trim edge by 100 ms through onClick.
     */
    public int repeatStep = 20;
    /**
     * Trim edges in milliseconds from the start of the whole clip. loadVideo sets endPos to
     * totalDuration, and the seek methods keep startPos at 0 or above and endPos above startPos.
     */
    public long startPos = 0, endPos = 0;
    public LinearLayout qualityHolder;
    /**
     * Placed at the front of the argument string in video mode, before -ss.
     */
    public String videoCodec = "-vcodec libx264";
    public SeekBar qualitySeek;
    /**
     * Only the VBR branches read it, as the level 10 - vbrQuality. The default 10 gives level 0.
     */
    public int vbrQuality = 10;
    /**
     * bitrateText starts as "320k". The slider replaces it with the double from bitrates plus "k",
     * for example "128.0k", and that text goes into both the -ab argument and the MP3 file name.
     */
    public String bitrateText = "320k", codec = "MP3", bitrateMode = "CBR";
    /**
     * elapsedRealtime of the last accepted skipBy, used to allow at most one skip per 200 ms.
     */
    public long lastSeekTime;
    /**
     * Set on each save from formatTime. startTimeText is the -ss offset and endTimeText is the -t
     * length, not the end position.
     */
    public String startTimeText = "00:00", endTimeText;

    /**
     * The slider's progress divided by 10 picks an entry: progress 0–9 gives 32.0 and 60–69 gives
     * 320.0. loadVideo's size estimate uses index 6.
     */
    public double[] bitrates = new double[]{32.0, 64.0, 96.0, 128.0, 192.0, 256.0, 320.0};
    /**
     * The last cursor time passed on from onPositionChanged, so an unchanged position does not
     * seek again.
     */
    public float lastCursorTime;
    /**
     * Set by every trim-edge change and cleared when a conversion finishes or after the
     * confirmation dialog is shown. While it is true, back asks before leaving.
     */
    public boolean confirmExit = false;
    /**
     * 680 produces audio and 681 produces video; the choice picks the quality controls, the output
     * folder and name, the ffmpeg arguments and the result sheet.
     */
    public int operation = 680;
    /**
     * Filled by loadVideo with one triple per loaded clip: start, total duration, total duration.
     */
    public ArrayList<LongTriple> segments;
    /**
     * Set by loadVideo. Until then a save click loads the service's input file instead of
     * converting.
     */
    public boolean hasClip = false;
    public RadioGroup radioGroup;
    public SharedPreferences prefs;
    /**
     * The what code of the 50 ms polling message. pausePlayer removes it so polling stops with
     * playback.
     */
    private final int MSG_TIMEOUT = 2;
    /**
     * Final because the instance initializer below assigns it before any constructor body runs. It
     * is bound to the main looper, so its callback may touch views.
     */
    public final Handler handler;

    {
        // Every message is ignored once the activity is finishing, so no queued poll touches a
        // closing screen.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (ActivityConvert.this.isFinishing()) {
                    return true;
                } else {
                    switch(msg.what) {
                        case 2:
                            // Polling message: it reschedules itself every 50 ms while
                            // syncTimeline returns 0. A -1 means syncTimeline already paused and
                            // rewound the player, which ends the chain.
                            if (ActivityConvert.this.syncTimeline() != -1) {
                                Message message = ActivityConvert.this.handler.obtainMessage(2);
                                ActivityConvert.this.handler.sendMessageDelayed(message, 50L);
                            }
                            break;
                        case 58:
                            if (ActivityConvert.this.isFinishing()) {
                                return true;
                            }

                            // Play-state message, posted 300 ms after a play-state event or
                            // onStart. It refreshes the play icon and starts or stops polling to
                            // match the player.
                            if (videoView == null) {
                                return true;
                            }

                            updatePlayButton();

                            if (videoView.isPlaying()) {
                                // Removing before sending keeps at most one polling chain queued,
                                // even when play-state events arrive close together.
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.removeMessages(2);
                            }
                            break;
                    }
                    return true;
                }
            }
        });
    }

    @Override
    public void onPrepared(IntrfceMediaPlayer player) {
        // Opens the gate for seeks and for timeline syncing, which both check this flag.
        playerReady = true;

    }

    /**
     * A seek in flight: pendingStart is the target and pendingEnd the position before the seek. -1
     * in both means no seek is pending. seekPlayer sets them and currentPosition clears them.
     */
    public long pendingStart = -1, pendingEnd = -1;
    /**
     * Clip length in milliseconds, read from metadata in loadVideo. While it is 0, seekPlayer
     * records the pending target but does not seek.
     */
    public long totalDuration;

    /**
     * Custom back press action. Warns about a running task, confirms exit after
     * the clip was trimmed, or offers the rating dialog before finishing.
     */
    public final void onBackPressedAction() {
        // A running job comes before the trim confirmation and the rating prompt, so back never
        // leaves without offering hide or cancel.
        if (cmdService != null && cmdService.getIsProcessRunning()) {
            // Show operation progress dialog: hide (finish activity) or cancel the task.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operation_progrs));
            builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    ActivityConvert.this.finish();
                }
            });

            // Cancelling only stops the service job. The screen stays open so the user can change
            // the trim and save again.
            builder.setNegativeButton(R.string.cancel_task,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (cmdService != null)
                                cmdService.stop();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }


        // The flag is cleared as soon as the dialog is shown, so a second back press after
        // cancelling goes on to the rating or finish path.
        if (confirmExit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.are_you_sure));
            builder.setMessage(getString(R.string.go_back));
            builder.setPositiveButton(android.R.string.ok, new CutterDialogListener(this, 0));
            builder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(12));

            AlertDialog alert = builder.create();
            alert.show();
            confirmExit = false;
        } else {


            System.out.println();
            boolean isConnected = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


            // API 23 and later check the active network's transports. Older versions compare the
            // legacy network type, with the same Wi-Fi, cellular and Ethernet rule.
            if (Build.VERSION.SDK_INT >= 23) {
                Network network = connMgr.getActiveNetwork();
                if (network == null) {
                    isConnected = false;
                } else {
                    NetworkCapabilities actNw = connMgr.getNetworkCapabilities(network);

                    if (actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isConnected = true;
                    }
                }

            } else {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)||(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)||(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET))) {
                    isConnected = true;
                }
            }


            // The rating prompt is offered only on a Wi-Fi, cellular or Ethernet connection. It
            // appears at most once per process, because isActive is set below; otherwise back
            // simply finishes.
            if (!isConnected || MyApplication.instance.isActive) {
                finish();
            } else {


                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.rate_app, null);
                // Private preference file holding the app_rated flag that the completion listener
                // stores.
                SharedPreferences ratePrefs = getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE);


                // Skipped once the app was rated from this dialog or from the video-to-MP3 screen's.
                boolean show = !ratePrefs.getBoolean("app_rated", false);


                // Already rated: the screen finishes at once, and the isFinishing check below then
                // stops the dialog from being built.
                if (!show) {
                    finish();
                }

                if (show) {
                    if (!isFinishing()) {
                        android.app.AlertDialog.Builder builder;
                        builder = new android.app.AlertDialog.Builder(ActivityConvert.this);
                        builder.setView(view);
                        android.app.AlertDialog dialog = builder.create();
                        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rate_rating);
                        // Both buttons close the dialog and the screen; "rate" also stores app_rated.
                        view.findViewById(R.id.btn_yup).setOnClickListener(new CompletionListener(this, ratePrefs.edit(), ratingBar, dialog));
                        view.findViewById(R.id.btn_nop).setOnClickListener(new CompletionListener(this, dialog, ratePrefs.edit(), ratePrefs));
                        dialog.show();
                    }

                }
                MyApplication.instance.isActive = true;
            }
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the inherited ad controller lay itself out again after rotation or another
        // configuration change.
        this.adController.refresh();
    }

    /**
     * Builds the screen, works out the input path and the audio or video mode, wires every control
     * and the timeline, then loads the video or asks for permission.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always on screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The black theme must be set before setContentView, or the inflated views would keep the
        // default theme.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ActivityConvert.this);
        boolean blackTheme = this.prefs.getBoolean("key_blk_thme", false);
        if (blackTheme) this.setTheme(R.style.AppThemeBlack);


        this.setContentView(R.layout.activity_video_convert);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setElevation(0f);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle(this.getString(R.string.video_to_audio));



        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Resolve the input video path from the launching intent.
        Intent sourceIntent = getIntent();
        // With no intent the screen finishes and inputPath stays null, so the later loadVideo call
        // returns at once.
        if (sourceIntent == null) {
            finish();
            inputPath = null;
        } else if (sourceIntent.getAction() == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                inputPath = extras.getString("key_vidpath");
            } else {
                inputPath = null;
            }
        } else {
            switch (sourceIntent.getAction()) {
                case Intent.ACTION_SEND:
                    // A share hands over a content or file URI, which MediaUtils turns into a file
                    // path.
                    inputPath = MediaUtils.resolveFilePath(this, (Uri) sourceIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                    break;
                case Intent.ACTION_VIEW:
                    Uri data = sourceIntent.getData();
                    if (data != null) {
                        String path = MediaUtils.resolveFilePath(this, data);
                        // When the URI cannot be resolved to a path, the raw data string is kept
                        // so the player and metadata reader can still try it.
                        inputPath = path == null ? sourceIntent.getDataString() : path;
                    } else {
                        inputPath = null;
                    }
                    break;
                // Both in-app actions carry the path under key_vidpath, like the no-action launch.
                case "video.mp3.convert":
                case "video.audio.cutter":
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        inputPath = extras.getString("key_vidpath");
                    } else {
                        inputPath = null;
                    }
                    break;
                default:
                    inputPath = null;
                    break;
            }
        }
        Intent intent = getIntent();
        if(intent!=null){
            Bundle extras = intent.getExtras();
            // The oprtn extra can set the mode; without it the default 680 (audio) stays.
            if(extras!=null) operation = extras.getInt("oprtn", operation);

            String action = intent.getAction();
            // A shared file always opens in video mode, whatever the extras say.
            if (action != null && action.equals(Intent.ACTION_SEND))  operation = 681;
        }


        qualityHolder = (LinearLayout) findViewById(R.id.qualityholder);
        qualitySeek = (SeekBar) findViewById(R.id.audio_quality_seek);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        // Only video mode needs a change, since the layout's default choice is left alone for
        // audio.
        if (operation == 681) { // video output
            radioGroup.check(R.id.radioButton_video);
        }
        // Switching the radio button changes the mode, then shows or hides the bitrate controls to
        // match.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                switch (checkedId) {
                    case R.id.radioButton_audio:
                        operation = 680;
                        updateQualityVisibility();
                        break;
                    case R.id.radioButton_video:
                        operation = 681;
                        updateQualityVisibility();
                        break;
                }

            }
        });

        // The native player libraries load here, before the ABVideoView below is created. The
        // profiling call is paired with native_profileEnd in onDestroy.
        abMediaPlayer.loadLibrariesOnce(null);
        abMediaPlayer.native_profileBegin("libreyalp.so");

        startText = (TextView) findViewById(R.id.txt_start);
        endText = (TextView) findViewById(R.id.txt_end);
        trimLengthText = (TextView) findViewById(R.id.player_overlay_trim_length);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final TextView qualityText = (TextView) findViewById(R.id.txt_quality);
        sizeText = (TextView) findViewById(R.id.txt_size);

        qualitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 35 gives index 3, so bitrateText becomes "128.0k" and the
                // label reads "128.0 kbps". Picking on the slider also forces CBR.
                int index = progress / 10;
                bitrateText = bitrates[index] + "k";
                bitrateMode = "CBR";
                qualityText.setText(bitrates[index] + " kbps");

                // The size estimate is bitrate times whole seconds of the trim, divided by 8. A
                // 60000 ms trim at 128.0 passes 960 to formatSize. Fractions of a second are
                // dropped by the long division.
                long seconds = (endPos - startPos) / 1000L;
                String concattext = AudioListAdapter.formatSize((long) (bitrates[index] * seconds / 8.0D));
                sizeText.setText(concattext);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((ImageView) findViewById(R.id.trim_left)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.trim_right)).setOnClickListener(this);
        // Each of the four buttons gets the same setup: a tap goes to onClick, and holding it
        // repeats through onRepeat every repeatStep ms.
        RepeatingImageButton repeatingImageButton =
                (RepeatingImageButton) findViewById(R.id.btn_rpt_left_min);
        repeatingImageButton.setOnClickListener(this);
        long repeatInterval = repeatStep;
        repeatingImageButton.repeatListener = this;
        repeatingImageButton.repeatInterval = repeatInterval;
        repeatingImageButton = (RepeatingImageButton) findViewById(R.id.btn_rpt_left_max);
        repeatingImageButton.setOnClickListener(this);
        repeatInterval = repeatStep;
        repeatingImageButton.repeatListener = this;
        repeatingImageButton.repeatInterval = repeatInterval;
        repeatingImageButton = (RepeatingImageButton) findViewById(R.id.btn_rpt_rght_min);
        repeatingImageButton.setOnClickListener(this);
        repeatInterval = repeatStep;
        repeatingImageButton.repeatListener = this;
        repeatingImageButton.repeatInterval = repeatInterval;
        repeatingImageButton = (RepeatingImageButton) findViewById(R.id.btn_rpt_rght_max);
        repeatingImageButton.setOnClickListener(this);
        repeatInterval = repeatStep;
        repeatingImageButton.repeatListener = this;
        repeatingImageButton.repeatInterval = repeatInterval;
        // The play overlay toggles playback, and btn_xtrct starts conversion; both go through
        // onClick.
        playButton = (ImageView) findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_xtrct);
        saveButton.setOnClickListener(this);

        // Created before the timeline and player are set up, because loadVideo appends to it.
        segments = new ArrayList<>();
        timeline = (VideoTimelinePlayViewZoom) findViewById(R.id.video_timeline);
        timeline.listener = new ResultListener() {
            @Override
            public void onDragStarted(int state) {
                videoView.isPlaying();

                // Any drag except state 2 pauses playback, so the player does not fight the cursor
                // the user is moving.
                if (state != 2) {
                    pausePlayer();
                }
            }

            @Override
            public void onDragEnded(float fraction, int which) {
                // Fractions map onto the whole clip: 0.25 of a 200000 ms clip is 50000 ms. This
                // final seek skips the throttle but still needs a prepared player.
                long time = (long) (totalDuration * fraction);
                if (playerReady) {
                    seekPlayer(time);
                    // Counts as a timeline update, so throttledSeek waits updateInterval after
                    // this seek.
                    lastTimelineUpdate = System.currentTimeMillis();
                }
            }

            @Override
            public void onPositionChanged(float fraction) {
                long time;
                time = (long) (totalDuration * fraction);
                // Seeks only when the cursor time really changed, then redraws the cursor with the
                // new fraction and time in either case.
                if (lastCursorTime != (float) time) {
                    throttledSeek(ActivityConvert.this, time);
                    lastCursorTime = (float) time;
                }

                timeline.setProgress(fraction, time);


            }

            @Override
            public void onStartChanged(float fraction) {
                // A handle drag moves that edge of the trim and seeks the player to it.
                throttledSeek(ActivityConvert.this, startPos = (long) (totalDuration * fraction));
                startText.setText(formatTime(startPos));
                updateTrimLength();
                confirmExit = true;
            }

            @Override
            public void onEndChanged(float fraction) {
                // Same as the start handle, for endPos.
                throttledSeek(ActivityConvert.this, endPos = (long) (totalDuration * fraction));
                endText.setText(formatTime(endPos));
                updateTrimLength();
                confirmExit = true;
            }

        };

        // The player view is built in code and replaces whatever the surface frame held, filling
        // it completely.
        this.videoView = new ABVideoView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.videoView.setLayoutParams(layoutParams);
        FrameLayout playerSurfaceFrame = (FrameLayout) this.findViewById(R.id.player_surface_frame);
        playerSurfaceFrame.removeAllViews();
        playerSurfaceFrame.addView(this.videoView);
        // Makes onPrepared set playerReady once this view's player is prepared.
        this.videoView.onPreparedListener = this;

        // Loads the video now if storage permission is held. Otherwise the permission result
        // reruns this method through @PermissionGranted(123).
        SDandRecPermissionReq();


        // If the bar tinting fails, the error is only printed, so the rest of the setup still
        // runs.
        try {
            // Draw under a translucent status bar and pad the content by the system bar insets.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            insetsHelper = new SystemBarTintManager(this);
            insetsHelper.setStatusBarTintEnabled(true);
            insetsHelper.setNavigationBarTintEnabled(true);
            SystemBarTintManager.SystemBarConfig metrics = insetsHelper.getConfig();
            findViewById(android.R.id.content).setPadding(0, metrics.getPixelInsetTop(false), metrics.getPixelInsetRight(), metrics.getPixelInsetBottom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after operation has its final value from the intent, so the bitrate controls match
        // the starting mode.
        updateQualityVisibility();
        this.adController.load();
        this.adController.refresh();
    }

    /**
     * Bitrate controls only apply to audio output. In video mode they are removed from layout with
     * GONE rather than just hidden.
     */
    public final void updateQualityVisibility() {
        if (operation == 680) { // audio output
            qualityHolder.setVisibility(View.VISIBLE);
            qualitySeek.setVisibility(View.VISIBLE);
        } else {
            qualityHolder.setVisibility(View.GONE);
            qualitySeek.setVisibility(View.GONE);

        }
    }

    /**
     * Tears down in order: detach the progress listener, unbind the service, release the timeline,
     * drop queued messages, then stop and release the player.
     */
    public void onDestroy() {


        super.onDestroy();
        try {
            if (cmdService != null) {
                // Detached first, so a job that keeps running stops calling back into this
                // screen's button.
                cmdService.setListener(null);
            }
            if (ActivityConvert.this.serviceToken != null) {
                ServiceUtils.unbindFromService(ActivityConvert.this.serviceToken);
            }

            if (timeline != null) {
                timeline.release();
            }
            // Drops the polling and play-state messages, so none runs against a released player.
            ActivityConvert.this.handler.removeCallbacksAndMessages(null);

            try {
                if (this.videoView != null) {
                    if (this.videoView.mediaPlayer != null) {
                        // Zeroing the size also makes syncTimeline return early if it is still
                        // reached.
                        this.videoView.mediaPlayer.stop();
                        this.videoView.videoWidth = 0;
                        this.videoView.videoHeight = 0;
                    }

                    this.videoView.releasePlayer(true);
                    // Ends the profiling started in onCreate.
                    abMediaPlayer.native_profileEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_vid_cutter, menu);
        return true;
    }

    /**
     * Back is routed to onBackPressedAction and marked as handled, so the default finish does not
     * also run. Other keys keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressedAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Handles EventBus strings on the main thread; other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (isFinishing()) {
            return;
        }
        if (msg != null) {
            switch (msg) {

                case "com.android.vid.playstate":
                    if (handler != null) {
                        // Repeated play-state events within 300 ms collapse into one refresh,
                        // because the pending one is removed first.
                        handler.removeMessages(58);

                        Message message = handler.obtainMessage(58);
                        handler.sendMessageDelayed(message, 300L);

                    }
                    break;
                // The conversion finished: show the matching result sheet, reset the save button
                // and progress bar, and clear confirmExit so back no longer asks.
                case "ffmpeg_excte":
                    if (saveButton == null) {
                        return;
                    }
                    try {
                        FragmentManager fm = this.getSupportFragmentManager();
                        // Audio results list the audio output folder, while video results use the
                        // file sheet. The menu's output action makes the same choice.
                        if (operation == 680) {
                            AudioResultSheet alert = AudioResultSheet.newInstance(AppDirs.getVideoDir().getPath());
                            alert.show(fm, "playlistfrag");
                        } else {
                            FileResultSheet alert = new FileResultSheet();
                            alert.show(fm, "playlistfrag");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    confirmExit = false;
                    progressBar.setVisibility(View.INVISIBLE);
                    saveButton.setText(getString(R.string.convert));

                    // Announces the new file to other subscribers on the default bus.
                    EventBus.getDefault().post("filedel");


                    break;
            }
        }
    }

    /**
     * The output action shows the result sheet for the current mode, then still falls through to
     * the superclass. Up (home) uses the same path as back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_output:
                try {
                    FragmentManager fm = this.getSupportFragmentManager();
                    if (operation == 680) {
                        AudioResultSheet alert = AudioResultSheet.newInstance(AppDirs.getVideoDir().getPath());
                        alert.show(fm, "playlistfrag");
                    } else {
                        FileResultSheet alert = new FileResultSheet();
                        alert.show(fm, "playlistfrag");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case android.R.id.home:
                onBackPressedAction();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs from onCreate and again through the permission callback tagged 123. The video loads
     * only while permission is held.
     */
    @PermissionGranted(123)
    private void SDandRecPermissionReq() {


        if (PermissionHelper.hasPermissions(this)) {
            try {
                loadVideo(inputPath);

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else { // Ask for one permission
            PermissionHelper.requestPermissions(this);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }


    /**
     * One handler for every button. The trim buttons set an edge and pause playback, the skip
     * buttons jump 10 seconds, and save either loads, binds, asks, stops or converts.
     */
    public void onClick(View view) {
        switch (view.getId()) {


            // The end edge moves to the playhead only if it lies after the start and within the
            // clip. The player pauses and confirmExit is set even when the edge does not move.
            case R.id.trim_right:
                long position = videoView.getCurrentPosition();
                if ((position > startPos) && (position <= totalDuration)) {
                    endPos = position;
                    endText.setText(formatTime(endPos));
                    timeline.setEndFraction((float) endPos / totalDuration);
                    updateTrimLength();

                }
                pausePlayer();
                confirmExit = true;
                break;
            case R.id.trim_left:
                // The start edge moves to any position of 0 or more, and the timeline handle
                // follows as a fraction of the whole clip.
                position = videoView.getCurrentPosition();
                if (position >= 0) {
                    startPos = position;
                    startText.setText(formatTime(startPos));
                    timeline.setStartFraction((float) startPos / totalDuration);
                    updateTrimLength();
                }
                pausePlayer();
                confirmExit = true;

                break;
            // Jumps 10 seconds ahead or back; skipBy may drop the jump if it comes within 200 ms
            // of the previous one. The timeline is synced right away, without waiting for the next
            // poll.
            case R.id.ffwd_imgbtn:
                skipBy(10000);
                syncTimeline();
                break;
            case R.id.rew_imgbtn:
                skipBy(-10000);
                syncTimeline();
                break;

            case R.id.btn_xtrct:
                // No clip loaded yet: the service's input file is loaded instead, if the service
                // is bound.
                if (!hasClip) {
                    if (cmdService != null) {
                        inputPath = cmdService.getInputFilePath();
                        loadVideo(inputPath);
                    }


                } else {
                    pausePlayer();


                    // A trim of 1000 ms or less is refused with a toast.
                    if ((endPos - startPos) <= 1000) {
                        Toast.makeText(this, R.string.file_smal, Toast.LENGTH_SHORT).show();
                    } else {
                        if (cmdService != null) {
                            if (cmdService.getIsProcessRunning()) {
                                // Stop a finished task, or ask before cancelling a running one.
                                if (cmdService.getProgress() == 100) {
                                    cmdService.stop();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(this.getString(R.string.operation_progrs));
                                    builder.setMessage(this.getString(R.string.cancel_task));
                                    builder.setPositiveButton(android.R.string.ok, new CutterDialogListener(this, 1));
                                    builder.setNegativeButton(android.R.string.cancel, new DialogCloseListener(13));
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {

                                // Video output name: "trimmed-", a three-digit counter, "-" and
                                // the input file name. With trimmed-000-clip.mp4 already in the
                                // folder, clip.mp4 gives trimmed-001-clip.mp4.
                                if (operation != 680) {
                                    File videoDir = AppDirs.getOutputDir();
                                    if (!videoDir.exists()) {
                                        videoDir.mkdirs();
                                    }

                                    String baseName = new File(inputPath).getAbsoluteFile().getName();
                                    int fileNo = 0;

                                    // The folder listing is read once, and each candidate name is
                                    // checked against it.
                                    List<String> videoFiles = Arrays.asList(AppDirs.getOutputDir().list());
                                    while (true) {

                                        String outFileName = "trimmed-" +
                                                String.format("%03d", fileNo++) +
                                                "-" +
                                                baseName;
                                        // fileNo was already increased inside the format call, so
                                        // continue tries the next number.
                                        if (videoFiles.contains(outFileName)) continue;


                                        outputPath = new File(AppDirs.getOutputDir(), outFileName).getPath();


                                        break;
                                    }


                                } else {

                                    // Audio output name: the input name without its extension,
                                    // "-", and a random number from 0 to 999, in the audio folder.
                                    File musicDir = AppDirs.getVideoDir();
                                    if (!musicDir.exists()) {
                                        musicDir.mkdirs();
                                    }

                                    String baseName = new File(inputPath).getAbsoluteFile().getName();

                                    Random generator = new Random();
                                    String baseOut = baseName.substring(0, baseName.lastIndexOf(".")) + "-" + generator.nextInt(1000);
                                    String outFile = new File(AppDirs.getVideoDir(), baseOut).getPath();
                                    // AAC adds .aac. MP3 adds a bitrate or quality tag and .mp3,
                                    // so "clip.mp4" at the default CBR becomes
                                    // "clip-417_320kbps.mp3" for a random 417. Any other codec
                                    // gets no extension.
                                    if (codec.equals("AAC")) {
                                        outputPath = outFile + ".aac";
                                    } else if (codec.equals("MP3")) {
                                        switch (bitrateMode) {
                                            case "CBR":
                                                outFile += "_";
                                                outFile += bitrateText;
                                                outFile += "bps";
                                                break;
                                            case "VBR":
                                                // VBR tag: a level below 2 is high quality, 3 to 6
                                                // is medium, and anything else is low.
                                                int qualityLevel = 10 - vbrQuality;
                                                if (qualityLevel < 2) {
                                                    outFile += "_high_quality";
                                                } else if ((qualityLevel > 2) && (qualityLevel < 7)) {
                                                    outFile += "_medium_quality";
                                                } else {
                                                    outFile += "_low_quality";
                                                }
                                                break;
                                        }
                                        outputPath = outFile + ".mp3";
                                    } else {
                                        outputPath = outFile;
                                    }

                                }

                                // Build the ffmpeg arguments from offset and duration.
                                startTimeText = formatTime(startPos);
                                // -t takes a length, so this is the trimmed length. Example:
                                // startPos 5000 and endPos 65000 give "-ss 00:05.000 -t
                                // 01:00.000".
                                endTimeText = formatTime(endPos - startPos);
                                String cmdPstfx = "";
                                if (operation == 680) {
                                    switch (codec) {
                                        case "MP3":
                                            if (bitrateMode.equals("VBR")) {
                                                int qualityLevel = 10 - vbrQuality;
                                                // VBR MP3 passes the level from 10 - vbrQuality to
                                                // -aq instead of a fixed bitrate.
                                                cmdPstfx = "-ss " + startTimeText + " -t " + endTimeText + " -acodec libmp3lame -aq " + qualityLevel + "";
                                            } else {

                                                // CBR MP3 passes bitrateText to -ab, for example
                                                // "-ab 320k".
                                                cmdPstfx = "-ss " + startTimeText + " -t " + endTimeText + " -strict -2 -ab " + bitrateText + " -acodec libmp3lame ";
                                            }
                                            break;
                                        case "AAC":
                                            // AAC drops the video with -vn and copies the audio
                                            // stream without re-encoding.
                                            cmdPstfx = "-ss " + startTimeText + " -t " + endTimeText + " -vn -acodec copy";
                                            break;
                                    }
                                } else {
                                    // Video mode copies both streams, so only the cut is done. The
                                    // videoCodec prefix comes first.
                                    cmdPstfx = videoCodec + " -ss " + startTimeText + " -t " + endTimeText + " -vcodec copy -acodec copy ";
                                }

                                // The trim length in whole seconds, given to the service along
                                // with the job: the 60000 ms trim above gives 60.
                                int prog = ((int) (endPos - startPos)) / 1000;


                                // Starts the job on a one-element input list. Progress arrives
                                // through the listener set in onServiceConnected, and completion
                                // through the "ffmpeg_excte" event.
                                cmdService.processCmd(new ArrayList<>(Arrays.asList(inputPath)), outputPath, cmdPstfx, prog);
                                progressBar.setVisibility(View.VISIBLE);
                            }

                        } else { // cmdService == null, so bind service

                            // Binding is asynchronous. onServiceConnected clicks save again, which
                            // comes back here with cmdService set.
                            serviceToken = ServiceUtils.bindToService(this, (ServiceConnection) this);
                        }
                    }

                }
                try {
                    // Every save click ends by showing an ad, unless the screen is finishing.
                    if (!isFinishing()) adController.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.player_overlay_play:
                // Does nothing until the player exists, then toggles between pause and start.
                if (videoView.mediaPlayer == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    pausePlayer();
                } else {
                    if (videoView.mediaPlayer != null) {
                        videoView.startPlayer();
                    }
                }

                break;
            // The left buttons move the start edge, and the right ones the end edge. max moves it
            // 100 ms later and min 100 ms earlier.
            case R.id.btn_rpt_left_max:
                seekStartForward();

                break;
            case R.id.btn_rpt_left_min:
                seekStartBack();
                break;
            case R.id.btn_rpt_rght_max:
                seekEndForward();
                break;
            case R.id.btn_rpt_rght_min:
                seekEndBack();
                break;
        }

    }

    /**
     * A held trim button repeats the step of a single tap (see onClick).
     */
    @Override
    public void onRepeat(RepeatingImageButton button) {
        onClick(button);
    }

    /**
     * Moves the start 100 ms later only if more than 100 ms would be left before the end. Example:
     * start 4900 and end 5100 would give 5000, which leaves exactly 100, so nothing moves.
     */
    public final void seekStartForward() {
        long position = startPos + 100;
        if ((endPos - position) > 100) {
            startPos = position;
            startText.setText(formatTime(startPos));
            timeline.setStartFraction((float) startPos / totalDuration);
            updateTrimLength();
        }
        pausePlayer();
    }


    /**
     * Moves the start 100 ms earlier without going below 0. A start of 50 stays at 50, because 50
     * - 100 is negative.
     */
    public final void seekStartBack() {
        long position = startPos - 100;
        if (position >= 0) {
            startPos = position;
            startText.setText(formatTime(startPos));
            timeline.setStartFraction((float) startPos / totalDuration);
            updateTrimLength();
        }
        pausePlayer();

    }

    /**
     * Moves the end 100 ms later, but never past totalDuration.
     */
    public final void seekEndForward() {
        long position = endPos + 100;
        if (position <= totalDuration) {
            endPos = position;
            endText.setText(formatTime(endPos));
            timeline.setEndFraction((float) endPos / totalDuration);
            updateTrimLength();
        }
        pausePlayer();

    }

    /**
     * Moves the end 100 ms earlier only while it stays after the start. Each of these four methods
     * pauses playback whether or not the edge moved.
     */
    public final void seekEndBack() {
        long position = endPos - 100;
        if (position > startPos) {
            endPos = position;
            endText.setText(formatTime(endPos));
            timeline.setEndFraction((float) endPos / totalDuration);
            updateTrimLength();
        }
        pausePlayer();
    }

    /**
     * Formats a span in milliseconds for the labels and for the ffmpeg -ss and -t arguments. UTC
     * makes the epoch offset zero, so the value reads as a duration. SSS is milliseconds: 1500 gives
     * "00:00:01.500", shortened to "00:01.500" when the hour is zero, while 3725400 keeps
     * "01:02:05.400". HH is the hour of day, so 24 hours or more wraps around. Returns "" if
     * formatting throws.
     */
    public final String formatTime(long ms) {

        try {
            Date date = new Date(ms);
            String pattern = "HH:mm:ss.SSS";
            DateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = format.format(date);
            return (time.length() > 7 && time.startsWith("00:")) ? time.substring(3, time.length()) : time;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Returns 0 with no view or player. Otherwise it returns the target of a pending seek until
     * the player reports a position past that target, then the player's real position.
     */
    public final long currentPosition() {
        if (videoView == null) return 0;
        IntrfceMediaPlayer player = videoView.mediaPlayer;
        if (player == null) return 0;

        // If there is a seek in progress, bypass native current position.
        long millis = player.getCurrentPosition();
        // Clear the pending seek once the position has moved past it.
        if (pendingStart != -1 && pendingEnd != -1) {
            // Both branches clear the pending seek once the reported position is past
            // pendingStart. Example: a forward seek from 5000 to 20000 keeps returning 20000 while
            // the player still says 5000, until it reports something like 20050.
            if (pendingEnd > pendingStart) { // Seek back.
                if ((millis <= pendingEnd && millis > pendingStart) || millis > pendingEnd) {
                    pendingStart = -1;
                    pendingEnd = -1;
                }
            } else { // Seek forward.
                if (millis > pendingStart) {
                    pendingStart = -1;
                    pendingEnd = -1;
                }
            }
        }
        // If seek in progress, return seek target time.
        return pendingStart != -1 ? pendingStart : millis;
    }

    /**
     * Pausing also removes the polling message, which stops the timeline sync loop. With no
     * player, nothing happens.
     */
    public final void pausePlayer() {

        if (videoView.mediaPlayer != null) {
            videoView.pausePlayer();
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Seek by specific amount of time. Limit seek time to no more than once per
     * 200ms.
     *
     * @param ms The amount of time (positive or negative) to seek by.
     */
    public final void skipBy(long ms) {
        // Skips nothing before the player exists.
        if (videoView.mediaPlayer == null) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // With presses at 1000 and 1150 ms, the second is dropped because 150 is not over 200. The
        // target is the current position plus ms, with no clamping here.
        if (now - lastSeekTime > 200) {
            lastSeekTime = now;
            seekPlayer(videoView.mediaPlayer.getCurrentPosition() + ms);
        }
    }


    /**
     * Updates the timeline to match the player's current position.
     *
     * @return -1 when playback left the trimmed range and was moved back to its start, otherwise 0.
     */
    public final int syncTimeline() {
        // Wait for player to be ready before we attempt to access it.
        if (!playerReady) return 0;
        // Returns 0 until the player is prepared and has a nonzero video width, so the handler
        // keeps polling instead of ending.
        if (videoView.mediaPlayer == null) return 0;
        if (videoView.videoWidth == 0) return 0;
        int statusCode = 0;
        // Only positions after startPos are checked; at or before the start edge the cursor is
        // left alone.
        long startTrimMs = startPos;

        float endF = timeline.endFraction;
        float startF = timeline.startFraction;
        // Keep the cursor inside the trimmed range; jump back to its start when playback leaves it.
        if (currentPosition() > startTrimMs) {

            // Fraction of the whole clip, measured from timeline.startOffsetMs. Example: in a 100000
            // ms clip trimmed to 0.1–0.5, position 50100 gives 0.501. That is outside the range,
            // so playback pauses and seeks to 10000.
            float pos = (float) (currentPosition() - timeline.startOffsetMs) / (float) timeline.durationMs;
            // Inside the trimmed range, the cursor just follows playback.
            if ((pos >= startF) && (pos <= endF)) {
                timeline.setProgress(pos, currentPosition());

            } else {
                pausePlayer();
                // The rewind target is worked out from the timeline's duration and start fraction,
                // and the cursor is drawn at startF.
                long start = (long) (timeline.durationMs * startF);
                seekPlayer(start);
                timeline.setProgress(startF, startPos);
                // -1 ends the polling chain in the handler, since playback was paused here.
                statusCode = -1;
            }
        }

        return statusCode;
    }

    /**
     * Points the player at a new file and resets the timeline to the whole clip. The trim end and
     * the size estimate follow the clip length from metadata, while startPos is kept.
     */
    public final void loadVideo(String inputFile) {
        if (videoView == null) return;
        if (inputFile == null) return;
        // hasClip switches the save button from loading to converting, and playerReady stays false
        // until onPrepared fires for this source.
        hasClip = true;
        playerReady = false;

        videoView.lastPath = inputFile;
        videoView.videoUri = Uri.parse(inputFile);
        videoView.pendingSeek = 0;
        videoView.prepareMedia();
        videoView.requestLayout();
        videoView.invalidate();

        FFmpegMeta mediaMeta = new FFmpegMeta();
        mediaMeta.setDataSource(inputFile);
        // The metadata reader's duration text is parsed as milliseconds; parseLong throws if it is
        // not a number.
        long duration = Long.parseLong(mediaMeta.extractMeta("duration"));
        totalDuration = duration;

        // The old timeline data is released and the handles are put back at the two ends before
        // the new media loads.
        timeline.release();
        timeline.startFraction = 0.0f;
        timeline.endFraction = 1.0f;
        try {
            // startPos becomes startOffsetMs, the base that syncTimeline subtracts when it maps
            // positions to fractions.
            timeline.loadMedia(duration, startPos, inputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeline.invalidate();
        segments.add(new LongTriple(startPos, totalDuration, totalDuration));
        trimLengthText.setText(this.formatTime(totalDuration));

        // The end edge starts at the clip's end, so a fresh load selects from startPos to the end.
        endPos = totalDuration;
        String timeText = formatTime(endPos);
        endText.setText(timeText);
        long seconds = (endPos - startPos) / 1000L;
        // Uses bitrates[6] (320), matching the default bitrateText "320k". A 180000 ms clip with
        // startPos 0 passes 180 * 320 / 8 = 7200 to formatSize.
        String concattext = AudioListAdapter.formatSize((long) (bitrates[6] * seconds / 8.0D));
        sizeText.setText(concattext);

    }

    /**
     * Shows endPos minus startPos through formatTime, for example 60000 as "01:00.000".
     */
    public final void updateTrimLength() {
        final long trimmedDuration = (endPos - startPos);
        trimLengthText.setText(formatTime(trimmedDuration));
    }

    /**
     * Determines if enough time has elapsed since last seek and moves the player
     * cursor to specified time; record last time it was modified.
     *
     * @param time Location in milliseconds to seek to.
     */
    public static void throttledSeek(ActivityConvert activity, long time) {
        // With updateInterval 100 and the last update at 1000, a call at 1050 is dropped and one
        // at 1101 seeks. Calls before the player is prepared are always dropped.
        long now = System.currentTimeMillis();
        // Wait long enough for the player to be ready, and the update interval to pass.
        if (activity.playerReady && activity.lastTimelineUpdate + activity.updateInterval < now) {
            // If enough time has elapsed, seek player to new location.
            activity.seekPlayer(time);
            // Record the time of the current update.
            activity.lastTimelineUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Records the seek target before seeking, so currentPosition reports the target while the
     * player catches up.
     */
    public final void seekPlayer(long millis) {
        if (videoView.mediaPlayer == null) {
            return;
        }

        pendingStart = millis;
        // The position before the seek; currentPosition uses the pair to tell a seek forward from
        // a seek back.
        pendingEnd = videoView.mediaPlayer.getCurrentPosition();

        // Only seek once a duration is known.
        if (totalDuration > 0) {
            videoView.seekToMillis(millis);
        }
    }


    /**
     * Shows the pause icon while playing and the play icon otherwise. Errors are only printed.
     */
    public final void updatePlayButton() {
        try {
            if (videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.icon_pause);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs after the bind from a save click.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // Keep the command service and show its progress on the save button.
            cmdService = ((CmdService.LocalBinder) binder).getService();
            cmdService.setListener(new CmdService.EventListener() {
                public void onProgress(final int percent) {
                    // Progress is applied through runOnUiThread, because Android allows view
                    // changes only on the main thread. Example: 42 shows the convert label with
                    // "(42%)".
                    ActivityConvert.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (saveButton != null)
                                saveButton.setText(ActivityConvert.this.getString(R.string.convert) + "(" + percent + "%)");
                        }
                    });
                }
            });

            // Repeats the save click that caused the bind, so the conversion starts without
            // another tap.
            if (saveButton != null)
                saveButton.performClick();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes the next save click bind again.
        cmdService = null;
    }


    /**
     * Restores the player state if it was playing, but leaves it paused. A play-state message 300
     * ms later then updates the icon and the polling.
     */
    public void onStart() {
        super.onStart();

        if (this.videoView != null) {
            if (this.videoView.wasPlaying) {
                this.videoView.restoreState();
            }

            this.videoView.pausePlayer();
        }

        if (this.handler != null) {
            this.handler.removeMessages(58);
            Message message = this.handler.obtainMessage(58);
            this.handler.sendMessageDelayed(message, 300L);
        }


    }

    /**
     * Pausing here also stops the polling loop, since pausePlayer removes its message.
     */
    public void onStop() {
        super.onStop();

        this.pausePlayer();

    }


}
