/*
 * Wraps another InputStream and forwards each read, skip, mark, reset and close call to it
 * unchanged, but answers available() with a fixed count given at construction.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class FixedAvailableInputStream extends InputStream {

    private final InputStream source;
    private final int available;

    public FixedAvailableInputStream(InputStream source, int available) {
        this.source = source;
        this.available = available;
    }

    @Override
    public int available() {
        // Returns the constructor value every time, so the count does not drop as bytes are read
        // and ignores what the source itself reports.
        return available;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public int read() throws IOException {
        return source.read();
    }

    @Override
    public void reset() throws IOException {
        source.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return source.skip(n);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return source.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return source.read(buffer, byteOffset, byteCount);
    }

}
