package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A limited length InputStream. It is possible to ask the source to be closed,
 * or not. If the limit is negative, the stream is not limited and the value of
 * total will be ignored.
 */
public class LimitedInputStream extends InputStream {
    // Marked position
    private long          markPosition    = -1;
    // Current position
    private long          position        = 0;

    /**
     * Defaults to true, so close() also closes the wrapped stream unless setCloseSource(false) is
     * called first.
     */
    private boolean       closeSource     = true;
    // maximum number of bytes to read
    private final long    limit;
    private final InputStream input;

    /**
     * Constructs a LimitedInputStream.
     *
     * @param input
     *            base input stream
     */
    public LimitedInputStream(InputStream input) {
        this(input, -1);
    }

    /**
     * Constructs a LimitedInputStream.
     *
     * @param input
     *            base input stream
     * @param limit
     *            the max length of the stream, or negative if unlimited
     */
    public LimitedInputStream(InputStream input, long limit) {
        // A negative limit turns off every limit check, since each check first tests limit >= 0.
        this.limit = limit;
        this.input = input;
    }

    /**
     * Gets the closeSource property.
     *
     * @return Returns the closeSource.
     */
    public boolean getCloseSource() {
        return closeSource;
    }

    /**
     * Ask input stream how many bytes can be read without blocking (or 0 if the
     * limit has been reached).
     */
    @Override
    public int available() throws IOException {
        // Once the limit is reached, report 0 even if the source still has bytes buffered.
        if (limit >= 0 && position >= limit) {
            return 0;
        }
        return input.available();
    }

    /**
     * Sets the closeSource property.
     *
     * @param closeSource
     *            The closeSource to set.
     */
    public void setCloseSource(boolean closeSource) {
        this.closeSource = closeSource;
    }

    @Override
    public void close() throws IOException {
        if (closeSource) {
            input.close();
        }
    }

    /**
     * Marks the stream at the current position. This implementation asks the
     * input stream to mark itself. The position of the mark is also saved in
     * order to correctly restore the position after reset has been called.
     *
     * @see InputStream#mark(int)
     */
    @Override
    public synchronized void mark(int readlimit) {
        input.mark(readlimit);
        // Saved so that reset() can restore the byte count along with the source's position.
        markPosition = position;
    }

    /**
     * @see InputStream#markSupported()
     */
    @Override
    public boolean markSupported() {
        return input.markSupported();
    }

    /**
     * @see InputStream#read()
     */
    @Override
    public int read() throws IOException {
        // At or past the limit, report end of stream without reading from the source.
        if (limit >= 0 && position >= limit) {
            return -1;
        }
        int result = input.read();
        position++;
        return result;
    }

    /**
     * Repositions the stream at the last mark position.
     *
     * @see InputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException {
        input.reset();
        // Bytes read again after a reset count once. For example, with limit 10, mark at 4 and
        // position 8, reset leaves 6 bytes to read.
        position = markPosition;
    }

    /**
     * @see InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException {
        if (limit >= 0) {
            // Never skip past the limit. For example, with limit 100 and position 90, skip(50)
            // asks the source for only 10.
            n = Math.min(n, limit - position);
        }
        long nb = input.skip(n);
        position += nb;
        return nb;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return input.toString();
    }

    /**
     * Reads into an array of bytes.
     *
     * @param buffer
     *            the buffer to read bytes into.
     * @return the number of bytes read or -1 when EOF was reached.
     * @throws IOException
     *             if any I/O error occurs
     */
    @Override
    public int read(byte buffer[]) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Reads into an array of bytes at the specified offset.
     *
     * @param buffer
     *            the buffer to read bytes into.
     * @param offset
     *            the offset to start at in the buffer.
     * @param length
     *            the number of bytes to read.
     * @return the number of bytes read or -1 when EOF was reached.
     * @throws IOException
     *             if any I/O error occurs
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (limit >= 0 && position >= limit) {
            return -1;
        }
        if (limit >= 0) {
            // The cast cannot overflow because the result is at most length. For example, with
            // limit 10, position 7 and length 8, only 3 bytes are requested.
            length = (int) Math.min(length, limit - position);
        }
        int result = input.read(buffer, offset, length);
        if (result == -1) {
            // End of stream leaves position unchanged.
            return -1; /* EOF */
        }
        position += result;
        return result;
    }
}
