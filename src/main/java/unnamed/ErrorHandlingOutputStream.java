/*
 * Wraps an output stream so that any IOException from close, flush or the three write methods goes
 * to an overridable handler. Each write is bracketed by hooks that receive its byte count. By
 * default the handler rethrows and the hooks do nothing.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ErrorHandlingOutputStream extends FilterOutputStream {
    public ErrorHandlingOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Subclasses may swallow or translate the exception; if the handler returns normally, the
     * failed call appears to have succeeded.
     */
    protected void handleIoException(IOException e) throws IOException {
        throw e;
    }

    @Override
    public void close() throws IOException {
        try {
            this.out.close();
        } catch (IOException e) {
            handleIoException(e);
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            this.out.flush();
        } catch (IOException e) {
            handleIoException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        try {
            beforeWrite(1);
            this.out.write(b);
            // Runs only when the write did not throw.
            afterWrite(1);
        } catch (IOException e) {
            handleIoException(e);
        }
    }

    protected void afterWrite(int n) {
    }

    protected void beforeWrite(int n) {
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        try {
            // A null array reports 0 to the hooks, while the write call itself still receives
            // null.
            int len = bytes == null ? 0 : bytes.length;
            beforeWrite(len);
            this.out.write(bytes);
            afterWrite(len);
        } catch (IOException e) {
            handleIoException(e);
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        try {
            beforeWrite(len);
            this.out.write(bytes, off, len);
            afterWrite(len);
        } catch (IOException e) {
            handleIoException(e);
        }
    }
}
