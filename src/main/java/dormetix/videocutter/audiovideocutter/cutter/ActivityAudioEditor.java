/*
 * Runs an audio trimming screen. It takes a source path from a share intent or from extras, shows
 * a waveform with two draggable markers, plays the chosen span through a MediaPlayer and builds a
 * command line that a bound CmdService runs to write the output. Marker, scroll and playback state
 * live in public fields, and updateLayout reads them on each call to move the waveform and place
 * the markers. Saving depends on mode: cutting a span out goes through the service, keeping a span
 * runs a BufferingListener task, and mode 683 writes to the temp file first. The end of a run
 * arrives as an EventBus string, which posts delayed actions on the handler.
 */
package dormetix.videocutter.audiovideocutter.cutter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import com.admob.ads.cmd.CmdService;
import com.admob.ads.cmd.FFmpegMeta;
import com.admob.ads.cmd.ServiceUtils;

import app.datasource.MediaUtils;

import app.dispatch.CallbackDispatcher;
import org.greenrobot.eventbus.Subscribe;

import app.permission.PermissionGranted;
import app.permission.PermissionHelper;

import app.files.FileUtils;

import app.task.TaskStatus;


import app.audioresult.AudioResultSheet;

import app.media.helpers.BackPressedHandler;
import helpers.InsetsListener;

import dialogs.AudioFocusListener;
import dialogs.BufferingListener;
import dialogs.CmdListener;
import dialogs.CompletionListener;
import dialogs.EditorButtonListener;
import dormetix.dialogs.ContextHolder;
import dialogs.DelayedAction;
import dialogs.MediaLoader;
import dialogs.MessageCallback;
import dialogs.WaveformData;

import codec.StringDecoder;

import config.AdConfig;

import app.storage.AppDirs;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ServiceConnection so that binding CmdService hands the service back here, and
 * onServiceConnected then resumes the save that triggered the binding.
 */
public class ActivityAudioEditor extends ActivityPermissionWithEventBus implements ServiceConnection {
    private static final int REQUEST_CODE_AUDIO = 123;
    /**
     * Static and shared by every instance; onCreate sets both, the output folder comes from
     * AppDirs.getAudioDir and tempFile is created fresh on each creation.
     */
    public static File outputDir;
    public static File tempFile;
    /**
     * Used as the afade durations in buildFilterCommand, and subtracted from the end time to get
     * the fade-out start.
     */
    public final int fadeInLength = -1;
    public final int fadeOutLength = -1;
    /**
     * Divided by 100 to get the volume ratio written into the filter, so 100 yields 1.
     */
    public final int volumePercent = 100;
    public CmdService cmdService;
    public boolean isActive;
    public String sourcePath;
    public String title;
    public String artist;
    public WaveformData waveformData;
    public Handler handler;
    public boolean isPlaying;
    public TextView infoText;
    public long startTimeMillis;
    public boolean isDragging;
    public EditorGraph waveformView;
    public float density;
    public int waveformWidth;
    public int startMarkerInset;
    public int endMarkerInset;
    public int markerTopMargin;
    public int markerBottomMargin;
    public TextView saveProgressText;
    public File sourceFile;
    public String extension;
    /**
     * Right edge of the waveform in pixels; initViews resets it to 0 and sets it from maxPos only
     * once waveform data exists, and scrolling and clamping are bounded by it.
     */
    public int maxPosition;
    /**
     * scrollOffset is the current left edge of the visible waveform, targetOffset is where easing
     * moves it, and scrollVelocity is the fling speed that updateLayout decays.
     */
    public int scrollOffset;
    public int targetOffset;
    public int scrollVelocity;
    public boolean isUserScrolling;
    public MediaPlayer mediaPlayer;
    /**
     * Marker positions in waveform pixels; pixelsToSeconds and pixelsToMillisecs turn them into
     * times for playback and for the command line.
     */
    public int startPixel;
    public int endPixel;
    public int lastStartPos;
    public int lastEndPos;
    /**
     * Playback bounds in milliseconds; togglePlayback sets them and updateLayout compares the
     * player position against them.
     */
    public int playStartPos;
    public int playEndPos;
    public MarkerGripView startMarker;
    public MarkerGripView endMarker;
    public boolean startMarkerShown;
    public boolean endMarkerShown;
    public double startSeconds;
    public double endSeconds;
    public float zoomLevel;
    public int dragOffset;
    public int dragStartPos;
    public int dragEndPos;
    public int durationSeconds = 0;
    public ImageView zoomInButton;
    public ImageView zoomOutButton;
    public BufferingListener audioTask;
    public ImageButton playButton;
    public long lastSeekTime;
    public String baseName;
    public final String outputExtension = ".mp3";
    public final String bitrateValue = "320";
    public final EditorButtonListener saveClickListener = new EditorButtonListener(this, 0);
    public final EditorButtonListener playClickListener = new EditorButtonListener(this, 1);
    public final EditorButtonListener zoomInClickListener = new EditorButtonListener(this, 2);
    public final EditorButtonListener zoomOutClickListener = new EditorButtonListener(this, 3);
    public final EditorButtonListener rewindClickListener = new EditorButtonListener(this, 4);
    public final EditorButtonListener fastForwardClickListener = new EditorButtonListener(this, 5);
    /**
     * Rebuilt from bitrateValue if it is ever null, giving "-b:a 320k".
     */
    public String bitrateOption = "-b:a " + bitrateValue + "k";
    public String infoMessage = "";
    // 682: keep the selection, 8885: cut the selection out, 683: convert into the temp file first
    public int mode = 682;

