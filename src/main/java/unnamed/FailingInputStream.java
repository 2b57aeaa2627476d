/*
 * InputStream that fails on use: available, read, close, reset and skip each rethrow the one
 * IOException held in error. That exception is either passed to the constructor or created with a
 * fixed message by the no-argument constructor.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class FailingInputStream extends InputStream {
    private final IOException error;

    public FailingInputStream(IOException exception) {
        error = exception;
    }

    @Override
    public int available() throws IOException {
        throw error;
    }

    @Override
    public int read() throws IOException {
        throw error;
    }

    @Override
    public void close() throws IOException {
        throw error;
    }

    @Override
    public synchronized void reset() throws IOException {
        throw error;
    }

    @Override
    public long skip(long ln) throws IOException {
        throw error;
    }

    public FailingInputStream() {
        this(new IOException("Broken input stream"));
    }
}
