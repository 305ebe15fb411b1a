// Stands for the FFmpeg wrapper library's command builder (VideoKit's VideoCommandBuilder, forked and
// renamed; its Java part can't be had). Flags are appended in call order, as VideoKit does: "-i" before
// each input, "-y" for overwrite, the extra command split on spaces, and the output path last.
package com.admob.ads.cmd;

import java.util.ArrayList;
import java.util.List;

public class CmdBuilder {
    private final FfCmd ffCmd;
    private final List<String> flags = new ArrayList<>();
    private String outputPath;

    CmdBuilder(FfCmd ffCmd) {
        this.ffCmd = ffCmd;
    }

    public CmdBuilder inputPaths(String[] paths) {
        for (String path : paths) {
            flags.add("-i");
            flags.add(path);
        }
        return this;
    }

    public CmdBuilder overwrite() {
        flags.add("-y");
        return this;
    }

    public CmdBuilder extraCommand(String command) {
        for (String part : command.split(" ")) {
            if (!part.isEmpty()) flags.add(part);
        }
        return this;
    }

    public CmdBuilder outputPath(String path) {
        this.outputPath = path;
        return this;
    }

    public cmd build() {
        List<String> arguments = new ArrayList<>(flags);
        arguments.add(outputPath);
        return new cmd(ffCmd, arguments.toArray(new String[0]), outputPath);
    }
}
