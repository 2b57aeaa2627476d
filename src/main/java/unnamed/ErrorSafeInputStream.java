package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that passes every {@code IOException} of the underlying stream to
 * {@link #handleIoException(IOException)}, which rethrows it unless overridden.
 *
 * @see InputStream
 * @see FilterInputStream
 */
public abstract class ErrorSafeInputStream extends FilterInputStream {
    /**
     * Subclasses can watch reads through onBytesRequested and onBytesRead, and decide per failure
     * in handleIoException. With the default handler, failures propagate as in a plain filter
     * stream.
     */
    public ErrorSafeInputStream(InputStream in){
        super(in);
    }

    /**
     * Returns the number of bytes that can be read (or skipped over) from
     * this input stream without blocking by the next caller of a method for
     * this input stream.  The next caller might be the same thread or
     * another thread.  A single read or skip of this many bytes will not
     * block, but may read or skip fewer bytes.
     *
     * <p> Note that while some implementations of {@link InputStream} will
     * return the total number of bytes in the stream, many will not.  It is
     * never correct to use the return value of this method to allocate
     * a buffer intended to hold all data in this stream.
     *
     * <p> This method returns the value of {@code super.available()}.
     *
     * @return the number of bytes that can be read from this input stream
     * without blocking, or 0 if a handled exception occurred.
     * @throws IOException if an I/O error occurs.
     * 				It will invoke {@link #handleIoException(IOException)} to handle the exception.
     */
    @Override
    public int available() throws IOException {
        int result;
        try{
            result = super.available();
        }catch (IOException ex){
            handleIoException(ex);
            // Reached only when the handler does not rethrow, in which case 0 is reported.
            result = 0;
        }
        return result;
    }

    /**
     * This method will be invoked whenever an {@code IOException} is thrown from {@link #available()}
     * or other methods of this class.
     *
     * @param ex IOException thrown by the underlying stream.
     * @throws IOException If this method is implemented to rethrow the exception.
     */
    protected void handleIoException(IOException ex) throws IOException{
        // An override that returns normally makes every wrapper fall back: -1 from reads, 0 from
        // available and skip, and silent return from close and reset.
        throw ex;
    }

    /**
     * Closes this input stream and releases any system resources
     * associated with the stream.
     * <p>
     * This method calls the {@code in.close()} method of the
     * underlying input stream.
     *
     * @throws IOException if an I/O error occurs.
     * 				It will invoke {@link #handleIoException(IOException)} to handle the exception.
     * @see FilterInputStream#in
     */
    @Override
    public void close() throws IOException {
        try {
            // Closes the wrapped stream directly, so a handled failure still returns normally.
            in.close();
        } catch (IOException ex) {
            handleIoException(ex);
        }
    }

    /**
     * See the general contract of the <code>mark</code>
     * method of <code>InputStream</code>.
     * <p>
     * This method simply performs {@code in.mark(readlimit)}.
     *
     * @param readlimit the maximum limit of bytes that can be read before
     *                  the mark position becomes invalid.
     * @see FilterInputStream#in
     */
    @Override
    public synchronized void mark(int readlimit) {
        // mark and markSupported cannot throw IOException, so they bypass the handler and hooks.
        in.mark(readlimit);
    }

    /**
     * Tests if this input stream supports the <code>mark</code>
     * and <code>reset</code> methods. Whether or not <code>mark</code>
     * and <code>reset</code> are supported is an invariant property
     * of a particular input stream instance. This method simply performs
     * {@code in.markSupported()}.
     *
     * @return <code>true</code> if this stream instance supports the mark
     * and reset methods; <code>false</code> otherwise.
     * @see FilterInputStream#in
     * @see InputStream#mark(int)
     * @see InputStream#reset()
     */
    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    /**
     * Reads the next byte of data from this input stream. The value
     * byte is returned as an <code>int</code> in the range
     * <code>0</code> to <code>255</code>. If no byte is available
     * because the end of the stream has been reached, the value
     * <code>-1</code> is returned. This method blocks until input data
     * is available, the end of the stream is detected, or an exception
     * is thrown.
     * <p>
     * This method
     * return the result of {@code in.read()}.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     * stream is reached or a handled exception occurred.
     * @throws IOException if an I/O error occurs.
     *
     * @see FilterInputStream#in
     * @see ErrorSafeInputStream#read(byte[], int, int)
     * @see ErrorSafeInputStream#read(byte[])
     */
    @Override
    public int read() throws IOException {
        int result;
        try{
            // Hooks run inside the try block, but onBytesRequested cannot throw a checked
            // exception. Runtime exceptions from either hook are not caught here.
            onBytesRequested(1);
            result = in.read();
            // Reports a count of 1, never the byte value, and -1 at end of stream.
            onBytesRead(result == -1? -1: 1);
        } catch (IOException ex) {
            handleIoException(ex);
            // A handled failure returns -1, which callers cannot tell apart from end of stream.
            result =- 1;
        }
        return result;
    }

    /**
     * Repositions this stream to the position at the time the
     * <code>mark</code> method was last called on this input stream.
     * <p>
     * This method simply performs {@code in.reset()}.
     * <p>
     * Stream marks are intended to be used in
     * situations where you need to read ahead a little to see what's in
     * the stream. Often this is most easily done by invoking some
     * general parser. If the stream is of the type handled by the
     * parser, it just chugs along happily. If the stream is not of
     * that type, the parser should toss an exception when it fails,
     * which, if it happens within readlimit bytes, allows the outer
     * code to reset the stream and try another parser.
     *
     * @throws IOException if the stream has not been marked or if the
     *                     mark has been invalidated.  It will be handled by {@link #handleIoException(IOException)}.
     * @see FilterInputStream#in
     * @see InputStream#mark(int)
     */
    @Override
    public synchronized void reset() throws IOException {
        try{
            // If the handler swallows the failure, the stream stays at its current position.
            in.reset();
        }catch (IOException ex){
            handleIoException(ex);
        }
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from the
     * input stream.
     * <p>
     * The <code>skip</code> method may, for a variety of
     * reasons, end up skipping over some smaller number of bytes,
     * possibly <code>0</code>. The actual number of bytes skipped is returned.
     * <p>
     * This method simply performs {@code in.skip(n)}.
     *
     * @param n the number of bytes to be skipped.
     * @return the actual number of bytes skipped, or 0 if a handled exception occurred.
     * @throws IOException if an I/O error occurs.
     *         It will be handled by {@link #handleIoException(IOException)}.
     * @see FilterInputStream#in
     */
    @Override
    public long skip(long n) throws IOException {
        long result;
        try {
            // Skipped bytes are not passed to the read hooks.
            result = in.skip(n);
        } catch (IOException ex) {
            handleIoException(ex);
            result = 0;
        }
        return result;
    }

    /**
     * Reads some number of bytes from the input stream and stores them into
     * the buffer array <code>b</code>. The number of bytes actually read is
     * returned as an integer.  This method blocks until input data is
     * available, end of file is detected, or an exception is thrown.
     *
     * <p> If the length of <code>b</code> is zero, then no bytes are read and
     * <code>0</code> is returned; otherwise, there is an attempt to read at
     * least one byte. If no byte is available because the stream is at the
     * end of the file, the value <code>-1</code> is returned; otherwise, at
     * least one byte is read and stored into <code>b</code>.
     *
     * <p> The first byte read is stored into element <code>b[0]</code>, the
     * next one into <code>b[1]</code>, and so on. The number of bytes read is,
     * at most, equal to the length of <code>b</code>. Let <i>k</i> be the
     * number of bytes actually read; these bytes will be stored in elements
     * <code>b[0]</code> through <code>b[</code><i>k</i><code>-1]</code>,
     * leaving elements <code>b[</code><i>k</i><code>]</code> through
     * <code>b[b.length-1]</code> unaffected.
     *
     * <p> This method simply performs {@code in.read(b)}.
     *
     * @param b the buffer into which the data is read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached or a handled exception occurred.
     * @throws IOException if the first byte cannot be read for any reason
     *                     other than the end of the file, if the input stream has been closed, or
     *                     if some other I/O error occurs.
     *                     It will be handled by {@link ErrorSafeInputStream#handleIoException(IOException)}.
     * @see ErrorSafeInputStream#read()
     * @see ErrorSafeInputStream#read(byte[], int, int)
     * @see FilterInputStream#in
     */
    @Override
    public int read(byte[] b) throws IOException {
        int result;
        try {
            // A null buffer is reported as 0 requested bytes.
            onBytesRequested(b != null? b.length: 0);
            // Reads the wrapped stream directly instead of delegating to read(b, 0, len), so each
            // hook runs once per call.
            result = in.read(b);
            // An IOException from onBytesRead goes through the same handler. If handled, -1 is
            // returned although bytes were already stored in b.
            onBytesRead(result);
        } catch (IOException ex) {
            handleIoException(ex);
            result =- 1;
        }
        return result;
    }


    /**
     * Reads up to <code>len</code> bytes from the input stream into an array of bytes.
     * The number of bytes actually
     * read is returned as an integer.  The first byte read is
     * stored into element <code>b[off]</code>, the next one into
     * <code>b[off+1]</code>, and so on. The number of bytes read is, at
     * most, equal to <code>len</code>. Let <i>k</i> be the number of
     * bytes actually read; these bytes will be stored in elements
     * <code>b[off]</code> through <code>b[off+</code><i>k</i><code>-1]</code>,
     * leaving elements <code>b[off+</code><i>k</i><code>]</code> through
     * <code>b[off+len-1]</code> unaffected.
     * <p>
     * This method blocks until input data is available, end of file is
     * detected, or an exception is thrown. If <code>len</code>
     * is zero, then no bytes are read and <code>0</code> is returned;
     * otherwise, there is an attempt to read at least one byte.
     * If no byte is available because the stream is at end of file, the
     * value <code>-1</code> is returned; otherwise, at least one byte
     * is read and stored into <code>b</code>.
     * <p>
     * This method simply performs {@code in.read(b, off, len)}.
     *
     * @param b   the buffer into which the data is read.
     * @param off the start offset in the destination array
     *            <code>b</code>
     * @param len the maximum number of bytes read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached or a handled exception occurred.
     * @throws NullPointerException      If <code>b</code> is <code>null</code>.
     * @throws IndexOutOfBoundsException If <code>off</code> is negative,
     *                                   <code>len</code> is negative, or <code>len</code> is greater than
     *                                   <code>b.length - off</code>
     * @throws IOException               if the first byte cannot be read for any reason
     *                                   other than end of file, or if the input stream has been closed, or if
     *                                   some other I/O error occurs.
     *                                   It will invoke {@link ErrorSafeInputStream#handleIoException(IOException)}
     *                                   when an <code>IOException</code> is signaled.
     * @see FilterInputStream#in
     * @see ErrorSafeInputStream#read()
     * @see ErrorSafeInputStream#read(byte[])
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result;
        try {
            // The hook receives len before the wrapped stream checks off and len, so it may see a
            // negative value.
            onBytesRequested(len);
            result = in.read(b, off, len);
            // A zero len gives the hook 0, not -1.
            onBytesRead(result);
        } catch (IOException ex) {
            handleIoException(ex);
            result =- 1;
        }
        return result;
    }

    /**
     * Invoked by {@link #read()}, {@link #read(byte[])} and {@link #read(byte[], int, int)}
     * before reading from the source stream.
     * @param bytes the number of bytes requested by the {@code read} call.
     */
    protected void onBytesRequested(int bytes){}

    /**
     * Invoked by {@link #read()}, {@link #read(byte[])} and {@link #read(byte[], int, int)}
     * after reading from the source stream.
     * @param bytes The number of bytes read or -1 if the end of the stream was reached.
     * @throws IOException if any error with data has occurred.
     */
    protected void onBytesRead(int bytes) throws IOException {}
}
