// Stands for the FFmpeg wrapper library's entry class (a fork of VideoKit, com.infullmobile.android:videokit,
// whose Java part and native ffmpeg can't be had). This small replacement runs Debian's `ffmpeg` program
// through ProcessBuilder: it keeps the running process, reads the processed time from ffmpeg's own
// progress output ("time=HH:MM:SS.xx" on stderr) and cancels by killing the process. As the native
// library does, it calls CmdService.FFCMD_Finished when each run ends, whatever the outcome.
package com.admob.ads.cmd;

public class FfCmd {
    private volatile Process process;
    private volatile boolean cancelled;
    private volatile int progressMs;

    public CmdBuilder createCommand() {
        progressMs = 0;
        return new CmdBuilder(this);
    }

    /** Milliseconds of output that ffmpeg has processed in the running command. */
    public int getProgress() {
        return progressMs;
    }

    public boolean isRunning() {
        Process p = process;
        return p != null && p.isAlive();
    }

    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) p.destroyForcibly();
    }

    /** Runs the arguments with the ffmpeg program; returns its exit code (non-zero when cancelled). */
    int run(String[] arguments, String outputPath) {
        String[] argv = new String[arguments.length + 1];
        argv[0] = "ffmpeg";
        System.arraycopy(arguments, 0, argv, 1, arguments.length);
        cancelled = false;
        int code;
        try {
            process = new ProcessBuilder(argv).start();
            process.getOutputStream().close();
            readProgress(process.getErrorStream());
            code = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        if (cancelled) {
            // A killed ffmpeg leaves an unfinished file behind.
            new java.io.File(outputPath).delete();
            if (code == 0) code = 255;
        }
        process = null;
        CmdService.FFCMD_Finished(outputPath);
        return code;
    }

    private void readProgress(java.io.InputStream in) throws java.io.IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                int at = line.indexOf("time=");
                if (at >= 0) {
                    String t = line.substring(at + 5).split(" ")[0];
                    String[] hms = t.split(":");
                    if (hms.length == 3) {
                        try {
                            progressMs = (int) ((Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60
                                    + Double.parseDouble(hms[2])) * 1000);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
    }
}