    /**
     * Returns after requesting permissions when they are missing. Otherwise it fills sourcePath,
     * title and artist from the intent, then builds the views, starts loading and loads the ad; a
     * null intent finishes the activity.
     */
    @PermissionGranted(REQUEST_CODE_AUDIO)
    private void SDpermissionReq() {
        if (!PermissionHelper.hasPermissions(this)) {
            PermissionHelper.requestPermissions(this);
            return;
        }

        try {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }

            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.intent.action.SEND")) {
                    // For a share intent the path comes from EXTRA_STREAM; if the resolved value
                    // is still a content URI, it is parsed again and "external_files" in its path
                    // is swapped for "storage".
                    sourcePath = MediaUtils.resolveFilePath(this, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    if (sourcePath != null && sourcePath.contains("content://")) {
                        Uri uri = Uri.parse(MediaUtils.resolveFilePath(this, (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
                        sourcePath = new File(uri.getPath()).getPath().replace("external_files", "storage");
                    }
                    artist = "";
                    File file = new File(sourcePath);
                    // The title is the file name with its ".ext" suffix removed, so "song.mp3"
                    // becomes "song"; a path that does not exist leaves an empty title.
                    if (file.exists()) {
                        title = file.getName();
                        String ext = FilenameUtils.getExtension(file.getAbsolutePath());
                        title = title.replace("." + ext, "");
                        setTitle(title);
                    } else {
                        title = "";
                    }
                }
            } else {
                try {
                    // Without an action the caller passes "url", "title" and "artist" extras; a
                    // missing url or missing extras shows a failure toast and finishes the
                    // activity.
                    Bundle dataBundle = intent.getExtras();
                    sourcePath = dataBundle.getString("url");
                    title = dataBundle.getString("title");
                    setTitle(title);
                    String basePath = AppDirs.basePath;
                    artist = dataBundle.getString("artist");
                    if (sourcePath == null) {
                        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                    Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                }
            }

            // Cleared before initViews so it does not feed stale waveform data to the view.
            waveformData = null;
            isDragging = false;
            handler = new Handler();

            initViews();
            loadAudioFile();
            adController.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to hundredths and formats them as two digits. Examples: 12.5 gives "12.50", and 2.996
     * gives 99.6 + 0.5 = 100 hundredths, which carries into the whole part to give "3.00".
     */
    public static String formatSeconds(double seconds) {
        int intPart = (int) seconds;
        double fracPart = seconds - intPart;
        int hundredths = (int) (fracPart * 100.0 + 0.5);

        // The rounded value can reach at most 100, because the fraction is below 1, so a carry
        // always leaves 0 hundredths.
        if (hundredths >= 100) {
            intPart++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }

        if (hundredths < 10) {
            return intPart + ".0" + hundredths;
        } else {
            return intPart + "." + hundredths;
        }
    }

    public final int clampScroll(int x) {
        return x < 0 ? 0 : (x > maxPosition ? maxPosition : x);
    }

    /**
     * Called repeatedly to drive the screen. It moves the playback cursor, applies fling or easing
     * to scrollOffset, pushes the selection and offset into the waveform view, and repositions
     * both markers; any exception is printed and swallowed.
     */
    public final synchronized void updateLayout() {
        try {
            if (isPlaying) {
                int currentMs = mediaPlayer.getCurrentPosition();
                EditorGraph graph = waveformView;
                double zoomFactor = graph.zoomFactors[graph.zoomLevel];
                // Converts player milliseconds to waveform pixels. For example, 2000 ms at 44100
                // Hz, a zoom factor of 1.0 and 1152 samples per frame gives 2000 * 44100 / 1152000
                // = 76.56, rounded to 77.
                graph.playbackPos = (int) (currentMs * 1.0 * graph.sampleRate * zoomFactor / (graph.samplesPerFrame * 1000.0) + 0.5);
                // Keeps the playback cursor centred by scrolling half the waveform width to its left.
                setScrollTarget(graph.playbackPos - waveformWidth / 2);

                // When keeping a span, playback pauses at the span end. When cutting, reaching the
                // cut span jumps straight to its end, so preview skips what will be removed.
                if (mode == 682) {
                    if (currentMs >= playEndPos) {
                        pausePlayback();
                    }
                } else if (mode == 8885 && currentMs >= playStartPos && currentMs < playEndPos) {
                    // skip the part that will be cut out
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(playEndPos);
                    }
                }
            }

            // Fling step: moves by velocity/30 and decays the velocity by 80 per call. For
            // example, 300 moves 10 and leaves 220, then moves 7 and leaves 140, then moves 4 and
            // leaves 60, then moves 2 and stops.
            if (!isUserScrolling && scrollVelocity != 0) {
                int delta = scrollVelocity / 30;
                if (scrollVelocity > 80) {
                    scrollVelocity -= 80;
                } else if (scrollVelocity < -80) {
                    scrollVelocity += 80;
                } else {
                    scrollVelocity = 0;
                }
                scrollOffset += delta;
                int clampRight = scrollOffset + waveformWidth / 2;
                // Hitting either bound stops the fling at once, and targetOffset follows, so
                // easing does not pull the view back afterwards.
                if (clampRight > maxPosition) {
                    scrollOffset = maxPosition - waveformWidth / 2;
                    scrollVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
                targetOffset = scrollOffset;
            }

            if (!isUserScrolling && scrollVelocity == 0) {
                int diff = targetOffset - scrollOffset;
                // Easing moves a tenth of the remaining distance, with at least 1 pixel. For
                // example, a diff of 55 steps 5, a diff of 7 steps 1, and a diff of -25 steps -2.
                int step = diff > 10 ? diff / 10 : diff > 0 ? 1 : diff < -10 ? diff / 10 : diff < 0 ? -1 : 0;
                scrollOffset += step;
            }

            waveformView.selectionStart = startPixel;
            waveformView.selectionEnd = endPixel;
            waveformView.offset = scrollOffset;
            waveformView.invalidate();

            boolean hideStartMarker = false;
            // The start marker's left edge sits startMarkerInset pixels left of startPixel in
            // screen space. Once its right edge passes off the left side it is hidden; when it
            // comes back, it is not shown here but a DelayedAction is posted after 50 ms.
            int startLeft = startPixel - scrollOffset - startMarkerInset;
            int startRight = startLeft + startMarker.getWidth();
            if (startRight < 0) {
                if (startMarkerShown) {
                    startMarker.setVisibility(View.INVISIBLE);
                    startMarkerShown = false;
                }
                hideStartMarker = true;
            } else if (!startMarkerShown) {
                handler.postDelayed(new DelayedAction(this, 0), 50L);
            }

            boolean hideEndMarker = false;
            // The end marker is placed so that its right edge lies endMarkerInset pixels past
            // endPixel, using the same hide rule as the start marker.
            int endLeft = endPixel - scrollOffset - endMarker.getWidth() + endMarkerInset;
            int endRight = endLeft + endMarker.getWidth();
            if (endRight < 0) {
                if (endMarkerShown) {
                    endMarker.setVisibility(View.INVISIBLE);
                    endMarkerShown = false;
                }
                hideEndMarker = true;
            } else if (!endMarkerShown) {
                handler.postDelayed(new DelayedAction(this, 1), 50L);
            }

            RelativeLayout.LayoutParams params;
            // A hidden marker is parked at x = 0 instead of at a negative margin.
            if (hideStartMarker) {
                startLeft = 0;
            }
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(startLeft, markerTopMargin, Integer.MIN_VALUE, Integer.MIN_VALUE);
            startMarker.setLayoutParams(params);

            if (hideEndMarker) {
                endLeft = 0;
            }
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Puts the end marker at the bottom of the waveform: the measured height, minus the
            // marker height, minus the bottom margin.
            params.setMargins(endLeft, waveformView.getMeasuredHeight() - endMarker.getHeight() - markerBottomMargin, Integer.MIN_VALUE, Integer.MIN_VALUE);
            endMarker.setLayoutParams(params);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the markers to seconds and sets durationSeconds, then hands the source, the output
     * path and the filter string to cmdService. It needs a bound service, because a null one
     * throws inside the try and is only printed.
     */
    public final void runCommand(String outputFile) {
        this.waveformView.pixelsToSeconds(this.endPixel);

        try {
            this.startSeconds = this.waveformView.pixelsToSeconds(this.startPixel);
            this.endSeconds = this.waveformView.pixelsToSeconds(this.endPixel);

            if (this.mode == 682) {
                // The duration is truncated to whole seconds. Keeping 10.4 to 25.9 s gives 15;
                // cutting it from a 60 s track gives (int)(60 - 15.5) = 44.
                this.durationSeconds = (int) (this.endSeconds - this.startSeconds);
            } else {
                this.durationSeconds = (int) (this.waveformView.pixelsToSeconds(this.maxPosition) - (this.endSeconds - this.startSeconds));
            }

            ArrayList<String> inputList = new ArrayList<>();
            inputList.add(this.sourceFile.getPath());
            this.cmdService.processCmd(inputList, outputFile, this.buildFilterCommand(), this.durationSeconds);
            View progressView = this.saveProgressText;
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            adController.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while baseName is null. In cut mode it runs through the service, binding first
     * if needed; onServiceConnected then calls back here. Other modes start a BufferingListener
     * task that writes a file with the source extension.
     */
    public final void saveAudio() {
        try {
            if (this.baseName == null) {
                return;
            }

            if (this.mode == 8885) {
                if (this.cmdService != null) {
                    // A job already running shows the busy dialog instead of starting a second
                    // one.
                    if (this.cmdService.getIsProcessRunning()) {
                        this.showBusyDialog();
                    } else {
                        // Output is baseName + "_" + the ringtone string + ".mp3", passed through
                        // getUniqueFile in outputDir.
                        this.runCommand(FileUtils.getUniqueFile(outputDir, this.baseName,
                                "_" + this.getString(R.string.ringtone) + this.outputExtension).getAbsolutePath());
                    }
                } else {
                    ServiceUtils.bindToService(this, this);
                }
                return;
            }

            File outputFile = FileUtils.getUniqueFile(outputDir, this.baseName, "_" + this.getString(R.string.ringtone) + this.extension);
            String outputPath = outputFile.getAbsolutePath();

            // A task that has not finished is cancelled before the new one replaces it.
            if (this.audioTask != null && this.audioTask.getStatus() != TaskStatus.FINISHED) {
                this.audioTask.cancel();
            }

            this.audioTask = new BufferingListener(this, outputPath);
            this.audioTask.execute();
            adController.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the argument string for the current mode. Cut mode trims [0:a] from 0 to the start
     * marker and from the end marker to the end of the track, then joins the parts. Keep mode
     * trims from start to end with fades. Mode 683 returns a fixed option string, and any other
     * mode returns "".
     */
    public final String buildFilterCommand() {
        if (this.mode == 8885) {
            double startTime = AdConfig.roundSeconds(this.waveformView.pixelsToSeconds(this.startPixel));
            double endTime = AdConfig.roundSeconds(this.waveformView.pixelsToSeconds(this.endPixel));
            double totalTime = AdConfig.roundSeconds(this.waveformView.pixelsToSeconds(this.maxPosition));
            String filterStart = StringDecoder.decode("LWZpbHRlcl9jb21wbGV4IGFldmFsc3JjPTB8MDpkPQ%3D%3D%0A");
            String trimStart = StringDecoder.decode("W3NpbGVuY2VdO1swOmFdYXRyaW09c3RhcnQ9%0A");
            String concatPart = StringDecoder.decode("W3NpbGVuY2UyXTtbc2lsZW5jZV1bYWFdW2FiXVtzaWxlbmNlMl1jb25jYXQ9bj00OnY9MDphPTEs%0Adm9sdW1lPQ%3D%3D%0A");
            String codecOption;
            // outputExtension is fixed to ".mp3", so the first branch is the one taken.
            if (this.outputExtension.toLowerCase().equals(".mp3")) {
                codecOption = StringDecoder.decode("W291dF0gLW1hcCBbb3V0XSAtdm4gLWNvZGVjOmEgbGlibXAzbGFtZSA%3D%0A");
            } else if (this.outputExtension.toLowerCase().equals(".aac")) {
                codecOption = "[out] -map [out] -vn -c:a aac ";
            } else if (this.outputExtension.toLowerCase().equals(".flac")) {
                codecOption = "[out] -map [out] -vn -c:a flac ";
            } else if (this.outputExtension.toLowerCase().equals(".wav")) {
                codecOption = "[out] -map [out] -vn -c:a wav ";
            } else {
                codecOption = null;
            }
            // The fade-out runs up to the end of the track, starting fadeOutLength seconds before
            // totalTime.
            double fadeOutStart = totalTime - this.fadeOutLength;
            if (this.bitrateOption == null) {
                this.bitrateOption = "-b:a " + this.bitrateValue + "k";
            }
            double volumeRatio = this.volumePercent / 100.0;
            // Locale.US keeps a dot as the decimal separator whatever the device locale; "###.##"
            // turns 1.0 into "1" and 0.5 into "0.5".
            NumberFormat decimalFormat = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));

            return filterStart + "0" + trimStart + "0.0:end=" + startTime + ",afade=in:st=0.0:d=" + this.fadeInLength
                    + "[aa];[0:a]atrim=start=" + endTime + ":end=" + totalTime + ",afade=out:st=" + fadeOutStart
                    + ":d=" + this.fadeOutLength + StringDecoder.decode("W2FiXTthZXZhbHNyYz0wfDA6ZD0%3D%0A") + "0"
                    + concatPart + decimalFormat.format(volumeRatio) + codecOption + this.bitrateOption;
        }

        if (this.mode == 682) {
            // Start and end fall back to "" while the waveform is not initialized; formatSeconds
            // gives them two decimals, such as "10.40".
            String start = (this.waveformView == null || !this.waveformView.initialized) ? "" : formatSeconds(this.waveformView.pixelsToSeconds(this.startPixel));
            String end = (this.waveformView == null || !this.waveformView.initialized) ? "" : formatSeconds(this.waveformView.pixelsToSeconds(this.endPixel));
            String fadeOutStart = formatSeconds(this.waveformView.pixelsToSeconds(this.endPixel) - this.fadeOutLength);
            if (this.bitrateOption == null) {
                this.bitrateOption = "-b:a " + this.bitrateValue + "k";
            }
            double volumeRatio = this.volumePercent / 100.0;
            NumberFormat decimalFormat = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
            String filterStart = StringDecoder.decode("LWZpbHRlcl9jb21wbGV4IGFldmFsc3JjPTB8MDpkPQ%3D%3D%0A");
            String trimStart = StringDecoder.decode("W3NpbGVuY2VdO1swOmFdYXRyaW09c3RhcnQ9%0A");
            String concatPart = StringDecoder.decode("W3NpbGVuY2UyXTtbc2lsZW5jZV1bYTBdW3NpbGVuY2UyXWNvbmNhdD1uPTM6dj0wOmE9MSx2b2x1%0AbWU9%0A");
            String codecOption;
            if (this.outputExtension.toLowerCase().equals(".mp3")) {
                codecOption = StringDecoder.decode("W291dF0gLW1hcCBbb3V0XSAtdm4gLWNvZGVjOmEgbGlibXAzbGFtZSA%3D%0A");
            } else if (this.outputExtension.toLowerCase().equals(".aac")) {
                codecOption = "[out] -map [out] -vn -c:a aac ";
            } else if (this.outputExtension.toLowerCase().equals(".flac")) {
                codecOption = "[out] -map [out] -vn -c:a flac ";
            } else if (this.outputExtension.toLowerCase().equals(".wav")) {
                codecOption = "[out] -map [out] -vn -c:a wav ";
            } else {
                codecOption = null;
            }

            return filterStart + "0" + trimStart + start + ":end=" + end + ",afade=in:st=" + start + ":d="
                    + this.fadeInLength + ",afade=out:st=" + fadeOutStart + ":d=" + this.fadeOutLength
                    + "[a0];aevalsrc=0|0:d=0" + concatPart + decimalFormat.format(volumeRatio) + codecOption
                    + this.bitrateOption;
        }

        if (this.mode == 683) {
            return StringDecoder.decode("LW1hcCAwOmE6MCAtYjphIDMyMGs%3D%0A");
        }
        return "";
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, so it must follow every
     * change to isPlaying.
     */
    public final void updatePlayButton() {
        if (this.isPlaying) {
            this.playButton.setImageResource(R.drawable.icon_pause);
        } else {
            this.playButton.setImageResource(R.drawable.icon_play);
        }
    }

    public final void updateZoomButtons() {
        // Zoom-in is enabled only above level 0, and zoom-out only below the last level.
        this.zoomInButton.setEnabled(this.waveformView.zoomLevel > 0);
        this.zoomOutButton.setEnabled(this.waveformView.zoomLevel < this.waveformView.zoomLevelCount - 1);
    }

    /**
     * Formats a pixel position as a time. Formatting in UTC keeps the time zone from shifting the
     * millisecond count, and a leading "00:" hour is dropped; for example, 75250 ms gives
     * "01:15.250".
     */
    public final String formatTimeAt(int position) {
        if (this.waveformView == null || !this.waveformView.initialized) {
            return "";
        } else {
            long ms = this.waveformView.pixelsToMillisecs(position);
            try {
                Date date = new Date(ms);
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeString = formatter.format(date);
                if (timeString.length() > 7 && timeString.startsWith("00:")) {
                    return timeString.substring(3, timeString.length());
                }

                return timeString;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            // The zoom level is read before initViews, because setContentView replaces
            // waveformView with a fresh view; the saved level goes to a CompletionListener posted
            // 500 ms later.
            final int savedZoomLevel = this.waveformView.zoomLevel;
            super.onConfigurationChanged(newConfig);
            initViews();
            adController.refresh();
            updateZoomButtons();
            handler.postDelayed(new CompletionListener(this, savedZoomLevel, 1), 500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            PreferenceManager.getDefaultSharedPreferences(this);
            super.onCreate(savedInstanceState);
            mediaPlayer = null;
            isPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Creates the temp folder when it is missing, then a uniquely named temp .mp3 inside
            // it, which onDestroy deletes.
            outputDir = AppDirs.getAudioDir();
            File outputFolder = new File(AdConfig.buildPath(112, AppDirs.tempFolder));
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }

            tempFile = File.createTempFile("temp", ".mp3", outputFolder);
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the player fields are reset, so the permission and intent handling starts
        // with no playback.
        SDpermissionReq();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_vid_cutter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        try {
            isActive = false;
            // A running service job is stopped only in mode 683, whose output is the temp file
            // deleted below.
            if (mode == 683 && cmdService != null && cmdService.getIsProcessRunning()) {
                cmdService.stop();
            }

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releases the player and nulls it, so togglePlayback returns early on any later call.
            if (mediaPlayer != null) mediaPlayer.release();

            mediaPlayer = null;
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Space toggles playback starting from the start marker.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            togglePlayback(startPixel);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Runs on the main thread for each EventBus string; only the "ffmpeg_excte" key is handled,
     * and only while the activity is not finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final String messageKey) {
        if (!isFinishing() && messageKey != null && messageKey.equals("ffmpeg_excte")) {
            try {
                if (!isFinishing()) {
                    // Finishing the temp-file pass switches to keep mode and posts DelayedAction 2
                    // after 500 ms, skipping the actions that follow a normal save.
                    if (mode == 683) {
                        mode = 682;
                        handler.postDelayed(new DelayedAction(this, 2), 500L);
                        return;
                    }

                    if (handler != null) {
                        handler.postDelayed(new DelayedAction(this, 3), 500L);
                    }

                    // Otherwise DelayedAction 3 is posted at 500 ms and DelayedAction 4 at 1000
                    // ms, and the progress text is hidden.
                    handler.postDelayed(new DelayedAction(this, 4), 1000L);
                    if (saveProgressText != null) {
                        saveProgressText.setVisibility(View.GONE);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_output) {
            showPlaylist();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        // Pausing here means playback never keeps running while the activity is in the background.
        if (isPlaying) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        try {
            // Stores the bound service and its listener, then resumes the operation that asked for
            // the binding: startSaveProcess in mode 683, saveAudio otherwise.
            CmdService.LocalBinder binder = (CmdService.LocalBinder) service;
            cmdService = binder.getService();
            cmdService.setListener(new CmdListener(this));
            if (mode == 683) {
                startSaveProcess();
            } else {
                saveAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        cmdService = null;
    }

    /**
     * Sets playbackPos to -1; updateLayout writes a new position there only while isPlaying is
     * true.
     */
    public final synchronized void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        this.waveformView.playbackPos = -1;
        this.isPlaying = false;
        this.updatePlayButton();
    }

    public final void loadAudioFile() {
        try {
            // Needs sourcePath; a null path throws here and is printed, and loading stops.
            this.sourceFile = new File(this.sourcePath);
            // The extension runs from the last '.', dot included; a path without one
            // throws, and the exception is caught below.
            this.extension = this.sourcePath.substring(this.sourcePath.lastIndexOf('.'));

            String displayName = this.title;
            // With a non-empty artist, the title becomes "title - artist".
            if (this.artist != null && this.artist.length() > 0) {
                displayName += " - " + this.artist;
            }
            this.setTitle(displayName);

            // Records the load start, marks the activity active and shows the progress text, then
            // calls start on a ContextHolder and on a MessageCallback that wraps a
            // CallbackDispatcher.
            this.startTimeMillis = System.currentTimeMillis();
            this.isActive = true;
            this.saveProgressText.setVisibility(View.VISIBLE);
            CallbackDispatcher loadingCallback = new CallbackDispatcher(this, 9);
            new ContextHolder(this).start();
            new MessageCallback(this, loadingCallback).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout again and rebinds every view field and click listener, so it runs both
     * at start and after configuration changes; the marker visibility flags and last positions are
     * reset as well.
     */
    public final void initViews() {
        try {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            this.setContentView(R.layout.activity_mp3_cutter);

            Toolbar toolbar = this.findViewById(R.id.toolbar);
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setElevation(0.0F);
            // Keeps the display on while editing.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            this.density = metrics.density;

            // Marker offsets scale with screen density; at density 2.0 they come to 92, 96, 20 and
            // 30 pixels.
            this.startMarkerInset = (int) (46.0F * this.density);
            this.endMarkerInset = (int) (48.0F * this.density);
            this.markerTopMargin = (int) (10.0F * this.density);
            this.markerBottomMargin = (int) (15.0F * this.density);

            this.playButton = this.findViewById(R.id.play_imgbtn);
            this.playButton.setOnClickListener(this.playClickListener);

            ImageButton rewindButton = this.findViewById(R.id.rew_imgbtn);
            rewindButton.setOnClickListener(this.rewindClickListener);

            ImageButton ffwdButton = this.findViewById(R.id.ffwd_imgbtn);
            ffwdButton.setOnClickListener(this.fastForwardClickListener);

            this.zoomInButton = this.findViewById(R.id.zoom_in);
            this.zoomInButton.setOnClickListener(this.zoomInClickListener);

            this.zoomOutButton = this.findViewById(R.id.zoom_out);
            this.zoomOutButton.setOnClickListener(this.zoomOutClickListener);

            this.saveProgressText = this.findViewById(R.id.txt_save_progress);

            ImageButton saveButton = this.findViewById(R.id.save_imgbtn);
            saveButton.setOnClickListener(this.saveClickListener);

            this.updatePlayButton();

            this.waveformView = this.findViewById(R.id.waveform);
            this.waveformView.audioEditor = this;

            this.infoText = this.findViewById(R.id.info);
            this.infoText.setText(this.infoMessage);

            this.maxPosition = 0;
            this.lastStartPos = -1;
            this.lastEndPos = -1;
            // Before the waveform data arrives, maxPosition stays 0, so scrolling is pinned at 0.
            if (this.waveformData != null) {
                this.waveformView.setWaveformData(this.waveformData);
                this.waveformView.setDensity(this.density);
                this.maxPosition = this.waveformView.maxPos();
            }

            this.startMarker = this.findViewById(R.id.startmarker);
            // Both markers report back to this activity, and both start with their shown flags set
            // so that updateLayout can hide whichever is off screen.
            this.startMarker.listener = this;
            this.startMarker.setFocusable(true);
            this.startMarker.setFocusableInTouchMode(true);
            this.startMarkerShown = true;

            this.endMarker = this.findViewById(R.id.endmarker);
            this.endMarker.listener = this;
            this.endMarker.setFocusable(true);
            this.endMarker.setFocusableInTouchMode(true);
            this.endMarkerShown = true;

            // Places the markers once against the fresh views.
            this.updateLayout();
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Toolbar topToolbar = this.findViewById(R.id.toolbar);
            View rootLayout = this.findViewById(R.id.root_layout);
            View controlLayout = this.findViewById(R.id.controls_layout);
            // Window insets are handed to an InsetsListener that holds the toolbar, the control
            // bar and the root layout.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(topToolbar, controlLayout, rootLayout, 2));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "Sorry ...Something went wrong please restart Application!!", Toast.LENGTH_LONG).show();
        }

        adController.refresh();
        // Registers a BackPressedHandler on the back dispatcher each time initViews runs.
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressedHandler(this, 1));
    }

    /**
     * Ends the drag, centres the view on whichever marker was released, and posts DelayedAction 5
     * after 100 ms.
     */
    public final void onMarkerReleased(final MarkerGripView marker) {
        this.isDragging = false;
        if (marker == this.startMarker) {
            this.setScrollTarget(this.startPixel - this.waveformWidth / 2);
        } else {
            this.setScrollTarget(this.endPixel - this.waveformWidth / 2);
        }
        this.handler.postDelayed(new DelayedAction(this, 5), 100L);
    }

    /**
     * Pauses if playing; otherwise works out the span to play and starts the player, and does
     * nothing when no player exists.
     */
    public final synchronized void togglePlayback(int screenX) {
        if (this.isPlaying) {
            this.pausePlayback();
            return;
        }

        if (this.mediaPlayer == null) {
            return;
        }

        try {
            int endFrame;

            // In keep mode playback starts at the tapped pixel and stops at the next boundary.
            // With markers at 100 and 400, a tap at 50 plays to 100, a tap at 250 plays to 400,
            // and a tap at 500 plays to maxPosition.
            if (this.mode == 682) {
                playStartPos = this.waveformView.pixelsToMillisecs(screenX);
                int markerPixel = this.startPixel;
                if (screenX < markerPixel) {
                    playEndPos = this.waveformView.pixelsToMillisecs(markerPixel);
                } else {
                    markerPixel = this.endPixel;
                    if (screenX > markerPixel) {
                        playEndPos = this.waveformView.pixelsToMillisecs(this.maxPosition);
                    } else {
                        playEndPos = this.waveformView.pixelsToMillisecs(markerPixel);
                    }
                }
            } else {
                // In cut mode the bounds are the markers themselves, while playback starts at the
                // tapped pixel; updateLayout then jumps past the bounded span.
                this.playStartPos = this.waveformView.pixelsToMillisecs(this.startPixel);
                this.playEndPos = this.waveformView.pixelsToMillisecs(this.endPixel);
            }

            int startFrame = this.waveformView.secondsToFrames(this.playStartPos * 0.001);
            endFrame = this.waveformView.secondsToFrames(this.playEndPos * 0.001);
            this.waveformData.getFrameOffset(startFrame);
            this.waveformData.getFrameOffset(endFrame);

            this.mediaPlayer.setOnCompletionListener(new MediaLoader(this));
            this.isPlaying = true;

            int playOffset;
            if (this.mode == 682) {
                playOffset = this.playStartPos;
            } else {
                playOffset = this.waveformView.pixelsToMillisecs(screenX);
            }

            // isPlaying is set before start, so updateLayout, called just after, already tracks
            // the cursor.
            this.mediaPlayer.seekTo(playOffset);
            this.mediaPlayer.start();

            this.updateLayout();
            this.updatePlayButton();
        } catch (Exception e) {
            this.getResources().getText(R.string.failed);
        }
    }

    /**
     * Clamps the target so half the waveform width still fits before maxPosition and it never goes
     * below 0; ignored while the user is scrolling.
     */
    public final void setScrollTarget(int x) {
        if (!isUserScrolling) {
            targetOffset = x;
            // For example, with maxPosition 1000 and a width of 400, a target of 900 becomes 800.
            if (targetOffset + waveformWidth / 2 > maxPosition) {
                targetOffset = maxPosition - waveformWidth / 2;
            }
            if (targetOffset < 0) {
                targetOffset = 0;
            }
        }
    }

    public final void showPlaylist() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Opens a bottom sheet listing the audio output folder, under the tag "playlistfrag".
            AudioResultSheet.newInstance(AppDirs.getAudioDir().getAbsolutePath()).show(fragmentManager, "playlistfrag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showBusyDialog() {
        Toast.makeText(this, getString(R.string.operation_progrs), Toast.LENGTH_LONG).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.operation_progrs));
        // The busy prompt offers hide and stop buttons, handled by AudioFocusListener with indices
        // 0 and 1.
        builder.setPositiveButton(R.string.hide, new AudioFocusListener(this, 0));
        builder.setNegativeButton(R.string.stop_operation, new AudioFocusListener(this, 1));
        builder.create().show();
    }

    /**
     * Starts the temp-file pass. It shows the busy dialog if a job is running; otherwise it reads
     * the duration and sends the mode's arguments to the service, writing into tempFile.
     */
    public final void startSaveProcess() {
        if (this.cmdService != null && this.cmdService.getIsProcessRunning()) {
            this.showBusyDialog();
            return;
        }

        FFmpegMeta mediaInfo = new FFmpegMeta();
        try {
            if (mediaInfo.setDataSource(this, Uri.fromFile(this.sourceFile))) {
                // The metadata duration is in milliseconds and is truncated to seconds, so
                // "185432" gives 185. A source that cannot be opened shows a toast and aborts,
                // while a parse or read error falls back to 600 seconds and continues.
                this.durationSeconds = Integer.parseInt(mediaInfo.extractMeta("duration")) / 1000;
                mediaInfo.release();
            } else {
                Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaInfo.release();
            this.durationSeconds = 600;
        }

        ArrayList<String> inputList = new ArrayList<>();
        inputList.add(this.sourceFile.getPath());
        this.cmdService.processCmd(inputList, tempFile.getAbsolutePath(), this.buildFilterCommand(), this.durationSeconds);
        View progressView = this.saveProgressText;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
