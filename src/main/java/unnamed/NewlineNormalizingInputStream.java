/*
 * Rewrites line endings in a byte stream so that both CR and CR LF come out as a single LF. With
 * ensureLf, one LF is appended at the end unless the data already ended with a line break; an
 * empty source then yields just LF.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class NewlineNormalizingInputStream extends InputStream {
    private final InputStream source;
    private final boolean ensureLf;
    private boolean lastWasLf;
    private boolean lastWasCr;
    private boolean endOfStream;

    public NewlineNormalizingInputStream(InputStream source, boolean ensureLf) {
        this.lastWasLf = false;
        this.lastWasCr = false;
        this.endOfStream = false;
        this.source = source;
        this.ensureLf = ensureLf;
    }

    /**
     * A trailing CR has already been returned as LF, so nothing is added. Once the extra LF is
     * returned, lastWasLf makes later calls return -1.
     */
    private int eofNewline(boolean lastWasCr) {
        if (!lastWasCr && this.ensureLf && !this.lastWasLf) {
            this.lastWasLf = true;
            return 10;
        } else {
            return -1;
        }
    }

    private int readRaw() throws IOException {
        int c = this.source.read();
        this.endOfStream = c == -1;
        if (this.endOfStream) {
            return c;
        } else {
            this.lastWasLf = c == 10;
            this.lastWasCr = c == 13;
            return c;
        }
    }

    public void close() throws IOException {
        super.close();
        this.source.close();
    }

    public synchronized void mark(int readlimit) {
        throw new UnsupportedOperationException("Mark notsupported");
    }

    /**
     * Trace of "a\r\nb": 'a' passes through, '\r' becomes LF, the '\n' right after a CR is skipped
     * by reading again, then 'b' is returned.
     */
    public int read() throws IOException {
        boolean wasCr = this.lastWasCr;
        if (this.endOfStream) {
            return this.eofNewline(wasCr);
        } else {
            int c = this.readRaw();
            if (this.endOfStream) {
                return this.eofNewline(wasCr);
            } else if (this.lastWasCr) {
                return 10;
            } else {
                return wasCr && this.lastWasLf ? this.read() : c;
            }
        }
    }
}
