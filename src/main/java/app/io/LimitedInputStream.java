/*
 * Wraps a BufferedInputStream and forwards every read, skip, mark, reset and close call to it
 * unchanged. Its only behaviour of its own is that available() returns the size given at
 * construction.
 */
package app.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
    public final BufferedInputStream inputStream;
    /**
     * available() returns this value as it is, however many bytes have already been read or
     * skipped.
     */
    public final int size;

    public LimitedInputStream(BufferedInputStream inputStream, int size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    @Override
    public final int available() {
        return this.size;
    }

    @Override
    public final void close() throws IOException {
        this.inputStream.close();
    }

    @Override
    public final void mark(int readlimit) {
        this.inputStream.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return this.inputStream.markSupported();
    }

    @Override
    public final int read() throws IOException {
        return this.inputStream.read();
    }

    @Override
    public final void reset() throws IOException {
        this.inputStream.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        return this.inputStream.skip(n);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return this.inputStream.read(buffer);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return this.inputStream.read(buffer, offset, length);
    }
}
