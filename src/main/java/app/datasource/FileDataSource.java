/*
 * Serves random-access reads from a local file opened read-only, with the file length captured
 * once when the source is created.
 */
package app.datasource;

import com.admob.ads.media.player.misc.Idatasource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource implements Idatasource {
    public RandomAccessFile randomAccessFile;
    public long size;

    public FileDataSource(File file) throws IOException {
        randomAccessFile = new RandomAccessFile(file, "r");
        size = randomAccessFile.length();
    }

    @Override
    public void close() throws IOException {
        size = 0;
        randomAccessFile.close();
        randomAccessFile = null;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int readAt(long position, byte[] data, int offset, int length) throws IOException {
        // The seek is skipped when the file pointer already sits at the requested position, so
        // sequential reads avoid a redundant seek; a zero-length request still repositions before
        // returning 0.
        long currentFilePointer = randomAccessFile.getFilePointer();
        if (currentFilePointer != position) {
            randomAccessFile.seek(position);
        }
        if (length == 0) {
            return 0;
        } else {
            return randomAccessFile.read(data, offset, length);
        }
    }
}
