// Stands for the FFmpeg wrapper library's result listener (VideoKit's ProcessingListener, renamed).
package com.admob.ads.cmd;

public interface cmdProcessListener {
    void onSuccess(String path);

    void onFailure(int returnCode);
}
