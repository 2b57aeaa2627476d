/*
 * Fixes the parent writer's buffer size at 7 on construction and exposes the parent's inputStream.
 */
package unnamed;

import java.io.InputStream;

public final class BufferedStreamHolder extends StreamBufferWriter {

    public static final int BUFFER_SIZE2 = 7;

    public BufferedStreamHolder() {
        setBufferSize(BUFFER_SIZE2);
    }

    public InputStream getStream() {
        return inputStream;
    }

}
