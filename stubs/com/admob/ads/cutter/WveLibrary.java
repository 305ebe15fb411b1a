// Stands for the app's native waveform library "libwve.so" (FFmpeg-based, loaded by FFmpegAudioAnalizer),
// which can't be had. This small replacement decodes the file with Debian's `ffmpeg` program to mono
// 16-bit PCM at the file's own sample rate and gives one gain (0..255, the frame's peak) per frame of
// 1152 samples. Handles index the extracted results.
package com.admob.ads.cutter;

import com.admob.ads.cmd.FFmpegMeta;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class WveLibrary {
    static final int SAMPLES_PER_FRAME = 1152;
    private static final Map<Long, int[]> infos = new ConcurrentHashMap<>();
    private static final Map<Long, int[]> gains = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** Returns 0 when the file can't be decoded or the listener cancels. */
    static long extractWaveform(String path, FFmpegAudioAnalizer.ProgressListener listener) {
        try {
            FFmpegMeta meta = new FFmpegMeta();
            meta.setDataSource(path);
            int rate = Integer.parseInt(meta.extractMeta("audio_sample_rate"));
            int channels = Integer.parseInt(meta.extractMeta("audio_channels"));
            long durationMs = Long.parseLong(meta.extractMeta("duration"));
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-vn", "-ac", "1", "-f", "s16le", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            byte[] frame = new byte[SAMPLES_PER_FRAME * 2];
            long expected = Math.max(1, durationMs * rate / 1000 / SAMPLES_PER_FRAME);
            int count = 0;
            int n;
            while ((n = in.readNBytes(frame, 0, frame.length)) > 0) {
                int peak = 0;
                for (int i = 0; i + 1 < n; i += 2) {
                    peak = Math.max(peak, Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8))));
                }
                frames.write(peak >> 7);
                count++;
                if (listener != null && count % 50 == 0 && !listener.reportProgress(Math.min(1.0, count / (double) expected))) {
                    p.destroy();
                    return 0;
                }
            }
            if (p.waitFor() != 0 || count == 0) return 0;
            int[] frameGains = new int[count];
            byte[] bytes = frames.toByteArray();
            for (int i = 0; i < count; i++) frameGains[i] = bytes[i] & 0xff;
            long handle = nextHandle.getAndIncrement();
            infos.put(handle, new int[]{count, rate, channels, (int) new File(path).length()});
            gains.put(handle, frameGains);
            return handle;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    static int[] info(long handle) {
        return infos.get(handle);
    }

    static int[] frameGains(long handle) {
        return gains.get(handle);
    }

    static void release(long handle) {
        infos.remove(handle);
        gains.remove(handle);
    }
}
