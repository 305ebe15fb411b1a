// Stands for the player library's IMediaDataSource: random-access bytes the player reads from.
package com.admob.ads.media.player.misc;

import java.io.IOException;

public interface Idatasource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
