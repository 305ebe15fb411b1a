/*
 * Runs a full-screen video player: it builds a playlist from a list handed over through
 * MyApplication or from the launching intent, and opens the current entry in an ABVideoView once
 * storage permission is held. onTouchEvent turns drags into volume changes on the right side of
 * the screen, brightness changes on the left side and horizontal seek drags. Taps on buttons and
 * on the horizontal menu go through onClick. Timed UI work such as hiding the controls or info
 * overlays is posted as numbered messages to a main-looper Handler; removeMessages runs before
 * each send, so only the latest request of a kind stays queued. Seeks record a pending target that
 * getPlaybackPosition reports until playback passes it, and onStop saves the player state for
 * onStart to restore.
 */
package dormetix.videocutter.audiovideocutter.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.MyApplication;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;
import dormetix.videocutter.audiovideocutter.activity.MainActivity;
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;
import dormetix.videocutter.audiovideocutter.video.widget.ABVideoView;
import dormetix.videocutter.audiovideocutter.video.widget.PlaybackMessageHandler;
import dormetix.videocutter.audiovideocutter.video.widget.FrameGestureListener;
import dormetix.videocutter.audiovideocutter.video.widget.TaskRunnable;
import dormetix.videocutter.audiovideocutter.widgets.RepeatingImageButton;

import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceTrackInfo;
import com.admob.ads.prbe.Prbeoprn;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;

import config.UiConfig;
import app.dialog.DialogClickHandler;
import app.files.FileUtils;
import filters.MediaFileFilter;
import app.media.helpers.BackPressedHandler;
import app.media.helpers.NoisyAudioReceiver;
import helpers.TouchDismissListener;
import app.datasource.MediaInfoTask;
import app.datasource.MediaUtils;
import app.permission.PermissionGranted;
import app.permission.PermissionHelper;
import render.RenderView;
import app.sort.FileSortComparator;
import strings.NameFormatter;
import app.media.ui.MediaLoadTask;
import tracks.AudioTrackInfo;
import util.TimeFormatter;
import videoplayer.MenuItemInfo;
import videoplayer.SeekBarListener;
import videoplayer.TrackDialogDismissListener;
import app.proxy.SerialKind;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the video view's prepared and completion listener in onCreate, and as the
 * click listener of the overlay buttons and of the menu items built by showMenu.
 */
public class ActivityVideoPlayback extends ActivityPermissionWithEventBus implements View.OnClickListener, IntrfceMediaPlayer.OnPreparedListener, IntrfceMediaPlayer.OnCompletionListener {

    /**
     * Static, so the night setting outlives this instance and is seen by the next player screen in
     * the same process, while nightView's darkened background is set per instance by onClick.
     */
    public static boolean nightMode = false;
    /**
     * Bound to the main looper, so every delayed message it handles runs on the UI thread and may
     * touch views.
     */
    public final Handler handler;
    public final NoisyAudioReceiver headsetReceiver;
    public final SeekBarListener seekBarListener;
    /**
     * Shorter side of the display in pixels, measured once on the first touch; vertical drag
     * distances are divided by it.
     */
    public int screenSize;
    /**
     * Total of consecutive +10 s taps, shown in forwardTapText as "[+time]"; rewindSeekOffset does
     * the same for -10 s taps.
     */
    public int forwardSeekOffset;
    public int rewindSeekOffset;
    /**
     * Running target of button seeks: 0 means start from the player's current position, otherwise
     * each seekDelta adds to the previous target.
     */
    public long seekPosition;
    public int maxVolume;
    /**
     * Target of the last seekTo, or -1 when none is pending; pendingSeekEnd holds the player
     * position when that seek was issued.
     */
    public long pendingSeekStart;
    public long pendingSeekEnd;
    public SharedPreferences defaultPrefs;
    /**
     * Playlist of path strings; currentIndex points at the entry being played.
     */
    public ArrayList playlist;
    public int currentIndex;
    public Uri videoUri;
    public SharedPreferences videoPrefs;
    public String currentPath;
    public Toolbar toolbar;
    public ABVideoView videoView;
    /**
     * Counter stepped by the size button through 0 to 6 and back to 0, kept apart from the view's
     * own displayMode.
     */
    public int videoRatioMode;
    public Boolean menuExpanded;
    public LinearLayout menuContainer;
    public HorizontalScrollView expandableScroll;
    public AudioManager audioManager;
    /**
     * Music stream volume saved when the mute menu item is tapped, restored when it is tapped
     * again.
     */
    public int volumeBeforeMute;
    public GestureDetector gestureDetector;
    public FrameGestureListener gestureListener;
    public ImageView rewindIcon;
    public ImageView forwardIcon;
    public ImageView playButton;
    public ImageView sizeButton;
    public View progressOverlay;
    public View nightView;
    public View topShadow;
    public View bottomShadow;
    public TextView backwardTapText;
    public TextView forwardTapText;
    public RepeatingImageButton rewindButton;
    public RepeatingImageButton fastForwardButton;
    /**
     * elapsedRealtime of the last seek accepted by seekDelta, used to drop taps that come less
     * than 200 ms apart.
     */
    public long lastSeekTime;
    public TextView timeText;
    public TextView trimLengthText;
    public TextView percentText;
    public PreviewSeekBar seekBar;
    public TextView previewSeekText;
    /**
     * Whether playback was running when the audio track dialog opened.
     */
    public boolean resumeAfterTrack;
    public ImageView infoPlayIcon;
    public View adContainer;
    public View adCloseButton;
    public ImageView infoImage;
    public TextView infoText;
    public TextView infoTextSecondary;
    public View previewFrame;
    public TextView titleText;
    /**
     * Volume index set by the swipe gesture; it may go up to twice maxVolume, and the part above
     * maxVolume is shown as a boost.
     */
    public int currentVolume;
    /**
     * Current gesture: 0 none, 1 volume, 2 brightness, 3 horizontal seek. Once a gesture claims
     * it, the other branches of onTouchEvent skip their work until the finger lifts.
     */
    public int gestureMode;
    public boolean muted;
    public boolean needsBrightnessCapture;
    public boolean playing;
    /**
     * Stream volume taken on each ACTION_DOWN; muteTemporarily restores it after a seek drag.
     */
    public float savedVolume;
    /**
     * True only while muteTemporarily has lowered the volume, so a restore happens only after a
     * matching lowering.
     */
    public boolean volumeLowered;
    /**
     * Raw touch origin; -1 in both coordinates means no gesture is in progress, and onTouchEvent
     * then treats the move deltas as 0.
     */
    public float touchStartY;
    public float touchStartX;
    public boolean touchInTopEdge;
    public boolean touchInEdge;
    /**
     * Fraction of screenSize a vertical move must reach before it counts: 0.05 for the first step
     * after a touch down, then 0.01.
     */
    public double gestureThreshold;
    /**
     * Playback position at ACTION_DOWN; horizontal seeks are measured from it, not from the moving
     * position.
     */
    public long gestureStartPosition;
    /**
     * Milliseconds the controls stay up after showControls; -1 means they stay until hidden by
     * other code.
     */
    public int overlayTimeout;
    /**
     * Set by a second finger (ACTION_POINTER_DOWN); while true, move events change nothing until
     * ACTION_UP clears it.
     */
    public boolean gestureActive;
    public boolean controlsVisible;
    /**
     * Last position passed to the player's seekTo, so a repeated request for the same position
     * does not seek again.
     */
    public float lastSeekPosition;
    public View infoOverlay;
    public View infoOverlaySecondary;
    /**
     * View focused when the controls were hidden; showControls gives the focus back to it and then
     * clears it.
     */
    public View savedFocus;
    public boolean seekInProgress;
    public boolean prepared;
    /**
     * Whether MainActivity was active when this screen was created; closeAndReturn uses it to
     * bring MainActivity back.
     */
    public boolean launchedFromMain;
    /**
     * Orientation preference: 99 full sensor, 101 sensor landscape, 102 sensor portrait, and any
     * other value locks to the orientation the screen has on creation.
     */
    public int screenOrientation;
    /**
     * Duration found by probing the file, used when the player reports none; reset to 0 whenever a
     * new file is opened.
     */
    public long cachedDuration;
    public View rootView;
    public boolean controlsLocked;
    public long lastTouchTime;

