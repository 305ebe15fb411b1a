// Stands for the player library's native player (FFmpeg-based decoder in "libmediaplyr.so"), which
// can't be had. This plain stand-in renders nothing: it opens the source with ffprobe (ProcessBuilder)
// to learn its real duration, video size and tracks, then plays on the main looper's clock
// (SystemClock.uptimeMillis), so the position advances as time passes, and calls the listeners as a
// player does (video size, prepared, buffering, info, seek complete, completion, error).
// Options are kept as passed and read by nobody; the native entry points do nothing.
package com.admob.ads.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer;
import com.admob.ads.media.player.intrfce.IntrfceTrackInfo;
import com.admob.ads.media.player.misc.Idatasource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class abMediaPlayer implements IntrfceMediaPlayer {
    public final Map<String, Object> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String source;
    private File tempFile;
    private ParcelFileDescriptor descriptor;
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private long duration;
    private long basePosition;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private int sarNum = 1;
    private int sarDen = 1;
    private final List<TrackInfo> tracks = new ArrayList<>();
    private int selectedAudioTrack = -1;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(abMediaPlayer.this);
            }
        }
    };

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public static boolean isHdrDisplayCapable(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        return display != null && display.isHdr();
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSourceFromContentUri(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // The headers argument is ignored, so ffprobe opens a network address without them,
        // whereas ijkplayer passes them to ffmpeg as its headers option.
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("file")) {
            source = uri.getPath();
        } else if (scheme.equalsIgnoreCase("content") || scheme.equalsIgnoreCase("android.resource")) {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor == null) {
                throw new IOException("cannot open " + uri);
            }
            source = "/proc/" + android.os.Process.myPid() + "/fd/" + descriptor.getFd();
        } else {
            source = uri.toString();
        }
    }

    @Override
    public void setDataSource(Idatasource dataSource) {
        // The whole data source is copied into a temporary file before prepare, and a read failure
        // surfaces as IllegalStateException; ijkplayer instead reads the data source on demand
        // from its native demuxer.
        try {
            tempFile = File.createTempFile("abmedia", ".src");
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[65536];
                long size = dataSource.getSize();
                long position = 0;
                int read;
                while ((size < 0 || position < size) && (read = dataSource.readAt(position, buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, read);
                    position += read;
                }
            }
            source = tempFile.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareAsync() {
        final int token = generation;
        final String path = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject probe = probe(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == generation) {
                            onProbed(probe);
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONObject probe(String path) {
        if (path == null) {
            return null;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_format", "-show_streams",
                    "-of", "json", path).redirectErrorStream(false).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (process.waitFor() != 0) {
                return null;
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private void onProbed(JSONObject probe) {
        JSONObject format = probe == null ? null : probe.optJSONObject("format");
        if (format == null) {
            if (onErrorListener == null || !onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO)) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(this);
                }
            }
            return;
        }
        duration = (long) (format.optDouble("duration", 0) * 1000);
        JSONArray streams = probe.optJSONArray("streams");
        tracks.clear();
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            String codecType = stream.optString("codec_type");
            int type = codecType.equals("video") ? IntrfceTrackInfo.MEDIA_TRACK_TYPE_VIDEO
                    : codecType.equals("audio") ? IntrfceTrackInfo.MEDIA_TRACK_TYPE_AUDIO
                    : codecType.equals("subtitle") ? IntrfceTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                    : IntrfceTrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
            JSONObject tags = stream.optJSONObject("tags");
            String language = tags == null ? "und" : tags.optString("language", "und");
            tracks.add(new TrackInfo(type, language, stream.optString("codec_name")));
            if (type == IntrfceTrackInfo.MEDIA_TRACK_TYPE_VIDEO && videoWidth == 0) {
                videoWidth = stream.optInt("width");
                videoHeight = stream.optInt("height");
                String[] sar = stream.optString("sample_aspect_ratio", "1:1").split(":");
                if (sar.length == 2 && !sar[0].equals("0") && !sar[1].equals("0")) {
                    sarNum = Integer.parseInt(sar[0]);
                    sarDen = Integer.parseInt(sar[1]);
                }
            }
            if (type == IntrfceTrackInfo.MEDIA_TRACK_TYPE_AUDIO && selectedAudioTrack == -1) {
                selectedAudioTrack = i;
            }
        }
        prepared = true;
        basePosition = 0;
        if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, sarNum, sarDen);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // Buffering is reported once, at 100 percent, right after prepare, while a real player
        // reports rising percentages as network data arrives.
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= duration) {
            basePosition = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, duration - basePosition);
        if (!renderingStarted) {
            renderingStarted = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, videoWidth > 0 ? MEDIA_INFO_VIDEO_RENDERING_START : MEDIA_INFO_AUDIO_RENDERING_START, 0);
            }
        }
    }

    @Override
    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void seekTo(long positionMs) {
        if (!prepared) {
            return;
        }
        basePosition = Math.max(0, Math.min(positionMs, duration));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - basePosition);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(abMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        return Math.min(duration, basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return sarNum;
    }

    @Override
    public int getVideoSarDen() {
        return sarDen;
    }

    @Override
    public IntrfceTrackInfo[] getTrackInfo() {
        return tracks.toArray(new IntrfceTrackInfo[0]);
    }

    public int getSelectedTrack(int trackType) {
        if (trackType == IntrfceTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            return selectedAudioTrack;
        }
        // For video and subtitle types, the first stream of that type is reported as selected;
        // ijkplayer instead asks its native player which stream is active.
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getTrackType() == trackType) {
                return i;
            }
        }
        return -1;
    }

    public void selectTrack(int track) {
        // Only audio tracks can be chosen, and choosing one just records the index because nothing
        // is decoded; ijkplayer switches the stream inside its native player.
        if (track >= 0 && track < tracks.size()
                && tracks.get(track).getTrackType() == IntrfceTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            selectedAudioTrack = track;
        }
    }

    @Override
    public void reset() {
        generation++;
        handler.removeCallbacks(completion);
        prepared = false;
        playing = false;
        renderingStarted = false;
        duration = 0;
        basePosition = 0;
        videoWidth = 0;
        videoHeight = 0;
        sarNum = 1;
        sarDen = 1;
        tracks.clear();
        selectedAudioTrack = -1;
        source = null;
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    @Override
    public void release() {
        reset();
        surface = null;
        surfaceHolder = null;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The flag goes straight to the holder, so the screen stays on while paused or stopped
        // too, unlike ijkplayer and the platform MediaPlayer, which keep it on only during
        // playback.
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(screenOn);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        // The listener is stored but never called, so no subtitle text ever arrives, even when the
        // probed source lists a subtitle track.
        onTimedTextListener = listener;
    }

    /** One stream of the probed source. */
    public static final class TrackInfo implements IntrfceTrackInfo {
        private final int trackType;
        private final String language;
        private final String codecName;

        public TrackInfo(int trackType, String language, String codecName) {
            this.trackType = trackType;
            this.language = language;
            this.codecName = codecName;
        }

        @Override
        public int getTrackType() {
            return trackType;
        }

        @Override
        public String getLanguage() {
            return language;
        }

        @Override
        public String getInfoInline() {
            return codecName + ", " + language;
        }
    }
}
