/*
 * Channel that sets its buffer size to 9 on construction and exposes the inherited output stream.
 */
package unnamed;

import java.io.OutputStream;

public class StreamBufferWriter extends AbstractChannel {

    public static final int BUFFER_SIZE = 9;

    public StreamBufferWriter() {
        setBufferSize(BUFFER_SIZE);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }



}
