package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes read and skipped. Access is synchronized so the count can be read from another
 * thread.
 */
public class CountingInputStream extends ErrorSafeInputStream {

    private long byteCount;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    protected synchronized void onBytesRead(int bytes) {
        // -1 marks the end of the stream
        if (bytes != -1) {
            byteCount += bytes;
        }
    }

    /**
     * Returns the current byte count.
     *
     * @return current byte count.
     */
    public synchronized long getByteCount() {
        return byteCount;
    }

    /**
     * Returns and resets the current byte count.
     *
     * @return current byte count.
     */
    public synchronized long resetByteCount() {
        long tmp = byteCount;

        byteCount = 0;
        return tmp;
    }

    /**
     * Returns the current byte count and resets this to 0. If the current byte count is larger than {@link Integer#MAX_VALUE}, an {@link ArithmeticException} is thrown after the count has been reset.
     *
     * @return current byte count
     */
    public int getAndResetCount() {
        // The count is reset before the range check, so a count too large for int is lost even
        // when this throws.
        long tmp = resetByteCount();

        if (tmp > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + tmp + " is too large to be converted to an int");
        }

        return (int) tmp;
    }

    /**
     * Returns the current byte count.
     * If the current byte count is larger than {@link Integer#MAX_VALUE}, an {@link ArithmeticException} is thrown.
     *
     * @return current byte count
     */
    public int getCount() {
        long tmp = getByteCount();

        // Throws without resetting; use getByteCount for counts above Integer.MAX_VALUE.
        if (tmp > Integer.MAX_VALUE) {
            throw new ArithmeticException("The byte count " + tmp + " is too large to be converted to an int");
        }

        return (int) tmp;
    }

    /**
     * Skipped bytes count as consumed. The count grows by the amount actually skipped, which may
     * be less than n.
     */
    @Override
    public synchronized long skip(long n) throws IOException {
        long skipped = super.skip(n);
        byteCount += skipped;
        return skipped;
    }
}
