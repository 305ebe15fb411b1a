package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ForceSkipInputStream extends FilterInputStream {
    public ForceSkipInputStream(InputStream stream) {
        super(stream);
    }

    /**
     * Repeats skips until n bytes are passed or the stream ends. The return value is below n only
     * at the end, and n <= 0 returns 0.
     */
    @Override
    public final long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long skip = this.in.skip(n - skipped);
            if (skip == 0) {
                // skip() made no progress: read one byte to advance or detect the end
                if (read() < 0) {
                    break;
                }
                skip = 1;
            }
            skipped += skip;
        }
        return skipped;
    }
}
