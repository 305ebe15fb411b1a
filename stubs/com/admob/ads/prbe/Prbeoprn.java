// Stands for the app's native media prober (an FFmpeg-based JNI probe whose native library can't be had).
// This small replacement asks Debian's `ffprobe` for the file's duration.
package com.admob.ads.prbe;

public class Prbeoprn {
    private static final Prbeoprn INSTANCE = new Prbeoprn();

    public static Prbeoprn getInstance() {
        return INSTANCE;
    }

    public ProbeResult probeVideoDuration(String path) {
        ProbeResult result = new ProbeResult();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            result.mDurationMilliSec = Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class ProbeResult {
        public long mDurationMilliSec;
    }
}