    /**
     * Only fields are set here; views, preferences and system services are looked up later in
     * onCreate.
     */
    public ActivityVideoPlayback() {
        this.menuExpanded = Boolean.FALSE;
        this.headsetReceiver = new NoisyAudioReceiver(this, 1);
        this.touchInTopEdge = false;
        this.touchInEdge = false;
        this.forwardSeekOffset = 0;
        this.rewindSeekOffset = 0;
        this.seekPosition = 0;
        this.currentVolume = 0;
        this.muted = false;
        // True until the first brightness swipe has seeded the window brightness from the system
        // setting.
        this.needsBrightnessCapture = true;
        this.playing = true;
        this.volumeLowered = false;
        this.touchStartY = -1.0f;
        this.touchStartX = -1.0f;
        this.gestureStartPosition = 0;
        this.gestureActive = false;
        this.pendingSeekStart = -1;
        this.pendingSeekEnd = -1;
        this.lastSeekPosition = -1f;
        this.prepared = false;
        // The handler and its PlaybackMessageHandler both receive this activity, so every delayed
        // message is handled against this instance.
        this.handler = new Handler(Looper.getMainLooper(), new PlaybackMessageHandler(this, 2));
        this.seekBarListener = new SeekBarListener(this);
        this.launchedFromMain = false;
        this.cachedDuration = 0;
    }

