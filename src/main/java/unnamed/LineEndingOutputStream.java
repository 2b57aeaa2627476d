/*
 * Passes bytes on to the wrapped stream, turning each CR LF pair into
 * LineEndingConfig.LINE_SEPARATOR and leaving a lone CR or a lone LF as it is. When
 * LineEndingConfig.PASS_THROUGH is set, every write and close goes straight to the wrapped stream.
 * A CR is held back in a flag until the next byte shows whether it starts a pair, so that flag
 * carries over between write calls and is written out on close.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class LineEndingOutputStream extends FilterOutputStream {
    /**
     * True while a CR has been received but not yet written.
     */
    private boolean pendingCarriageReturn = false;

    public LineEndingOutputStream(OutputStream out) {
        super(out);
    }

    // A CR is held back; CR followed by LF becomes the configured line separator.
    private void writeConverted(int b) throws IOException {
        switch (b) {
            case '\r':
                // For two CRs in a row, the first cannot start a pair, so it is written as a plain
                // CR and the second is held.
                if (pendingCarriageReturn) {
                    out.write('\r');
                }
                pendingCarriageReturn = true;
                break;
            case '\n':
                if (pendingCarriageReturn) {
                    out.write(LineEndingConfig.LINE_SEPARATOR);
                    pendingCarriageReturn = false;
                } else {
                    pendingCarriageReturn = false;
                    out.write('\n');
                }
                break;
            default:
                if (pendingCarriageReturn) {
                    out.write('\r');
                    pendingCarriageReturn = false;
                }
                out.write(b);
        }
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (LineEndingConfig.PASS_THROUGH) {
            out.write(b);
            return;
        }

        writeConverted(b);
    }

    @Override
    public synchronized void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        if (LineEndingConfig.PASS_THROUGH) {
            out.write(b, off, len);
            return;
        }

        // Each byte is converted one at a time, so a CR at the end of one call can pair with an LF
        // at the start of the next; 'a','\r','\n' gives 'a' then the separator.
        while (len-- > 0) {
            writeConverted(b[off++]);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (LineEndingConfig.PASS_THROUGH) {
            super.close();
            return;
        }

        // A CR still held at the end is written so it is not lost.
        if (pendingCarriageReturn) {
            out.write('\r');
        }

        super.close();
    }
}
