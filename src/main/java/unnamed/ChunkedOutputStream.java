/*
 * Passes every bulk write to the wrapped stream in pieces of at most chunkSize bytes. For example,
 * 10000 bytes at the default 4096 go out as 4096, 4096 and 1808.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream extends FilterOutputStream {

    private static final int DEFAULT_CHUNK_SIZE = 4096;
    private final int chunkSize;

    public ChunkedOutputStream(OutputStream out, int chunkSize) {
        super(out);
        // A zero or negative size would make the loop never advance, so it is rejected up front.
        if (chunkSize <= 0) {
            throw new IllegalArgumentException();
        }
        this.chunkSize = chunkSize;
    }

    public ChunkedOutputStream(OutputStream out) {
        this(out, DEFAULT_CHUNK_SIZE);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {

        // A length of 0 writes nothing.
        while (length > 0) {
            int chunk = Math.min(length, chunkSize);
            out.write(buffer, offset, chunk);
            length -= chunk;
            offset += chunk;
        }

    }

}