    /**
     * Opens the current media if storage permission is held, otherwise asks for it. onCreate and
     * onNewIntent call it after they have set currentPath or videoUri.
     */
    @PermissionGranted(123)
    private void SDpermissionReq() {
        // A file path wins over a shared content Uri; with neither, nothing can be played and the
        // screen closes.
        if (PermissionHelper.hasPermissions(this)) {
            if (currentPath != null) {
                if (videoView != null) {
                    // Each new file clears the cached duration and the prepared flag, so
                    // getDuration and onPrepared start fresh for it.
                    cachedDuration = 0;
                    prepared = false;
                    videoView.lastPath = currentPath;
                    videoView.videoUri = Uri.parse(currentPath);
                    videoView.pendingSeek = 0;
                    videoView.prepareMedia();
                    // Recorded as the target state, so the video starts once it is prepared.
                    videoView.startPlayer();
                    videoView.requestLayout();
                    videoView.invalidate();
                    try {
                        String str = FileUtils.getFileName(currentPath);
                        titleText.setText(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (videoUri != null) {
                videoView.videoUri = videoUri;
                videoView.pendingSeek = 0;
                videoView.prepareMedia();
                videoView.startPlayer();
                videoView.requestLayout();
                videoView.invalidate();
            } else {
                finish();
            }
            return;
        }
        // Without permission nothing is opened here.
        PermissionHelper.requestPermissions(this);
    }

    /**
     * Shared by the two seek buttons: each tap adds 10000 ms to the label total and asks seekDelta
     * for a 10 s step. For example, three forward taps show "[+" plus 30000 ms formatted by
     * TimeFormatter plus "]", while seekDelta drops any tap that comes less than 200 ms after the
     * last seek it accepted.
     */
    public static void seekTenSeconds(ActivityVideoPlayback playback, boolean forward) {
        if (forward) {
            playback.forwardSeekOffset += 10000;
            playback.forwardTapText.setText("[+" + TimeFormatter.formatTime(playback.forwardSeekOffset) + "]");
            playback.seekDelta(10000L);
        } else {
            playback.rewindSeekOffset += 10000;
            playback.backwardTapText.setText("[-" + TimeFormatter.formatTime(playback.rewindSeekOffset) + "]");
            playback.seekDelta(-10000L);
        }

        Handler h = playback.handler;
        View iconView = forward ? playback.forwardIcon : playback.rewindIcon;
        View tapView = forward ? playback.forwardTapText : playback.backwardTapText;

        SerialKind.setVisibility(iconView, View.VISIBLE);
        SerialKind.setVisibility(tapView, View.VISIBLE);

        // Messages 64 and 65 are queued at 100 ms and 500 ms; removing them first means quick
        // repeated taps push both back instead of stacking them.
        h.removeMessages(64);
        h.sendMessageDelayed(h.obtainMessage(64), 100);
        h.removeMessages(65);
        h.sendMessageDelayed(h.obtainMessage(65), 500);
    }

    /**
     * Syncs the play button icon and the keep-screen-on flag with the player's real state, so the
     * screen stays awake only while a video plays.
     */
    public static void updatePlayPauseIcon(ActivityVideoPlayback playback) {
        if ((playback.isFinishing()) || (playback.videoView == null))
            return;
        playback.playing = playback.videoView.isPlaying();

        try {
            if (playback.playing = playback.videoView.isPlaying()) {
                playback.rootView.setKeepScreenOn(true);
                playback.playButton.setImageResource(R.drawable.icon_pause);
            } else {
                playback.rootView.setKeepScreenOn(false);
                playback.playButton.setImageResource(R.drawable.icon_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the default display's rotation through reflection, returning 0 if the call fails. The
     * result is used as 0 to 3, where 1 and 3 are the sideways positions.
     */
    public static int getDisplayRotation() {
        int rotation = 0;
        Display display = ((WindowManager) MyApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            rotation = (Integer) display.getClass().getDeclaredMethod("getRotation").invoke(display);
        } catch (Exception e) {
        }
        return rotation;
    }

    /**
     * Shows a two-line message in the main info overlay and schedules message 3 at 500 ms, half
     * the delay used by showOverlayText.
     */
    public final void showInfo(String text, String detail) {
        SerialKind.setVisibility(infoOverlay, View.VISIBLE);

        infoText.setVisibility(View.VISIBLE);
        infoText.setText(text);
        infoTextSecondary.setVisibility(View.VISIBLE);
        infoTextSecondary.setText(detail);
        Handler handler = this.handler;
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 500L);
    }

    /**
     * A nonzero timeout replaces overlayTimeout; with 0 the stored value is reused, and if that is
     * still 0 it becomes 4000 ms while playing or -1 when paused. For example, onCompletion passes
     * -1, so no hide is scheduled and the controls stay up.
     */
    public final void showControls(int timeout) {
        if (timeout != 0)
            overlayTimeout = timeout;
        if (overlayTimeout == 0) {
            overlayTimeout = playing ? 4000 : -1;
        }
        Handler h = this.handler;
        h.sendEmptyMessage(2);
        // Views are only made visible on the hidden-to-shown change; when the controls are already
        // up, only the pending message 1 is rescheduled.
        if (!controlsVisible) {
            controlsVisible = true;
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }
            if (sizeButton != null) {
                sizeButton.setVisibility(View.VISIBLE);
            }
            int w = View.VISIBLE;
            SerialKind.setVisibility(expandableScroll, w);
            if (progressOverlay != null)
                progressOverlay.setVisibility(w);
            if (bottomShadow != null)
                bottomShadow.setVisibility(w);
            if (topShadow != null)
                topShadow.setVisibility(w);
            setFullscreen(false);
            setFullscreen(false);
            // Message 1 is cancelled here and hideControls cancels it too; it is queued again
            // below only when a timeout is in force.
            h.removeMessages(1);
        } else if (controlsVisible) {
            h.removeMessages(1);
        }
        if (overlayTimeout != -1) {
            h.sendMessageDelayed(h.obtainMessage(1), overlayTimeout);
        }
        // Focus is returned to the view saved by hideControls so keyboard or remote navigation
        // resumes where it was.
        if (savedFocus != null) {
            if (savedFocus.isFocusable()) {
                savedFocus.requestFocus();
            }
            savedFocus = null;
        }
        return;
    }

    /**
     * Lowers the music stream (stream 3) to 0 during a seek drag and puts it back afterwards. A
     * user mute takes precedence: when muted is set nothing is lowered, so nothing is restored
     * later either.
     */
    public final void muteTemporarily(boolean mute) {
        try {
            if (mute) {
                if (!muted) {
                    volumeLowered = true;
                    if (audioManager.getStreamVolume(3) != 0)
                        audioManager.setStreamVolume(3, 0, 0);
                }
                return;
            }
            // The restored level is savedVolume, taken at the last ACTION_DOWN, not the level at
            // the time of lowering.
            if (volumeLowered) {
                volumeLowered = false;
                audioManager.setStreamVolume(3, (int) savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 10 s seek buttons are shown only when the islandscape boolean resource is true, so they
     * follow the resource qualifiers of the current configuration.
     */
    public final void updateSeekButtons() {
        Resources r = getResources();
        if (r.getBoolean(R.bool.islandscape)) {
            rewindButton.setVisibility(View.VISIBLE);
            fastForwardButton.setVisibility(View.VISIBLE);
            return;
        }
        rewindButton.setVisibility(View.GONE);
        fastForwardButton.setVisibility(View.GONE);
    }

    /**
     * Switches between immersive playback and a state with the toolbar and system bars shown,
     * using the window fullscreen flag and system UI visibility flags.
     */
    public final void setFullscreen(boolean fullscreen) {
        int navigationFlags;
        if (!fullscreen) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }
        int uiFlags;
        if (!fullscreen) {
            toolbar.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 1280 is LAYOUT_STABLE | LAYOUT_FULLSCREEN, so content stays laid out behind the
            // system bars. The navigation flags in navigationFlags are added only when UiConfig.combineFlags is
            // set.
            uiFlags = 1280;
            navigationFlags = 512;
        } else {
            // The immersive flags hide the status bar but keep layout stable, so the video does
            // not jump when the bars reappear on a swipe from the edge.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;

            TelephonyManager tm = (TelephonyManager) MyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
            tm.getPhoneType();
            navigationFlags = 515;
        }
        // Without combineFlags only the layout flags are applied and the navigation bar is left as
        // it is.
        if (UiConfig.combineFlags) {
            uiFlags |= navigationFlags;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Computes a seek offset from a horizontal drag in centimetres and either previews it (seek
     * false, during the drag) or performs it (seek true, on lift). Drags shorter than 1 cm are
     * ignored.
     */
    public final void seekByGesture(long position, float diff, boolean seek) {
        if (videoView.mediaPlayer == null) {
            return;
        }
        if (Math.abs(diff) < 1)
            return;

        // A drag already claimed as a volume or brightness gesture cannot turn into a seek.
        if ((gestureMode != 0) && (gestureMode != 3))
            return;

        if (controlsVisible)
            showControls(0);

        gestureMode = 3;

        long duration = getDuration();
        // The offset grows with the fourth power of the drag: 1 cm gives (1/8)^4 × 600000 + 1000 ≈
        // 1146 ms, 4 cm gives 38500 ms and 8 cm gives 601000 ms, so short drags step finely and
        // long drags jump far.
        double factor = Math.pow(diff / 8.0f, 4.0);

        int offset = (int) ((factor * 600000.0 + 1000.0) * Math.signum(diff));
        // The offset is clamped so the target stays within 0 and the duration. For example, at position =
        // 50000 in a 60000 ms video, a +38500 step becomes +10000.
        if (offset > 0 && (offset + position) > duration)
            offset = (int) (duration - position);
        if (offset < 0 && (offset + position) < 0)
            offset = (int) -position;

        position += offset;
        // The seek bar is moved during the preview too, so it tracks the finger before any real
        // seek happens.
        if (videoView.mediaPlayer != null) {
            seekBar.setMax((int) getDuration());
            seekBar.setProgress((int) position);
        }
        // With an unknown duration (0 or less) nothing is seeked or shown, since the clamp above
        // would have no upper bound.
        if (duration > 0) {
            if (seek)
                seekTo(position, duration);
            showInfo(NameFormatter.concat(TimeFormatter.formatTime(position), " "), "[" + (offset >= 0 ? "+" : "") + TimeFormatter.formatTime(offset) + "]");
        }
    }

    /**
     * Ids 1 and 2 belong to the rotation and mute items built by showMenu; the other cases are the
     * overlay buttons declared in the layout.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != 1) {
            if (id == 2) {
                // Mute stores the current level and sets the stream to 0; unmute restores it and
                // also copies it into savedVolume, so a later muteTemporarily restore uses the
                // same level.
                if (!this.muted) {
                    this.volumeBeforeMute = this.audioManager.getStreamVolume(3);
                    this.muted = true;
                    this.audioManager.setStreamVolume(3, 0, 0);
                } else {
                    this.savedVolume = this.volumeBeforeMute;
                    this.muted = false;
                    this.audioManager.setStreamVolume(3, this.volumeBeforeMute, 0);
                }
                // Rebuilding the menu swaps the mute icon and its green or white tint to match the
                // new state.
                showMenu(Boolean.FALSE);
                return;
            }
            if (id == 7) {
                // Toggles the expanded menu and keeps the controls up for 4 s so the user can pick
                // an item.
                Boolean menuExpanded_ = !this.menuExpanded;
                this.menuExpanded = menuExpanded_;
                showMenu(menuExpanded_);
                showControls(4000);
                return;
            }
            if (id == 9) {
                if (!nightMode) {
                    nightMode = true;
                    this.nightView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_black));
                    showOverlayText(R.string.night_mode);
                } else {
                    nightMode = false;
                    this.nightView.setBackgroundResource(0);
                    showOverlayText(R.string.normal_mode);
                }
                showMenu(Boolean.FALSE);
                return;
            }
            switch (id) {
                // Play toggles between pausePlayback and startPlayer; with no media player yet the
                // tap is ignored.
                case R.id.player_overlay_play:
                    if (this.videoView.mediaPlayer == null) {
                        break;
                    }
                    if (this.playing) {
                        pausePlayback();
                        return;
                    }
                    this.videoView.startPlayer();
                    this.playing = true;
                    if (this.controlsVisible) {
                        showControls(4000);
                    }
                    break;
                case R.id.player_overlay_size: {
                    ABVideoView videoView = this.videoView;
                    if (videoView != null) {
                        // videoRatioMode cycles 0 to 6, while the renderer's displayMode cycles 0
                        // to 5 independently.
                        int mode = this.videoRatioMode;
                        if (mode < 6) {
                            this.videoRatioMode = mode + 1;
                        } else {
                            this.videoRatioMode = 0;
                        }
                        // The renderer's aspect mode cycles through the six entries of
                        // ABVideoView.SIZE_MODES. Values 4 and 5 have no string resource, so
                        // their labels are set directly.
                        int nextMode = videoView.displayMode + 1;
                        videoView.displayMode = nextMode % 6;
                        int aspectMode = videoView.sizeMode = ABVideoView.SIZE_MODES[videoView.displayMode];
                        RenderView renderView = videoView.renderView;
                        if (renderView != null)
                            renderView.setAspectRatio(aspectMode);
                        int sizeMode = videoView.sizeMode;
                        if (sizeMode == 0) {
                            showOverlayText(R.string.fit);
                        } else if (sizeMode == 1) {
                            showOverlayText(R.string.fill);
                        } else if (sizeMode == 2) {
                            showOverlayText(R.string.original);
                        } else if (sizeMode == 3) {
                            showOverlayText(R.string.stretch);
                        } else if (sizeMode == 4) {
                            SerialKind.setVisibility(this.infoOverlay, View.VISIBLE);
                            this.infoText.setVisibility(View.VISIBLE);
                            this.infoText.setText("16:9");
                            this.handler.removeMessages(3);
                            Handler h = this.handler;
                            h.sendEmptyMessageDelayed(3, 1000);
                        } else if (sizeMode == 5) {
                            SerialKind.setVisibility(this.infoOverlay, View.VISIBLE);
                            this.infoText.setVisibility(View.VISIBLE);
                            this.infoText.setText("4:3");
                            this.handler.removeMessages(3);
                            Handler h = this.handler;
                            h.sendEmptyMessageDelayed(3, 1000);
                        }
                        // The chosen size mode is stored per file and per rotation; for a path
                        // like /x/a.mp4 at rotation 1 the key is "/x/a.mp4video_ratio1".
                        SharedPreferences.Editor editor = this.videoPrefs.edit();
                        editor.putInt(this.currentPath + "video_ratio" + getDisplayRotation(), sizeMode);
                        editor.apply();
                        showControls(0);
                        return;
                    }
                    break;
                }
                // The seek buttons share this listener; their layout ids are handled here.
                case R.id.img_ff_bwd:
                    seekTenSeconds(this, false);
                    break;
                case R.id.img_ff_fwd:
                    seekTenSeconds(this, true);
                    break;
                default:
                    break;
            }
        } else {
            getDisplayRotation();
            // Rotation 0 switches to sensor landscape and a sideways rotation switches to
            // portrait; rotation 2 leaves the orientation unchanged.
            int rotation = getDisplayRotation();
            if (rotation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (rotation == 1 || rotation == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * On rotation or another configuration change, the seek buttons follow the new islandscape
     * value and message 57 is queued after 500 ms, letting the new layout settle first.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSeekButtons();
        Handler h = this.handler;
        if (h != null) {
            h.removeMessages(57);
            h.sendEmptyMessageDelayed(57, 500);
        }
    }

    /**
     * Sets up the playlist, the views, the video view and the receivers, then opens the media and
     * applies the orientation and the stored brightness. Playlist errors finish the screen before
     * any view setup.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        int orientation;
        super.onCreate(bundle);

        setContentView(R.layout.activity_video_player);
        rootView = findViewById(R.id.player_root);

        // Remembered now because MainActivity may stop being active while the video plays;
        // closeAndReturn compares both states.
        launchedFromMain = MainActivity.isActive;
        currentIndex = -1;
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        videoPrefs = getSharedPreferences("localpref", 0);

        // The preference is kept as a string, so it is parsed to one of the codes in the switch
        // below.
        screenOrientation = Integer.valueOf(defaultPrefs.getString("screen_orientation", "99"));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(3);
        maxVolume = audioManager.getStreamMaxVolume(3);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.dev_view);

        menuContainer = (LinearLayout) findViewById(R.id.expandable_holder);
        expandableScroll = (HorizontalScrollView) findViewById(R.id.expandable_scrollview);
        expandableScroll.setOnTouchListener(new TouchDismissListener(this, 2));
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // A list handed over through the application is cloned before the shared one is
                // cleared and dropped. The clone is a separate list, so clearing the shared list
                // leaves it intact, and a later launch cannot pick up this list.
                ArrayList clonePlaylist = MyApplication.instance.video_paths;
                if (clonePlaylist != null) {
                    playlist = (ArrayList) clonePlaylist.clone();
                    ArrayList sharedPlaylist = MyApplication.instance.video_paths;
                    if (sharedPlaylist != null) {
                        ArrayList sharedPlaylist_ = MyApplication.instance.video_paths;
                        sharedPlaylist_.clear();
                        MyApplication.instance.video_paths = null;
                    }
                }
                currentIndex = extras.getInt("currentpos", 0);
            }

            // An index outside the handed-over list falls back to entry 0 instead of closing the
            // screen.
            if (playlist != null) {
                try {
                    currentPath = (String) playlist.get(currentIndex);
                } catch (Exception e2) {
                    currentIndex = 0;
                    currentPath = (String) playlist.get(0);
                    e2.printStackTrace();
                }
            } else {
                // With no handed-over list, the intent supplies the playlist;
                // loadPlaylistFromIntent also sets currentIndex and, for SEND, videoUri.
                playlist = loadPlaylistFromIntent();
                if (playlist != null) {
                    if ((playlist.size() > 0)) {
                        currentPath = (String) playlist.get(currentIndex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player's native libraries are loaded here, before the ABVideoView is created a few
        // lines below.
        abMediaPlayer.loadLibrariesOnce(null);
        abMediaPlayer.native_profileBegin("libmediaplyr.so");


        adContainer = findViewById(R.id.ad_container);
        adCloseButton = findViewById(R.id.img_ad_close);
        adCloseButton.setOnClickListener(this);

        progressOverlay = findViewById(R.id.progress_overlay);

        backwardTapText = (TextView) findViewById(R.id.backwardDoubleTapTextView);
        forwardTapText = (TextView) findViewById(R.id.forwardDoubleTapTextView);
        forwardIcon = (ImageView) findViewById(R.id.f_forward);
        rewindIcon = (ImageView) findViewById(R.id.f_rewind);
        infoPlayIcon = (ImageView) findViewById(R.id.info_play);
        this.videoView = new ABVideoView(this);
        // The video view fills its parent frame
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        videoView.setLayoutParams(layoutParams);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.player_surface_frame);
        frameLayout.removeAllViews();
        frameLayout.addView(videoView);
        ABVideoView view2 = videoView;
        // The activity receives prepared and completion callbacks, which update the prepared flag,
        // the play icon and the controls.
        view2.onPreparedListener = this;
        view2.onCompletionListener = this;
        view2.placeholderView = findViewById(R.id.placeSnackBar);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_ad);
        topShadow = findViewById(R.id.top_shadow);
        bottomShadow = findViewById(R.id.bottom_shadow);
        infoOverlaySecondary = findViewById(R.id.player_overlay_info2);
        infoOverlay = findViewById(R.id.player_overlay_info);
        rewindButton = (RepeatingImageButton) findViewById(R.id.img_ff_bwd);
        fastForwardButton = (RepeatingImageButton) findViewById(R.id.img_ff_fwd);
        rewindButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        updateSeekButtons();

        nightView = findViewById(R.id.night_view);
        this.infoImage = (ImageView) findViewById(R.id.infoimg);
        this.infoText = (TextView) findViewById(R.id.player_overlay_textinfo);
        this.infoTextSecondary = (TextView) findViewById(R.id.player_overlay_textinfo2);
        this.percentText = (TextView) findViewById(R.id.percent_text);
        this.seekBar = (PreviewSeekBar) findViewById(R.id.previewSeekBar);
        playButton = (ImageView) findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);
        sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
        sizeButton.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.player_overlay_time);
        trimLengthText = (TextView) findViewById(R.id.player_overlay_trim_length);
        previewSeekText = (TextView) findViewById(R.id.txt_prevseek);
        previewFrame = findViewById(R.id.previewFrameLayout);
        titleText = (TextView) findViewById(R.id.txt_vidtitle);

        PreviewSeekBar previewSeekBar = this.seekBar;
        SeekBarListener listener = this.seekBarListener;
        // Removing the listener before adding it keeps a single registration.
        previewSeekBar.removeOnScrubListener(listener);
        previewSeekBar.addOnScrubListener(listener);

        showMenu(Boolean.FALSE);
        // hideControls returns early unless controlsVisible is true, so the flag is set first to
        // force the initial hide and enter fullscreen.
        controlsVisible = true;
        hideControls(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyApplication.sleepIntentClassName);
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // From API 33 the receiver is registered as not exported through ContextCompat; it is
        // unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= 33) {
            ContextCompat.registerReceiver(this, headsetReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.headsetReceiver, intentFilter);
        }
        getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, 3));
        // Opens the video chosen above, or asks for storage permission first.
        SDpermissionReq();

        // For the lock case the current orientation is derived from the rotation and from whether
        // the device's natural orientation is landscape, so the screen stays as it is held now.
        switch (screenOrientation) {
            case 99:
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case 101:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 102:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                // Lock to the current orientation
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                int displayRotation = getDisplayRotation();
                // naturalLandscape becomes 1 when the device's natural orientation is landscape. The
                // width/height test is inverted at rotation 1 or 3, which are 90 and 270 degrees.
                // For example, a portrait phone held sideways at rotation 1 gives width > height,
                // which flips to 0, so it locks to LANDSCAPE.
                int naturalLandscape = width > height ? 1 : 0;
                if (displayRotation == 1 || displayRotation == 3) {
                    naturalLandscape = naturalLandscape == 0 ? 1 : 0;
                }
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (naturalLandscape != 0) {
                    if (displayRotation == 1) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (displayRotation == 2) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else if (displayRotation == 3) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }
                } else {
                    if (displayRotation == 0) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (displayRotation == 2) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if (displayRotation == 3) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                }
                break;
        }
        setRequestedOrientation(orientation);
        // Brightness set by an earlier swipe is kept in MyApplication.cubeValue and applied again,
        // so it carries over between player screens; -1 leaves the window's default brightness.
        float brightness = MyApplication.instance.cubeValue;
        if (brightness != -1) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = brightness;
            getWindow().setAttributes(attributes);
        }
        // Controls start visible for 5 s after launch.
        showControls(5000);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering happens in a try block, so a failure here cannot stop the screen from
        // being destroyed.
        try {
            if (headsetReceiver != null)
                unregisterReceiver(headsetReceiver);
            new MediaLoadTask(this, 8).execute();
        } catch (Exception e) {
        }
    }

    /**
     * Receives EventBus string events on the main thread; events arriving while the screen is
     * finishing are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (isFinishing() || event == null)
            return;

        if (event.equals("filedel")) {
            try {
                // A deleted file is removed from the playlist and the screen closes in both
                // branches; the index is lowered only when entries remain.
                playlist.remove(currentIndex);
                if (playlist.size() < 1) {
                    finish();
                } else {
                    currentIndex--;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.equals("com.android.vid.playstate")) {
            // Play-state events are coalesced: a burst within 300 ms leads to a single message 59.
            Handler h = this.handler;
            if (h != null) {
                h.removeMessages(59);
                h.sendMessageDelayed(h.obtainMessage(59), 300);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // loadPlaylistFromIntent reads getIntent(), so the new intent is set first; the new
            // video is then opened.
            playlist = loadPlaylistFromIntent();
            if (playlist != null) {
                if ((playlist.size() > 0)) {
                    currentPath = (String) playlist.get(currentIndex);
                }
            }
            SDpermissionReq();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu actions: home closes the screen, delete and send act on the current playlist entry,
     * details runs a media info task, and the audio track item opens a picker for the player's
     * audio tracks.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        IntrfceTrackInfo[] trackInfos;
        abMediaPlayer ambVideoPlayer;
        int selectedTrack;
        AlertDialog audioTrackDialog;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                closeAndReturn();
                break;

            case R.id.action_delete:
            case R.id.action_send:
                try {
                    // The current path is wrapped in a one-item list and the menu item id tells
                    // MediaUtils which action to run.
                    ArrayList mediaList = new ArrayList();
                    mediaList.add(new MediaWrapper((String) playlist.get(currentIndex)));
                    MediaUtils.runMenuAction(this, mediaList, menuItem.getItemId(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.action_details:
                ABVideoView videoView = this.videoView;
                if ((videoView != null) && (videoView.mediaPlayer != null)) {
                    // The file path is preferred and the Uri string is the fallback; the info task
                    // runs on its own thread, away from the UI thread.
                    String mUri = videoView.lastPath;
                    if (videoView.videoUri != null && mUri == null) {
                        mUri = videoView.videoUri.toString();
                    }

                    Context mContext = videoView.getContext();
                    if (mContext != null && !TextUtils.isEmpty(mUri)) {
                        Thread temp = new Thread(new MediaInfoTask(mUri, mContext));
                        temp.start();
                    }
                }
                break;
            case R.id.action_video_audio_track:
                try {
                    // Playback is paused while the dialog is open, and resumeAfterTrack records
                    // whether it was playing before.
                    resumeAfterTrack = playing;
                    if (playing) {
                        pausePlayback();
                    }
                    ABVideoView videoView2 = this.videoView;
                    trackInfos = videoView2 != null && videoView2.mediaPlayer != null ? videoView2.mediaPlayer.getTrackInfo() : null;
                    ArrayList tracks = new ArrayList();
                    if (trackInfos != null) {
                        // index counts every track, so each AudioTrackInfo keeps its position in
                        // the player's full track list. For example, tracks [video, audio, audio]
                        // give audio entries 1 and 2.
                        int index = 0;
                        for (IntrfceTrackInfo trackInfo : trackInfos) {
                            if (trackInfo.getTrackType() == 2)
                                tracks.add(new AudioTrackInfo(index, trackInfo));
                            index++;
                        }
                    }
                    ABVideoView videoView3 = this.videoView;
                    if (videoView3 != null && (ambVideoPlayer = TimeFormatter.unwrapPlayer(videoView3.mediaPlayer)) != null) {
                        selectedTrack = ambVideoPlayer.getSelectedTrack(2);
                    } else {
                        selectedTrack = -1;
                    }
                    // index becomes the dialog position of the selected track, or stays -1 so that
                    // no item is checked. In the example above, a selected track of 2 checks
                    // dialog row 1.
                    int index = -1;
                    String[] languages = new String[tracks.size()];
                    int position = 0;

                    for (Object obj : tracks) {
                        AudioTrackInfo audioTrackInfo = (AudioTrackInfo) obj;
                        if (audioTrackInfo.trackIndex == selectedTrack) {
                            index = position;
                        }
                        languages[position] = audioTrackInfo.trackInfo.getLanguage();
                        position++;
                    }

                    audioTrackDialog = new AlertDialog.Builder(this).setTitle(R.string.track_audio).setSingleChoiceItems(languages, index, new DialogClickHandler(this, tracks, 3))
                            .setOnDismissListener(new TrackDialogDismissListener(this)).create();

                    // A tap outside closes the dialog, which then goes through
                    // TrackDialogDismissListener.
                    audioTrackDialog.setCanceledOnTouchOutside(true);
                    audioTrackDialog.setOwnerActivity(this);
                    audioTrackDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Marks the media as prepared and queues message 56 at 400 ms and message 57 at once, each
     * replacing any earlier copy.
     */
    @Override
    public final void onPrepared(IntrfceMediaPlayer abmediaplayer) {
        Handler h = this.handler;
        if (h != null) {
            prepared = true;
            h.removeMessages(56);
            h.sendEmptyMessageDelayed(56, 400);
            h.removeMessages(57);
            h.sendEmptyMessageDelayed(57, 0);
        }
    }

    @Override
    public final void onCompletion(IntrfceMediaPlayer abmediaplayer) {
        // At the end of the video the play icon comes back and the controls stay up.
        playing = false;
        updatePlayPauseIcon(this);
        showControls(-1);
    }

    /**
     * Restores the view's saved state and resumes playback only if it was playing when onStop ran;
     * message 58 follows 300 ms later.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.restoreState();
            if (videoView.wasPlaying) {
                videoView.startPlayer();
            }
        }
        Handler h = this.handler;
        if (h != null) {
            h.removeMessages(58);
            h.sendMessageDelayed(h.obtainMessage(58), 300);
        }
    }

    @Override
    public final void onStop() {
        try {
            // Position and play state are saved only when the player is in a playback state, so an
            // unprepared player does not overwrite an earlier save.
            if (videoView != null && videoView.mediaPlayer != null && videoView.isInPlaybackState()) {
                videoView.wasPlaying = videoView.isPlaying();
                videoView.resumePosition = videoView.mediaPlayer.getCurrentPosition();
            }
            hideControls(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Decodes raw touches into gestures: a down records the origin, edges and start position;
     * vertical moves adjust volume or brightness; horizontal moves preview a seek; and the lift
     * restores the volume and applies a pending seek. It returns true while a gesture mode is
     * active.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (gestureListener == null) {
            gestureListener = new FrameGestureListener(this, 3);
            gestureDetector = new GestureDetector(this, gestureListener);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Measured once, on the first touch, as the shorter side of the screen, so the gesture
        // scale does not change after a rotation.
        if (screenSize == 0)
            screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        int maskedAction;
        float dragCm;
        float y;
        float x;
        float slope;

        // Without an origin both deltas are 0; the slope is then NaN and fails every comparison,
        // so the move is ignored.
        if ((touchStartX != -1) && (touchStartY != -1)) {
            y = event.getRawY() - touchStartY;
            x = event.getRawX() - touchStartX;
        } else {
            x = 0;
            y = 0;
        }
        slope = Math.abs(y / x);
        // Converts the horizontal drag from pixels to centimetres with the screen's horizontal
        // dpi; for example 600 px at 400 xdpi is 3.81 cm.
        dragCm = x / displayMetrics.xdpi * 2.54f;
        GestureDetector gestureDetector = this.gestureDetector;
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        int consumed = 0;
        // The low byte gives the action: 0 down, 1 up, 2 move, 4 outside, 5 a second pointer down.
        maskedAction = (event.getAction() & 0xff);
        if (maskedAction != 0) {
            if (maskedAction != 1) {
                if (maskedAction != 2) {
                    if (maskedAction == 4) {
                        return true;
                    }
                    if (maskedAction == 5) {
                        gestureActive = true;
                        gestureMode = 0;
                    }
                } else if (!gestureActive) {
                    // A move counts as vertical when it is more than twice as tall as it is wide,
                    // for example 10 px across and 40 px up; a seek already in progress blocks
                    // vertical gestures.
                    if (gestureMode != 3 && slope > 2) {
                        double fraction = Math.abs(y / screenSize);
                        if (fraction < gestureThreshold)
                            return false;

                        // After the first accepted vertical step the threshold drops from 5% to 1%
                        // of screenSize; at 1080 px that is 54 px and then about 11 px.
                        if (gestureThreshold == 0.05)
                            gestureThreshold = 0.01;

                        // The origin moves to the current point, so each vertical step is measured
                        // from the previous one. Horizontal moves never do this, so dragCm stays
                        // measured from the touch down.
                        touchStartY = event.getRawY();
                        touchStartX = event.getRawX();

                        // The volume side is tested with the current x: on a 1080 px wide screen,
                        // volume needs x above 617, while brightness below needs x under 462, and
                        // the band between does neither.
                        boolean touchedEdge = this.touchInEdge || touchInTopEdge || ((int) touchStartX <= (displayMetrics.widthPixels * 4 / 7));
                        Handler handler = this.handler;

                        // Right side of the screen controls the volume
                        if (!touchedEdge) {
                            if ((gestureMode == 0) || (gestureMode == 1)) {
                                // Only the sign of volumeStep is used. Each qualifying move event changes
                                // the volume by exactly one index, whatever the drag length.
                                float volumeStep = (-y / screenSize) * maxVolume;
                                boolean raise = volumeStep > 0 ? true : false;

                                int previousVolume = currentVolume;
                                // From 0 the volume goes to 2 on a raise and back to 0 on a lower,
                                // so the lowest value this path can reach is 0.
                                if (previousVolume == 0)
                                    currentVolume = 1;

                                if (raise) {
                                    currentVolume++;
                                } else {
                                    currentVolume--;
                                }

                                // The cap of twice maxVolume is the upper limit of the boost
                                // range; above maxVolume, the overlay shows a boost instead of a
                                // plain level.
                                currentVolume = Math.min(currentVolume, maxVolume * 2);
                                if (muted) {
                                    muted = false;
                                    showMenu(Boolean.FALSE);
                                }

                                boolean boosted = false;
                                if (currentVolume <= maxVolume) {
                                    if (currentVolume != audioManager.getStreamVolume(3)) {
                                        try {
                                            audioManager.setStreamVolume(3, currentVolume, 0);
                                            // If the first set did not take effect, the set is
                                            // repeated with flag 8.
                                            if (audioManager.getStreamVolume(3) != currentVolume) {
                                                audioManager.setStreamVolume(3, currentVolume, 8);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    boosted = true;

                                    if (currentVolume != audioManager.getStreamVolume(3)) {
                                        try {
                                            audioManager.setStreamVolume(3, currentVolume, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                gestureMode = 1;
                                // In boost mode the overlay reads the volume_boost string, then "
                                // : " + maxVolume and a red " + extra"; for maxVolume 15 and
                                // currentVolume 17 that is " : 15" with a red " + 2". This needs
                                // the HTML parsing below.
                                String volumeText = (boosted ? getString(R.string.volume_boost) : getString(R.string.volume)) + (boosted ? " : " + maxVolume + "<font color='red'> + " + (currentVolume - maxVolume) + "</font>" : NameFormatter.concatNumber(currentVolume, " : "));

                                Spanned fromHtml = Build.VERSION.SDK_INT >= 24 ? androidx.core.text.HtmlCompat.fromHtml(volumeText, 0) : Html.fromHtml(volumeText);
                                SerialKind.setVisibility(infoOverlaySecondary, View.VISIBLE);

                                this.infoImage.setImageResource(R.drawable.ic_sound);
                                this.infoImage.setVisibility(View.VISIBLE);
                                this.percentText.setVisibility(View.VISIBLE);
                                this.percentText.setText(fromHtml);

                                // Message 33 is pushed back to 1 s after the last change, so the
                                // level overlay lingers only briefly after the finger stops.
                                handler.removeMessages(33);
                                handler.sendEmptyMessageDelayed(33, 1000);
                            }

                            hideControls(true);
                        }
                        // Left side of the screen controls the brightness
                        if (!this.touchInEdge && !touchInTopEdge) {
                            int startX = (int) touchStartX;
                            int brightnessEdge = (displayMetrics.widthPixels * 3) / 7;
                            boolean inBrightnessArea = startX < brightnessEdge;
                            int mode = gestureMode;
                            if (inBrightnessArea) {
                                if ((mode == 0) || (mode == 2)) {
                                    // On the first brightness swipe a window value of -1, which
                                    // follows the system, becomes 0.6, and 0.6 is then replaced by
                                    // the system setting scaled from 0–255 to 0–1, for example 153
                                    // gives 0.6.
                                    if (needsBrightnessCapture) {
                                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                                        float brightness = attributes.screenBrightness;
                                        if (brightness == -1.0f)
                                            brightness = 0.6f;

                                        if (brightness == 0.6f) {
                                            try {
                                                brightness = Settings.System.getInt(getContentResolver(), "screen_brightness") / 255.0f;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        attributes.screenBrightness = brightness;
                                        getWindow().setAttributes(attributes);
                                        needsBrightnessCapture = false;
                                    }
                                    gestureMode = 2;
                                    // An upward move raises brightness by its share of screenSize:
                                    // at 1080 px a 54 px upward step adds 0.05, taking 0.50 to
                                    // 0.55, shown as 55.
                                    float delta = -y / screenSize;
                                    WindowManager.LayoutParams attributes2 = getWindow().getAttributes();
                                    float current = attributes2.screenBrightness;
                                    // The clamp keeps the brightness between 0.01 and 1.0, so a
                                    // swipe can never switch the screen fully dark.
                                    float newBrightness = Math.min(Math.max(current + delta, 0.01f), 1.0f);
                                    // Stored in the application so that onCreate of a later player
                                    // screen applies the same brightness.
                                    MyApplication.instance.cubeValue = newBrightness;
                                    if (newBrightness != -1.0f) {
                                        WindowManager.LayoutParams attributes3 = getWindow().getAttributes();
                                        attributes3.screenBrightness = newBrightness;
                                        getWindow().setAttributes(attributes3);
                                    }
                                    int percent = (int) (Math.round(newBrightness * 100.0f));
                                    String brightnessText = getString(R.string.brightness) + " : " + percent;
                                    SerialKind.setVisibility(infoOverlaySecondary, View.VISIBLE);

                                    this.infoImage.setImageResource(R.drawable.ic_bright);
                                    this.infoImage.setVisibility(View.VISIBLE);
                                    this.percentText.setVisibility(View.VISIBLE);
                                    this.percentText.setText(brightnessText);

                                    handler.removeMessages(33);
                                    handler.sendEmptyMessageDelayed(33, 1000);
                                }

                                hideControls(true);
                            }
                        }
                    } else if (!(Math.abs(dragCm) < 1) && !this.touchInEdge) {
                        muteTemporarily(true);
                        seekByGesture(gestureStartPosition, dragCm, false);
                        if (!controlsVisible)
                            hideControls(true);
                    }
                }
            } else {
                touchInTopEdge = false;
                touchInEdge = false;
                // The lift ends any gesture: the temporarily lowered volume is restored and the
                // edge flags are cleared for the next touch.
                muteTemporarily(false);
                // A pending seek gesture is applied here. dragCm still measures from the
                // ACTION_DOWN point, because horizontal moves never reset touchStartX.
                if (gestureMode == 3) {
                    seekByGesture(gestureStartPosition, dragCm, true);
                    gestureMode = 0;
                }
                // Clearing the origin makes later moves without a new down produce zero deltas.
                touchStartX = -1;
                touchStartY = -1;
                gestureActive = false;
            }
        } else {
            // The 5% threshold is restored on each down, so each new drag must again pass the
            // larger first step.
            gestureThreshold = 0.05;
            touchStartY = event.getRawY();
            savedVolume = audioManager.getStreamVolume(3);
            gestureMode = 0;
            touchStartX = event.getRawX();
            // The edge band is 24 dp: for example at density 3 that is 72 px for the top and
            // bottom, and half of it, 36 px, at the left and right sides.
            float edgeSize = displayMetrics.density * 24.0f;
            if (event.getRawY() < edgeSize)
                touchInTopEdge = true;

            if ((displayMetrics.heightPixels - event.getRawY() < edgeSize) || (event.getRawX() < (edgeSize / 2)) || (event.getRawX() > (displayMetrics.widthPixels - (edgeSize / 2)))) {
                touchInEdge = true;
            }
            // Uses the pending seek target when there is one, so a new drag continues from where
            // the last seek is heading.
            gestureStartPosition = getPlaybackPosition();
        }
        if (gestureMode != 0)
            consumed = 1;

        return consumed != 0;
    }

    /**
     * Returns the pending seek target until playback has moved past it, then the player's own
     * position. For example, after a seek from 10000 to 40000 it reports 40000 until the player
     * reports more than 40000; with no player it returns 0.
     */
    public final long getPlaybackPosition() {
        ABVideoView videoView = this.videoView;
        if (videoView != null) {
            if (videoView.mediaPlayer == null)
                return 0;

            long currentPosition = videoView.mediaPlayer.getCurrentPosition();
            long target = pendingSeekStart;
            if (target != -1) {
                long fromPosition = pendingSeekEnd;
                if (fromPosition != -1) {
                    // For a backward seek (from 50000 to 20000) either test is met once the
                    // position passes the target, and the pending pair is then cleared.
                    if (fromPosition > target) {
                        if ((currentPosition > fromPosition) || (currentPosition > target)) {
                            pendingSeekStart = -1;
                            pendingSeekEnd = -1;
                        }
                    } else if ((currentPosition > target)) {
                        pendingSeekStart = -1;
                        pendingSeekEnd = -1;
                    }
                }
            }
            long pending = pendingSeekStart;
            return pending == -1 ? currentPosition : pending;
        }
        return 0;
    }

    /**
     * Returns the player's duration, or when that is below 1 the cached value, or probes the file
     * at currentPath and caches the result.
     */
    public final long getDuration() {
        long duration = videoView.mediaPlayer.getDuration();
        if (duration < 1) {
            if (cachedDuration > 1)
                duration = cachedDuration;
            else {
                // A probe result of 1 or less is not reused, so the file is probed again on the
                // next call.
                duration = (long) Prbeoprn.getInstance().probeVideoDuration(currentPath).mDurationMilliSec;
                cachedDuration = duration;
            }
        }
        return duration;
    }

    /**
     * Leaves the player: the orientation lock is released, playback is paused, and MainActivity is
     * restarted if it was active at launch but is no longer.
     */
    public final void closeAndReturn() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            pausePlayback();
            if (this.launchedFromMain && !MainActivity.isActive)
                startActivity(new Intent(this, MainActivity.class));

            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true hides at once; passing false first starts fade-out animations on the control
     * views. Either way the controls end up invisible and the window goes fullscreen.
     */
    public final void hideControls(boolean animated) {
        // Returns early when the controls are already hidden, which is why onCreate sets
        // controlsVisible before its first call.
        if (!controlsVisible) {
            return;
        }
        Handler h = this.handler;
        h.removeMessages(1);
        h.removeMessages(2);

        // The focused view is kept so showControls can restore focus when the controls come back.
        savedFocus = getCurrentFocus();
        if (!animated) {
            progressOverlay.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            playButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            bottomShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            topShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            expandableScroll.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            if (sizeButton != null)
                sizeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        if (progressOverlay != null)
            progressOverlay.setVisibility(View.INVISIBLE);
        if (bottomShadow != null)
            bottomShadow.setVisibility(View.INVISIBLE);
        if (topShadow != null)
            topShadow.setVisibility(View.INVISIBLE);

        if (playButton != null)
            playButton.setVisibility(View.INVISIBLE);
        expandableScroll.setVisibility(View.INVISIBLE);

        if (sizeButton != null)
            sizeButton.setVisibility(View.INVISIBLE);
        controlsVisible = false;
        setFullscreen(true);
    }

    /**
     * Builds a playlist from the intent and sets currentIndex to its starting entry. A null intent
     * finishes the screen; an intent without an action gives null; and an unknown action gives an
     * empty list.
     */
    public final ArrayList loadPlaylistFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return null;
        }

        if (intent.getAction() == null) {
            return null;
        } else {
            ArrayList playList = new ArrayList();
            String action = intent.getAction();
            int startIndex = 0;
            switch (action) {
                // SEND gives a single Uri stored in videoUri and leaves the list empty, so
                // SDpermissionReq plays it through the Uri branch.
                case "android.intent.action.SEND":
                    videoUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                    break;
                // Each shared Uri is turned into a file path, in the order received, and playback
                // starts at index 0.
                case "android.intent.action.SEND_MULTIPLE": {
                    ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                    Iterator it = parcelableArrayListExtra.iterator();
                    while (it.hasNext()) {
                        playList.add(MediaUtils.resolveFilePath(this, (Uri) it.next()));
                    }
                    break;
                }
                case "android.intent.action.VIEW": {
                    Uri data = intent.getData();
                    if (data != null) {
                        // The opened file's folder is scanned for other media files so that the
                        // whole folder plays as a playlist.
                        String openedPath = MediaUtils.resolveFilePath(this, data);

                        if (openedPath != null) {
                            // Play the other videos of the same folder too
                            File file = new File(openedPath).getParentFile();
                            if (file != null && file.isDirectory()) {
                                String[] strArr = {file.getAbsolutePath()};
                                ArrayList arrayList = new ArrayList();
                                Context applicationContext = getApplicationContext();
                                // The filter takes the user's show-hidden-videos preference, so
                                // hidden files are listed only when it is on.
                                MediaFileFilter mediaFileFilter = new MediaFileFilter(PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(applicationContext.getString(R.string.pref_show_hidenvid), false));

                                for (String mVideoFolder : strArr) {
                                    File mfiles = new File(mVideoFolder);
                                    if (mfiles.exists()) {
                                        if (mfiles.isDirectory()) {
                                            File[] lFiles = mfiles.listFiles();
                                            if (lFiles != null) {
                                                for (File file2 : lFiles) {
                                                    if (mediaFileFilter.accept(file2)) {
                                                        try {
                                                            if (file2.exists() && file2.isFile()) {
                                                                arrayList.add(file2.getPath());
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (mediaFileFilter.accept(mfiles) && mfiles.isFile()) {
                                            arrayList.add(mfiles.getPath());
                                        }
                                    }
                                }
                                // The folder list is used only when it holds more than one file.
                                // For example, in a folder of 5 videos the opened one starts at
                                // its sorted index; if it is not found, playback starts at 0.
                                if (arrayList.size() > 1) {
                                    Collections.sort(arrayList, new FileSortComparator(3));
                                }
                                if (arrayList.size() > 1) {
                                    playList.addAll(arrayList);
                                    int indexOf = arrayList.indexOf(openedPath);
                                    if (indexOf != -1) {
                                        startIndex = indexOf;
                                    }
                                } else {
                                    playList.add(openedPath);
                                }
                            } else {
                                playList.add(openedPath);
                            }
                        } else {
                            // When no file path can be resolved, the raw data string is played
                            // instead.
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                playList.add(dataString);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // For VIEW this is the index of the opened file in the sorted folder list; for the
            // other actions it stays 0.
            currentIndex = startIndex;
            return playList;
        }
    }

    /**
     * Records the target and the current position for getPlaybackPosition, then seeks only when
     * the duration is known and the target differs from the last one sent.
     */
    public final void seekTo(long position, long duration) {
        IntrfceMediaPlayer aBMediaPlayer = this.videoView.mediaPlayer;
        if (aBMediaPlayer != null) {
            pendingSeekStart = position;
            pendingSeekEnd = aBMediaPlayer.getCurrentPosition();
            // Repeated calls with the same position, such as a finger held still at the end of a
            // drag, issue only one seek.
            if (duration > 0 && lastSeekPosition != position) {
                videoView.mediaPlayer.seekTo(position);
                lastSeekPosition = (float) position;
            }
        }
    }

    /**
     * Applies a relative seek, dropping calls less than 200 ms after the last accepted one. The
     * first step starts from the player's position; later steps build on the last target. For
     * example, at 30000 two accepted forward steps give 40000 and then 50000, whatever the player
     * reports in between.
     */
    public final void seekDelta(long delta) {
        if (videoView.mediaPlayer != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (elapsedRealtime - lastSeekTime > 200) {
                lastSeekTime = elapsedRealtime;
                long accumulated = seekPosition;
                if (accumulated == 0) {
                    seekPosition = videoView.mediaPlayer.getCurrentPosition() + delta;
                } else {
                    seekPosition = delta + accumulated;
                }
                seekTo(seekPosition, getDuration());
            }
        }
    }

    /**
     * Does nothing while no media player exists, so playing stays unchanged in that case.
     */
    public final void pausePlayback() {
        ABVideoView videoView = this.videoView;
        if (videoView.mediaPlayer != null) {
            videoView.pausePlayer();
            this.playing = false;
        }
    }

    /**
     * Rebuilds the horizontal menu from its item list: each item gets its id and this click
     * listener, titles appear only when the menu is expanded, and active items are tinted.
     */
    public final void showMenu(Boolean expanded) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new MenuItemInfo(1, getString(R.string.rotation), R.drawable.icon_rotation));
        arrayList.add(new MenuItemInfo(2, getString(R.string.mute), muted ? R.drawable.icon_mute : R.drawable.icon_mute_off));
        this.menuContainer.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            // With two items, i is at most 1, so both items pass this test and are shown whether
            // or not the menu is expanded.
            if (this.menuExpanded || i <= 2 || i >= arrayList.size() - 1) {
                MenuItemInfo item = (MenuItemInfo) arrayList.get(i);

                View itemView = getLayoutInflater().inflate(R.layout.layout_videoplayer_hori_menu_item, this.menuContainer, false);
                itemView.setId(item.id);
                itemView.setOnClickListener(this);
                if (this.menuExpanded) {
                    ((TextView) itemView.findViewById(R.id.txt_title)).setText(item.title);
                }
                ImageView imageView = (ImageView) itemView.findViewById(R.id.img_icon);
                imageView.setImageDrawable(getDrawable(item.icon));
                // The mute item is tinted while muted and item 9 while night mode is on; all
                // others are drawn white.
                if ((muted && item.id == 2) || (nightMode && item.id == 9)) {
                    imageView.setColorFilter(-16711936);
                } else {
                    imageView.setColorFilter(-1);
                }
                this.menuContainer.addView(itemView);
            }
        }

        // When expanding, TaskRunnable is posted to the scroll view after 200 ms, giving the new
        // items time to be laid out first.
        if (expanded) {
            this.expandableScroll.postDelayed(new TaskRunnable(this, 9), 200);
        }
    }

    /**
     * Shows a string resource in the main info overlay and schedules message 3 after one second,
     * replacing any earlier one.
     */
    public final void showOverlayText(int textRes) {
        SerialKind.setVisibility(infoOverlay, View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(textRes);

        Handler h = this.handler;
        h.removeMessages(3);
        h.sendEmptyMessageDelayed(3, 1000);
    }

    /**
     * Reacts only to MEDIA_BUTTON broadcasts, reading the key code of the attached key event.
     */
    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
                ((KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT")).getKeyCode();
            }
        }
    }
}
