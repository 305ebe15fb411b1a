// Stands for the app's native FFmpeg metadata retriever (an FFmpegMediaMetadataRetriever-like JNI class whose
// native library can't be had). This small replacement answers from the file itself: tags and stream facts
// from Debian's `ffprobe`, a frame as a Bitmap from `ffmpeg` (one PNG frame on stdout, read by BitmapFactory).
package com.admob.ads.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMeta {
    private String path;
    private final Map<String, String> meta = new HashMap<>();

    public void setDataSource(String path) {
        Map<String, String> flat = new HashMap<>();
        String out = new String(run("ffprobe", "-v", "error", "-of", "flat", "-show_format", "-show_streams", path));
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            flat.put(line.substring(0, eq), value);
        }
        if (!flat.containsKey("format.format_name")) {
            throw new IllegalArgumentException("ffprobe could not open " + path);
        }
        this.path = path;
        meta.clear();
        put("format_name", flat.get("format.format_name"));
        put("format_long_name", flat.get("format.format_long_name"));
        put("overall_bitrate", flat.get("format.bit_rate"));
        put("bitrate", flat.get("format.bit_rate"));
        put("title", flat.get("format.tags.title"));
        put("creation_time", flat.get("format.tags.creation_time"));
        put("date", flat.get("format.tags.date"));
        String seconds = flat.get("format.duration");
        if (seconds != null) {
            try {
                put("duration", String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
            } catch (NumberFormatException ignored) {
            }
        }
        for (int i = 0; flat.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".";
            String type = flat.get(s + "codec_type");
            if ("video".equals(type) && !meta.containsKey("video_codec")) {
                put("video_codec", flat.get(s + "codec_name"));
                put("video_codec_long_name", flat.get(s + "codec_long_name"));
                put("video_width", flat.get(s + "width"));
                put("video_height", flat.get(s + "height"));
                put("video_bitrate", flat.get(s + "bit_rate"));
                put("video_pixel_format", flat.get(s + "pix_fmt"));
                put("video_profile", flat.get(s + "profile"));
                put("video_language", flat.get(s + "tags.language"));
                String rate = flat.get(s + "avg_frame_rate");
                if (rate != null && rate.contains("/")) {
                    String[] nd = rate.split("/");
                    double d = Double.parseDouble(nd[1]);
                    if (d > 0) put("framerate", String.valueOf(Double.parseDouble(nd[0]) / d));
                }
            } else if ("audio".equals(type) && !meta.containsKey("audio_codec")) {
                put("audio_codec", flat.get(s + "codec_name"));
                put("audio_codec_long_name", flat.get(s + "codec_long_name"));
                put("audio_bitrate", flat.get(s + "bit_rate"));
                put("audio_sample_rate", flat.get(s + "sample_rate"));
                put("audio_channels", flat.get(s + "channels"));
                put("audio_channel_layout", flat.get(s + "channel_layout"));
                put("audio_language", flat.get(s + "tags.language"));
            }
        }
    }

    public boolean setDataSource(Context context, Uri uri) {
        try {
            setDataSource(uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String extractMeta(String key) {
        return meta.get(key);
    }

    public Bitmap getPicAtTimeFast(long timeUs, int width, int height) {
        return frame(timeUs, width, height);
    }

    public Bitmap getScaledPicAtTime(long timeUs, int option, int width, int height) {
        return frame(timeUs, width, height);
    }

    public void release() {
        path = null;
        meta.clear();
    }

    private Bitmap frame(long timeUs, int width, int height) {
        if (path == null) return null;
        String scale = width > 0 ? "scale=" + width + ":" + (height > 0 ? height : -1) : "null";
        byte[] png = run("ffmpeg", "-v", "error", "-ss", String.valueOf(timeUs / 1000000.0), "-i", path,
                "-frames:v", "1", "-vf", scale, "-f", "image2pipe", "-vcodec", "png", "-");
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private void put(String key, String value) {
        if (value != null && !value.isEmpty() && !"N/A".equals(value) && !"unknown".equals(value)) {
            meta.put(key, value);
        }
    }

    static byte[] run(String... argv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Process p = new ProcessBuilder(argv).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
