/*
 * Wraps a Reader so that at most limit characters are read, counting each char returned by read()
 * in position. After mark, reads also stop once markLimit characters have passed since the mark.
 * reset moves position back to the mark and resets the source, so characters read again count
 * again against both bounds. The array read is built on the single-char read, so both bounds hold
 * for it too.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public class LimitedReader extends Reader
{

    private static final int NO_POSITION = -1;
    private final Reader source;
    private final int limit;
    private int position = 0;
    private int markPosition = NO_POSITION;
    private int markLimit;

    public LimitedReader(final Reader source, final int limit)
    {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public void close() throws IOException
    {
        source.close();
    }

    @Override
    public void mark(final int readLimit) throws IOException
    {
        // The mark limit counts from the mark. For example, mark(30) at position 10 gives
        // markLimit 30, and reads stop at position 40.
        markLimit = readLimit;
        markPosition = position;
        source.mark(readLimit);
    }

    @Override
    public int read() throws IOException
    {
        if (position >= limit)
        {
            return -1;
        }
        if (markPosition >= 0 && position - markPosition >= markLimit)
        {
            return -1;
        }
        ++position;
        return source.read();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() throws IOException
    {
        position = markPosition;
        source.reset();
    }

    @Override
    public int read(final char[] cbuf, final int off, final int len) throws IOException
    {
        for (int i = 0; i < len; ++i)
        {
            final int c = read();
            if (c == -1)
            {
                // end of stream is -1 when nothing was read
                return i == 0 ? -1 : i;
            }
            cbuf[off + i] = (char) c;
        }
        // Reaching here means every requested char was read; a len of 0 returns 0.
        return len;
    }

}
