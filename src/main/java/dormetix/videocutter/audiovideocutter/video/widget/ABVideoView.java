/*
 * Hosts a video player inside this view: it builds a configured player for videoUri, binds it to a
 * texture render view, and drives play and pause from key events and public calls. playerState and
 * targetState hold integer states. isInPlaybackState treats -1, 0 and 1 as not ready, while
 * startPlayer and pausePlayer write 3 and 4. prepareMedia does nothing until both videoUri and
 * surfaceBinder are set. When both are set, it releases any earlier player, takes audio focus, and
 * starts a thread running PrepareMediaRunnable tagged with a fresh loadToken. releasePlayer clears
 * that token, detaches every listener and hands the old player to another thread.
 */
package dormetix.videocutter.audiovideocutter.video.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import app.datasource.MediaUtils;
import org.greenrobot.eventbus.EventBus;
import formats.MediaExtensions;
import config.AdConfig;
import render.RenderView;
import render.SurfaceBinder;

import com.admob.ads.media.player.abMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder;
import com.admob.ads.media.player.main.TextureMediaPlayer;

import java.util.Locale;

public class ABVideoView extends bigframe {
    /**
     * Six size modes. sizeMode starts at element 0 and is passed to setAspectRatio each time
     * attachRenderView builds a render view.
     */
    public static final int[] SIZE_MODES = {0, 1, 2, 3, 4, 5};
    public int displayMode;
    public int retryCount;
    public IntrfceMediaPlayer.OnCompletionListener onCompletionListener;
    public IntrfceMediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * A seek requested through seekTo before the player is ready is stored here; it is reset to 0
     * whenever a seek reaches the player.
     */
    public int pendingSeek;
    public Context context;
    public MultiPurposeHolder holder;
    public RenderView renderView;
    public int sarNum;
    public int sarDen;
    public String lastPath;
    /**
     * Identifies the latest prepareMedia request; releasePlayer sets it to null, so a token held
     * by an earlier load no longer equals it.
     */
    public Object loadToken;
    /**
     * Used by restoreState, which seeks 3000 ms past this value when it is positive.
     */
    public long resumePosition;
    public boolean wasPlaying;
    public View placeholderView;
    public Uri videoUri;
    public AudioManager audioManager;
    public int videoWidth;
    public int videoHeight;
    public final AudioFocusListener audioFocusListener = new AudioFocusListener(this);
    /**
     * State 0 is written by init and releasePlayer, 3 by startPlayer, 4 by pausePlayer;
     * targetState records the state asked for even when the player cannot reach it yet.
     */
    public int playerState = 0;
    public int targetState = 0;
    public SurfaceBinder surfaceBinder = null;
    public IntrfceMediaPlayer mediaPlayer = null;
    /**
     * Runs PlaybackMessageHandler on the main looper; restoreState schedules message 34 through
     * it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new PlaybackMessageHandler(this, 0));
    public boolean preparing = false;
    /**
     * Set to true by every constructor, so createPlayer always takes the branch that sets the
     * per-codec options.
     */
    public final boolean hardwareDecode;
    public boolean autoStart;
    public boolean audioFocusHeld;
    public boolean pausedForFocus;
    public final VideoSizeListener videoSizeListener;
    public final PreparedListener preparedListener;
    public final CompletionListener completionListener;
    public int bufferPercent;
    public final BufferingListener bufferingListener;
    public final VideoErrorListener errorListener;
    public final TimedTextListener timedTextListener;
    public boolean needsRestore;
    public final RenderCallback renderCallback;
    public int surfaceState;
    public int lastWidth;
    public int lastHeight;
    public int sizeMode;

    /**
     * All three constructors set the same defaults before calling init, and renderCallback must
     * exist by then because init calls attachRenderView, which registers it; keep the three in
     * step when adding a field.
     */
    public ABVideoView(ActivityPermissionWithEventBus activity) {
        super(activity);
        hardwareDecode = true;
        autoStart = true;
        audioFocusHeld = false;
        videoSizeListener = new VideoSizeListener(this);
        preparedListener = new PreparedListener(this);
        completionListener = new CompletionListener(this);
        bufferPercent = 0;
        bufferingListener = new BufferingListener();
        errorListener = new VideoErrorListener(this);
        timedTextListener = new TimedTextListener(this);
        needsRestore = false;
        renderCallback = new RenderCallback(this);
        surfaceState = 0;
        sizeMode = SIZE_MODES[0];
        init(activity);
    }

