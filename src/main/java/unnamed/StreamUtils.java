package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copying and closing helpers. */
public final class StreamUtils
{
    /**
     * The size of the buffer to use when the caller doesn't
     * supply one.
     */
    public static final int CLOSE_ERRORS_IGNORED_BUFFER_SIZE = 32768;

    /**
     * The expected total used for progress reports if
     * {@code InputStream available()} returns 0 or less.
     */
    public static final int DEFAULT_MAX_SIZE = 512000;

    /**
     * A listener's request to stop is only honoured while less than this
     * percentage of the expected total has been copied.
     */
    public static final int MIN_PERCENT = 75;

    private StreamUtils() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public helpers

    /**
     * Closes the given Closeable.
     *
     * @param closeable The Closeable to close, ignored null.
     */
    public static void closeQuietly(Closeable closeable)
    {
        // Any Exception from close is swallowed, runtime ones included. A null argument does
        // nothing.
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Write the content of inputStream to outputStream, and flush to make sure all is
     * sent, but do not close the streams.
     *
     * @param inputStream  source stream, whose content gets transfered as block
     * @param outputStream target stream, to which the content is written
     * @param listener     to be informed on progress, if non-null
     * @return true, if transfer was complete, false, if it was stoppped by the listener
     * @throws java.io.IOException
     */
    public static boolean copyStream(final InputStream inputStream, final OutputStream outputStream, ProgressListener listener) throws IOException
    {
        return copyStreamBuffered(inputStream, outputStream, listener, CLOSE_ERRORS_IGNORED_BUFFER_SIZE);
    }

    /**
     * Write the content of inputStream to outputStream, and flush to make sure all is
     * sent, but do not close the streams.
     *
     * @param inputStream  source stream, whose content gets transfered as block
     * @param outputStream target stream, to which the content is written
     * @param listener     to be informed on progress, if non-null
     * @param bufferSize   the expected bufferSize to use for reading, must be greater than zero
     * @return true, if transfer was complete, false, if it was stoppped by the listener
     * @throws java.io.IOException
     */
    public static boolean copyStreamBuffered(final InputStream inputStream, final OutputStream outputStream, ProgressListener listener, final int bufferSize) throws IOException
    {
        // available() is only an estimate. A value of 0 or less is replaced by DEFAULT_MAX_SIZE,
        // so the percentage in checkProgress never divides by zero.
        int available = inputStream.available();
        if (available <= 0)
        {
            available = DEFAULT_MAX_SIZE;
        }
        final byte[] buffer = new byte[bufferSize];
        int read;

        // The listener may stop the copy before any byte is read. Nothing is written or flushed in
        // that case.
        if (checkProgress(listener, 0, available))
        {
            return false;
        }
        int currentData = 0;
        while ((read = inputStream.read(buffer, 0, buffer.length)) != -1)
        {
            // Only the bytes actually read are written, because the last read usually fills the
            // buffer only in part.
            outputStream.write(buffer, 0, read);
            currentData += read;
            if (checkProgress(listener, currentData, available))
            {
                return false;
            }
        }
        // The flush happens only after a complete copy. A copy the listener stops returns without
        // flushing.
        outputStream.flush();
        return true;
    }

    /**
     * Read until an end-of-file (-1) is returned, then close the stream.
     * An IOException while reading ends the reading without being thrown.
     *
     * @param inputStream the stream, which gets read
     */
    public static void drainStream(InputStream inputStream)
    {
        final byte[] buffer = new byte[CLOSE_ERRORS_IGNORED_BUFFER_SIZE];
        try
        {
            // The data read here is discarded. An IOException simply ends the loop, and the stream
            // is still closed in finally.
            while (inputStream.read(buffer, 0, buffer.length) != -1)
            {
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            closeQuietly(inputStream);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private helpers

    private static boolean checkProgress(ProgressListener listener, int value, int max)
    {
        // A stop request counts only below MIN_PERCENT of the estimate. For example, with max
        // 512000, value 300000 is 58% and stops the copy, while value 400000 is 78% and the copy
        // goes on.
        return listener != null && !listener.shouldContinue(value, max) && (value * 100 / max) < MIN_PERCENT;
    }

    public interface ProgressListener
    {

        /**
         * Report the status.
         *
         * @param value the number of bytes copied so far
         * @param max   the expected number of bytes, only an estimate
         * @return whether to continue copying
         */
        public boolean shouldContinue(int value, int max);
    }
}
