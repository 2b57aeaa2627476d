/*
 * Rewrites line endings byte by byte with a three-state machine. A '\n' that follows '\r' passes
 * unchanged, while a bare '\n' is returned as '\r' and the '\n' is held back for the next read.
 * The bulk read methods are built on single-byte read, so one state governs both.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A FilterInputStream that turns every bare "\n" into a "\r\n" pair, leaving
 * existing "\r\n" pairs unchanged.
 */
public final class LineEndingInputStream extends FilterInputStream {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_CR = 1;
    private static final int STATE_PENDING_LF = 2;

    private int state = STATE_NORMAL;

    public LineEndingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        int available = in.available();
        // A held-back '\n' is one extra byte ready without touching the wrapped stream.
        if(state == STATE_PENDING_LF) available++;

        return available;
    }

    @Override
    public int read() throws IOException {
        // The held-back '\n' is returned without reading the wrapped stream.
        if(state == STATE_PENDING_LF) {
            state = STATE_NORMAL;
            return (int)'\n';
        }

        int instream = in.read();
        if(instream == '\n') {
            if (state == STATE_CR) {
                state = STATE_NORMAL;
                return instream;
            }
            // otherwise, this is a bare '\n';
            // emit '\r' first and set state to
            // return the '\n' next.
            state = STATE_PENDING_LF;
            return (int)'\r';
        }
        // Any byte other than '\r', including -1 at end of stream, returns the state to normal.
        state = instream == '\r' ? STATE_CR : STATE_NORMAL;
        return instream;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (byteCount < 1) return 0;

        int available = available();
        // The request is capped at available() so a bulk read does not wait for more bytes than
        // are ready, but at least one byte is attempted; e.g. byteCount 100 with 3 available reads
        // up to 3 bytes.
        if(byteCount > available) byteCount = available;
        if(byteCount < 1) byteCount = 1;

        int c = read();
        if(c != -1) {
            int i = byteOffset;
            do {
                buffer[i++] = (byte)c;
            } while(--byteCount > 0 && (c = read()) != -1);
            return i - byteOffset;
        }
        return -1;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