    public ABVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hardwareDecode = true;
        autoStart = true;
        audioFocusHeld = false;
        videoSizeListener = new VideoSizeListener(this);
        preparedListener = new PreparedListener(this);
        completionListener = new CompletionListener(this);
        bufferPercent = 0;
        bufferingListener = new BufferingListener();
        errorListener = new VideoErrorListener(this);
        timedTextListener = new TimedTextListener(this);
        needsRestore = false;
        renderCallback = new RenderCallback(this);
        surfaceState = 0;
        sizeMode = SIZE_MODES[0];
        init(context);
    }

    public ABVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hardwareDecode = true;
        autoStart = true;
        audioFocusHeld = false;
        videoSizeListener = new VideoSizeListener(this);
        preparedListener = new PreparedListener(this);
        completionListener = new CompletionListener(this);
        bufferPercent = 0;
        bufferingListener = new BufferingListener();
        errorListener = new VideoErrorListener(this);
        timedTextListener = new TimedTextListener(this);
        needsRestore = false;
        renderCallback = new RenderCallback(this);
        surfaceState = 0;
        sizeMode = SIZE_MODES[0];
        init(context);
    }

    /**
     * The isInPlaybackState check runs first, so mediaPlayer is non-null before it is queried.
     */
    public final boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Reports 0 whenever the player is absent or not ready; otherwise the player's long position
     * is cast to int.
     */
    public final int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and always fall through to the
        // parent class.
        boolean allow = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;

        // Media keys act only on a ready player; otherwise they also fall through to the parent
        // class.
        if (isInPlaybackState() && allow) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayer();
                } else {
                    startPlayer();
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    startPlayer();
                }
                return true;
            }

            // Stop is treated like pause: the player is kept, not released.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayer();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the seek at once when ready; otherwise keeps it for later, e.g. seekTo(5000) before
     * preparation leaves pendingSeek at 5000.
     */
    public final void seekTo(int positionMs) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(positionMs);
            pendingSeek = 0;
        } else {
            pendingSeek = positionMs;
        }
    }

    /**
     * When needsRestore is set, builds a fresh render view for the existing player. A positive
     * resumePosition is then moved 3000 ms forward, e.g. 60000 becomes a seek to 63000. Finally
     * message 34 is rescheduled 500 ms out, and any earlier copy is removed first so only one
     * stays queued.
     */
    public final void restoreState() {
        if (needsRestore) {
            attachRenderView();
            if (resumePosition > 0) {
                seekToMillis(resumePosition + 3000);
                handler.removeMessages(34);
                handler.sendEmptyMessageDelayed(34, 500);
            }
        }
    }

    /**
     * Unlike seekTo, a request made before the player is ready is dropped, not stored.
     */
    public final void seekToMillis(long positionMs) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(positionMs);
            pendingSeek = 0;
        }
    }

    /**
     * The shared MultiPurposeHolder is created from the first context that reaches this method,
     * and later views reuse it; createPlayer reads its first field as a Context and its second as
     * SharedPreferences.
     */
    public final void init(Context context) {
        this.context = context;

        if (MultiPurposeHolder.instance == null) {
            MultiPurposeHolder.instance = new MultiPurposeHolder(context);
        }
        holder = MultiPurposeHolder.instance;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        attachRenderView();

        videoHeight = 0;
        videoWidth = 0;
        // Focus is taken so that onKeyDown receives media key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        targetState = 0;
        playerState = 0;
        bufferPercent = 0;
    }

    /**
     * Each call builds a new TextureRenderView. If a player already exists, it is pointed at the
     * new view first. A texture-holding player that already owns a SurfaceTexture passes it to the
     * view; one that has none takes the view's texture and uses the view's callback as its host.
     * Any other player gets a Surface wrapped around the texture, or null if none exists yet. The
     * old render view, if any, is then unregistered and removed, and the new one becomes current.
     */
    public final void attachRenderView() {
        TextureRenderView textureView = new TextureRenderView(this.getContext());
        textureView.initView();
        IntrfceMediaPlayer player = mediaPlayer;
        if (player != null) {
            TextureHolder surfaceCallback = textureView.surfaceCallback;
            SurfaceTexture existing = surfaceCallback.surfaceTexture;
            if (player instanceof IntrfceTextureHolder) {
                IntrfceTextureHolder holder = (IntrfceTextureHolder) player;
                surfaceCallback.destroyOnRelease = false;
                SurfaceTexture previous = holder.getSurfaceTexture();
                if (previous != null) {
                    textureView.setSurfaceTexture(previous);
                } else {
                    holder.setSurfaceTexture(existing);
                    holder.setSurfaceTextureHost(textureView.surfaceCallback);
                }
            } else {
                player.setSurface(existing == null ? null : new Surface(existing));
            }
            textureView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            textureView.setVideoSampleAspectRatio(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
            textureView.setAspectRatio(sizeMode);
        }
        // The display is cleared and renderCallback unregistered before the old view leaves the
        // layout, so the old surface no longer reaches the player or this view.
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            View oldView = this.renderView.getView();
            this.renderView.removeRenderCallback(renderCallback);
            this.renderView = null;
            removeView(oldView);
        }

        this.renderView = textureView;
        textureView.setAspectRatio(sizeMode);
        // Cached size and sample aspect ratio are applied only when both parts are positive; zero
        // values from init are skipped.
        if (videoWidth > 0 && videoHeight > 0) {
            textureView.setVideoSize(videoWidth, videoHeight);
        }
        if (sarNum > 0 && sarDen > 0) {
            textureView.setVideoSampleAspectRatio(sarNum, sarDen);
        }

        View view = this.renderView.getView();
        // Wrap-content in both directions (-2) with gravity 17 (center), so the video sits
        // centered in this frame.
        view.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        addView(view);

        this.renderView.addRenderCallback(renderCallback);
        this.renderView.setVideoRotation(0);
    }

    /**
     * Makes the given player this view's current player and routes all of its callbacks to the
     * view's shared listener objects. Without a surfaceBinder the display is cleared; otherwise
     * the binder attaches the player. A null player leaves the view unchanged.
     */
    public static void attachListeners(ABVideoView videoView, IntrfceMediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            videoView.mediaPlayer = mediaPlayer;
            mediaPlayer.setOnPreparedListener(videoView.preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoView.videoSizeListener);
            mediaPlayer.setOnCompletionListener(videoView.completionListener);
            mediaPlayer.setOnErrorListener(videoView.errorListener);
            mediaPlayer.setOnBufferingUpdateListener(videoView.bufferingListener);
            mediaPlayer.setOnTimedTextListener(videoView.timedTextListener);

            SurfaceBinder binder = videoView.surfaceBinder;
            if (binder == null) {
                mediaPlayer.setDisplay(null);
            } else {
                binder.attachPlayer(mediaPlayer);
            }

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
        }
    }

    /**
     * Returns null when videoUri is null. Otherwise it returns a new abMediaPlayer whose options
     * depend on the URI's extension and scheme, the SDK level and HDR support.
     */
    public final IntrfceMediaPlayer createPlayer() {
        IntrfceMediaPlayer player = null;
        if (videoUri != null) {
            player = new abMediaPlayer();
            abMediaPlayer mediaPlayer = (abMediaPlayer) player;
            abMediaPlayer.native_setLogLevel(8);

            // Whether the file name or the URI ends with one of the listed extensions
            boolean knownExtension = false;
            // First checks the resolved file name, then falls back to the URI text with any query
            // cut off. For example, a URI ending "clip.MP4?x=1" becomes ".mp4?x=1" and then
            // ".mp4". Any exception leaves the flag false.
            try {
                String fileName = MediaUtils.getFileName(context, videoUri);
                if (fileName != null && !fileName.isEmpty()) {
                    String lowerName = fileName.toLowerCase(Locale.ENGLISH);
                    int dot = lowerName.lastIndexOf(".");
                    if (dot != -1 && MediaExtensions.extensions.contains(lowerName.substring(dot))) {
                        knownExtension = true;
                    }
                }
                if (!knownExtension) {
                    String lowerUri = videoUri.toString().toLowerCase(Locale.ENGLISH);
                    int dot = lowerUri.lastIndexOf(".");
                    if (dot != -1) {
                        String extension = lowerUri.substring(dot);
                        int query = extension.indexOf("?");
                        if (query != -1) {
                            extension = extension.substring(0, query);
                        }
                        knownExtension = MediaExtensions.extensions.contains(extension);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                knownExtension = false;
            }

            // Whether the URI uses a streaming scheme
            boolean isNetwork = false;
            // A URI with no scheme, such as a bare file path, counts as local.
            try {
                String scheme = videoUri.getScheme();
                if (scheme != null) {
                    String lowerScheme = scheme.toLowerCase();
                    isNetwork = lowerScheme.equals("http") || lowerScheme.equals("https")
                            || lowerScheme.equals("rtsp") || lowerScheme.equals("rtp")
                            || lowerScheme.equals("rtmp") || lowerScheme.equals("udp")
                            || lowerScheme.equals("tcp") || lowerScheme.equals("tls");
                }
            } catch (Exception e) {
                e.printStackTrace();
                isNetwork = false;
            }

            mediaPlayer.setOption(4, AdConfig.decode("c3VidGl0bGU%3D%0A"), 1L);
            // The branch chooses between setting a group of decoder options to 1 (with
            // "mediacodec-audio" at 0) and setting a single option to 0.
            if (hardwareDecode) {
                mediaPlayer.setOption(4, "mediacodec-audio", 0L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1tcGVnNA%3D%3D%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1hdmM%3D%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1oZXZj%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1tcGVnMg%3D%3D%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy00aw%3D%3D%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1hdXRvLXJvdGF0ZQ%3D%3D%0A"), 1L);
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYy1oYW5kbGUtcmVzb2x1dGlvbi1jaGFuZ2U%3D%0A"), 1L);
            } else {
                mediaPlayer.setOption(4, AdConfig.decode("bWVkaWFjb2RlYw%3D%3D%0A"), 0L);
            }

            mediaPlayer.setOption(4, AdConfig.decode("ZW5hYmxlLWFjY3VyYXRlLXNlZWs%3D%0A"), 0L);
            mediaPlayer.setOption(1, AdConfig.decode("dGltZW91dA%3D%3D%0A"), "10000000");
            mediaPlayer.setOption(1, AdConfig.decode("cmVjb25uZWN0%0A"), "1");
            mediaPlayer.setOption(1, AdConfig.decode("cmVjb25uZWN0X3N0cmVhbWVk%0A"), "1");
            mediaPlayer.setOption(1, AdConfig.decode("cmVjb25uZWN0X2RlbGF5X21heA%3D%3D%0A"), "2");

            long analyzeDuration;
            long probeSize;
            // Network sources get smaller probing values: local files use five times the first
            // value and close to ten times the second (10485760 against 1097152).
            if (isNetwork) {
                analyzeDuration = 2000000L;
                probeSize = 1097152L;
            } else {
                analyzeDuration = 10000000L;
                probeSize = 10485760L;
            }
            mediaPlayer.setOption(1, AdConfig.decode("YW5hbHl6ZWR1cmF0aW9u%0A"), analyzeDuration);
            mediaPlayer.setOption(1, AdConfig.decode("cHJvYmVzaXpl%0A"), probeSize);

            mediaPlayer.setOption(4, AdConfig.decode("b3BlbnNsZXM%3D%0A"), 0L);
            mediaPlayer.setOption(4, AdConfig.decode("ZnJhbWVkcm9w%0A"), 5L);
            mediaPlayer.setOption(4, AdConfig.decode("b3ZlcmxheS1mb3JtYXQ%3D%0A"), 842225234L);

            // One extra option is set only when the extension check above matched.
            if (knownExtension) {
                mediaPlayer.setOption(4, AdConfig.decode("dm4%3D%0A"), 1L);
            }

            mediaPlayer.setOption(4, AdConfig.decode("c3RhcnRPcGVyYXRpb24tb24tcHJlcGFyZWQ%3D%0A"), 0L);

            int currentVersion = Build.VERSION.SDK_INT;
            mediaPlayer.setOption(4, AdConfig.decode("YW5kcm9pZF92ZXJzaW9u%0A"), currentVersion);

            // The HDR flag passed to the player is 1 or 0, following isHdrDisplayCapable for this
            // context.
            if (!abMediaPlayer.isHdrDisplayCapable(context)) {
                mediaPlayer.setOption(4, "hdr-display-capable", 0L);
            } else {
                mediaPlayer.setOption(4, "hdr-display-capable", 1L);
            }

            mediaPlayer.setOption(4, "software-tonemapping", 0L);

            mediaPlayer.setOption(1, AdConfig.decode("aHR0cC1kZXRlY3QtcmFuZ2Utc3VwcG9ydA%3D%3D%0A"), 0L);
            mediaPlayer.setOption(2, AdConfig.decode("c2tpcF9sb29wX2ZpbHRlcg%3D%3D%0A"), 8L);
        }

        // When the detached-surface-texture preference is on (default false), the player is
        // wrapped in TextureMediaPlayer; attachRenderView then sees a texture-holding player.
        MultiPurposeHolder holder = this.holder;
        Context context = (Context) holder.first;

        String key = context.getString(R.string.pref_key_enable_detached_surface_texture);

        SharedPreferences sharedPreferences = (SharedPreferences) holder.second;
        if (sharedPreferences.getBoolean(key, false)) {
            return new TextureMediaPlayer(player);
        }
        return player;
    }

    /**
     * States -1, 0 and 1, or a null player, mean not ready; any other state, including 3 and 4,
     * allows direct calls on mediaPlayer.
     */
    public final boolean isInPlaybackState() {
        return mediaPlayer != null
                && playerState != -1
                && playerState != 0
                && playerState != 1;
    }

    /**
     * The earlier player is released with clearState false, so a targetState of 3 set by
     * startPlayer before loading still holds. videoUri is snapshotted together with the
     * application context, so changing the field later does not affect this load.
     */
    public final void prepareMedia() {
        if (videoUri != null && surfaceBinder != null) {
            preparing = true;
            releasePlayer(false);
            setAudioFocus(true);

            Object loadToken = new Object();
            this.loadToken = loadToken;
            Context appContext = context.getApplicationContext();
            Uri uriSnapshot = videoUri;

            new Thread(new PrepareMediaRunnable(this, uriSnapshot, appContext, loadToken)).start();
        }
    }

    /**
     * audioFocusHeld prevents repeat requests and repeat abandons. A denied request leaves it
     * false, so the next call with true asks again.
     */
    public final void setAudioFocus(boolean enable) {
        if (audioManager != null) {
            if (enable) {
                if (!audioFocusHeld) {
                    int focusResult =
                            audioManager.requestAudioFocus(
                                    audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);

                    if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        audioManager.setParameters("bgm_state=true;");
                        audioFocusHeld = true;
                    }
                }
            } else if (audioFocusHeld) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager.setParameters("bgm_state=false;");
                audioFocusHeld = false;
            }
        }
    }

    /**
     * targetState becomes 3 even when the player is not ready, recording the wish to play; audio
     * focus is requested in either case. The play-state event is posted after every call, and
     * failures from the bus are caught and printed.
     */
    public final void startPlayer() {
        try {
            if (isInPlaybackState()) {
                mediaPlayer.start();
                playerState = 3;
            }
            setAudioFocus(true);
            targetState = 3;

            try {
                EventBus.getDefault().post("com.android.vid.playstate");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is paused only if it is actually playing, but targetState is always set to 4 and
     * the play-state event always posted.
     */
    public final void pausePlayer() {
        try {
            if (isInPlaybackState() && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playerState = 4;
            }

            targetState = 4;

            try {
                EventBus.getDefault().post("com.android.vid.playstate");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is cleared first, so a load still in progress no longer matches. Listeners are
     * detached and the field set to null before the old player leaves this thread, so no late
     * callback or isInPlaybackState check sees it. clearState false keeps targetState. Audio focus
     * is abandoned only when a player existed.
     */
    public final void releasePlayer(boolean clearState) {
        loadToken = null;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnTimedTextListener(null);

                IntrfceMediaPlayer previous = mediaPlayer;
                mediaPlayer = null;

                playerState = 0;
                if (clearState) {
                    targetState = 0;
                }

                setAudioFocus(false);

                new Thread(new TaskRunnable(previous, 0)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
