// Stands for the FFmpeg wrapper library's background runner (VideoKit's AsyncCommandExecutor, an
// AsyncTask, renamed). Runs the command on its own thread and reports the result on the main thread.
package com.admob.ads.cmd;

import android.os.Handler;
import android.os.Looper;

public class AsyncCmdExecutor {
    private final cmd command;
    private final cmdProcessListener listener;

    public AsyncCmdExecutor(cmd command, cmdProcessListener listener) {
        this.command = command;
        this.listener = listener;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final CommandResult result = command.execute();
            main.post(() -> {
                if (result.isSuccessful()) {
                    listener.onSuccess(result.getPath());
                } else {
                    listener.onFailure(result.getCode());
                }
            });
        }, "AsyncCmdExecutor").start();
    }
}
