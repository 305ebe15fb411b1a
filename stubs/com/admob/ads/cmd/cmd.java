// Stands for the FFmpeg wrapper library's built command (VideoKit's Command, renamed; its Java part and
// native ffmpeg can't be had). execute() hands the argument list to Debian's `ffmpeg` program via FfCmd.
package com.admob.ads.cmd;

public class cmd {
    private final FfCmd ffCmd;
    private final String[] arguments;
    private final String outputPath;

    cmd(FfCmd ffCmd, String[] arguments, String outputPath) {
        this.ffCmd = ffCmd;
        this.arguments = arguments;
        this.outputPath = outputPath;
    }

    public CommandResult execute() {
        return new CommandResult(ffCmd.run(arguments, outputPath), outputPath);
    }
}
