package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ForceSkipInputStream extends FilterInputStream {
    public ForceSkipInputStream(InputStream stream) {
        super(stream);
    }

    /**
     * Repeats skips until j bytes are passed or the stream ends. The return value is below j only
     * at the end, and j <= 0 returns 0.
     */
    @Override
    public final long skip(long j) throws IOException {
        long j2 = 0;
        while (j2 < j) {
            long skip = this.in.skip(j - j2);
            if (skip == 0) {
                // skip() made no progress: read one byte to advance or detect the end
                if (read() < 0) {
                    break;
                }
                skip = 1;
            }
            j2 += skip;
        }
        return j2;
    }
}
