package unnamed;

import java.io.IOException;
import java.io.Writer;

public final class DotStuffingWriter extends Writer {

    /**
     * Constant value to indicate that writer is in state immediately after the <EOL> sequence, so dot stuffing might
     * occur if <code>.</code> follows.
     */
    private static final int STATE_AFTER_LF = 2;
    /**
     * Constant value to indicate that immediately previous character is carriage return (used for EOL detection because
     * of not consuming method <code>write(int)</code>).
     */
    private static final int STATE_AFTER_CR = 1;
    /**
     * Constant value to indicate that writer is in other state (i.e. not after EOL).
     */
    private static final int STATE_OTHER = 0;
    /**
     * Internal target writer. It is reset to <code>null</code> after close.
     */
    private Writer target;
    /**
     * Internal state of writer (see {@link #STATE_AFTER_LF} and {@link #STATE_OTHER} constants)
     */
    private int lineState;

    /**
     * Creates new writer.
     *
     * @param writer target writer that should account for further operations
     */
    public DotStuffingWriter(final Writer writer) {
        // The target writer is used as the lock, so every synchronized block here locks the
        // target.
        super(writer);
        this.target = writer;
        // The writer starts in STATE_OTHER, so a dot as the very first character is not doubled.
        this.lineState = STATE_OTHER;
    }

    //
    // Following methods delegates basic operations to the target writer
    //

    /**
     * Closes underlying writer and marks with <code>null</code> to avoid additional operations.
     * Special treatment is made when no blank line is present at the end of stream. Method automatically emits sequence
     * <code>(CR) LF "." (CR) LF</code> to close stream.
     *
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (target == null) {
                return;
            }
            // Close finishes a pending CR with LF, or adds CRLF if the last line was left open,
            // and then writes the ".\r\n" line. For example, after "abc" it emits "\r\n.\r\n".
            if (lineState == STATE_AFTER_CR) {
                target.write('\n');
            } else if (lineState != STATE_AFTER_LF) {
                target.write("\r\n");
            }
            target.write(".\r\n");
            target.flush();
            // After this, close is a no-op, but write and flush would throw NullPointerException
            // on the null target.
            target = null;
        }
    }

    /**
     * Flushes writer.
     *
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void flush() throws IOException {
        synchronized (lock) {
            target.flush();
        }
    }

    /**
     * Writes single character to the target writer.
     * This method handles and updates internal state to handle dot stuffing correctly.
     *
     * @param ch character to write
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void write(final int ch) throws IOException {
        synchronized (lock) {
            if (ch == '\n') {
                // A bare LF is written as CRLF, while CR followed by LF passes through unchanged.
                if (lineState != STATE_AFTER_CR) {
                    target.write('\r');
                }
                target.write('\n');
                lineState = STATE_AFTER_LF;
                return;
            }
            if (ch == '\r') {
                // A CR not followed by LF is written as it is. The next character then resets the
                // state, so a dot after it is not doubled.
                lineState = STATE_AFTER_CR;
                target.write('\r');
            } else {
                // A dot at the start of a line is doubled. For example, "a\n.b" becomes
                // "a\r\n..b".
                if (ch == '.' && lineState == STATE_AFTER_LF) {
                    target.write('.');
                }
                lineState = STATE_OTHER;
                target.write(ch);
            }
        }
    }

    /**
     * Writes given buffer to the target stream, starting at given <code>offset</code> and for <code>len</code>
     * characters.
     * This method handles and updates internal state to handle dot stuffing correctly.
     *
     * @param buf buffer to write
     * @param off offset to write
     * @param len number of characters to write
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void write(final char[] buf, final int off, final int len) throws IOException {
        synchronized (lock) {
            // Each character goes through write(int), so line state carries across calls. A CR at
            // the end of one call pairs with an LF at the start of the next.
            for (int count = len, offset = off; count-- > 0; ) {
                write(buf[offset++]);
            }
        }
    }

    /**
     * Writers whole buffer to the target writer.
     *
     * @param buf character buffer to write
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void write(final char[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    /**
     * Writes whole string to the target stream.
     *
     * @param str string to write
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void write(final String str) throws IOException {
        write(str.toCharArray());
    }

    /**
     * Writes <code>len</code> characters from the string, starting at offset <code>off</code>.
     *
     * @param str string to write
     * @param off offset to write
     * @param len number of characters to write
     * @throws IOException if some I/O error occurs
     */
    @Override
    public void write(final String str, final int off, final int len) throws IOException {
        write(str.toCharArray(), off, len);
    }
}
