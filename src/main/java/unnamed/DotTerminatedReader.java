/*
 * Wraps a reader and passes its characters through until a line holding just a dot followed by CR
 * LF; that line is consumed and reported as end of stream. A leading doubled dot is returned as
 * one dot. read() holds the whole state machine, and readLine and both array reads are built on
 * it. atLineStart marks the first character after CR LF, afterCr a pending CR, and terminated
 * latches the end. close drains the rest of the section without closing the wrapped reader.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads text until a line holding a single dot is reached. A doubled dot at
 * the start of a line is read as one dot.
 */
public final class DotTerminatedReader extends BufferedReader {

    private static final char LF = '\n';
    private static final char CR = '\r';
    private static final int DOT = '.';

    /**
     * Starts true so that a dot as the very first character is checked as a terminator too.
     */
    private boolean atLineStart = true;
    private boolean terminated = false;
    private boolean afterCr;

    public DotTerminatedReader(Reader reader) {
        super(reader);
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (!terminated) {
                //noinspection StatementWithEmptyBody
                while (read() != -1)
                    ;
            }
            // Once set, every later read returns -1.
            terminated = true;
            atLineStart = false;
        }
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            if (terminated) {
                return -1;
            }

            int r = super.read();
            if (r == -1) {
                terminated = true;
                return -1;
            }

            // checking for dot
            if (atLineStart) {
                atLineStart = false;
                if (r == DOT) {
                    // Allows up to two lookahead characters to be pushed back with reset when the
                    // dot turns out not to be a terminator.
                    mark(2);
                    int c = super.read();

                    // A lone dot at end of input is returned, and the stream ends after it.
                    if (c == -1) {
                        terminated = true;
                        return DOT;
                    }

                    if (c == DOT) {
                        return c;
                    }

                    // Example: for ".\r\nrest", the dot, CR and LF are consumed and -1 is
                    // returned, leaving "rest" unread.
                    if (c == CR) {
                        c = super.read();
                        if (c == -1) {
                            // Steps back to just after the dot, so the CR comes from the next
                            // read.
                            reset();
                            return DOT;
                        }

                        if (c == LF) {
                            atLineStart = true;
                            terminated = true;
                            return -1;
                        }
                    }
                    // Any other follower, as in ".x", is pushed back and the dot is returned as
                    // plain text.
                    reset();
                    return DOT;
                }
            }

            // An LF starts a new line only right after a CR; a bare LF leaves dot checking off.
            if (afterCr) {
                afterCr = false;
                if (r == LF) {
                    atLineStart = true;
                }
            }

            if (r == CR) {
                afterCr = true;
            }
            return r;
        }
    }

    @Override
    public String readLine() throws IOException {
        int r;
        StringBuilder sb = new StringBuilder();
        synchronized (lock) {
            while ((r = read()) != -1) {
                // An LF with atLineStart means CR LF just ended the line, and the substring drops
                // the CR. Example: "abc\r\n" yields "abc", and an empty "\r\n" line yields "".
                if (r == LF && atLineStart) {
                    return sb.substring(0, sb.length() - 1);
                }
                // Only CR not LFs will be included.
                sb.append((char) r);
            }
        }
        String line = sb.toString();
        // Text left at the end without CR LF is returned as is, CR included; empty means end, so
        // null.
        return line.length() == 0 ? null : line;
    }

    @Override
    public int read(char[] chars) throws IOException {
        return read(chars, 0, chars.length);
    }

    @Override
    public int read(char[] chars, int start, int length) throws IOException {
        // A zero or negative length returns 0 without consuming anything.
        if (length < 1) {
            return 0;
        }
        int p;
        int r;
        synchronized (lock) {
            r = read();
            if (r == -1) {
                return -1;
            }

            p = start;
            for (; ; ) {
                chars[p++] = (char) r;
                if (--length <= 0) {
                    break;
                }
                r = read();
                if (r == -1) {
                    break;
                }
            }
            return p - start;
        }
    }
}
