/*
 * Channel whose default value, set in the constructor, is HEARTBEAT_INTERVAL, which
 * TIMEOUT_DEFAULT also aliases.
 */
package unnamed;

import java.io.InputStream;

public final class StreamBuffer extends AbstractChannel {
    public static final int TIMEOUT_SHORT = 11;
    public static final int TIMEOUT_MEDIUM = 15;
    public static final int TIMEOUT_LONG = 17;
    public static final int HEARTBEAT_INTERVAL = 19;
    public static final int TIMEOUT_DEFAULT = HEARTBEAT_INTERVAL;

    public StreamBuffer() {
        setDefaultValue(HEARTBEAT_INTERVAL);
    }

    public InputStream getInputStream() {
        // Returns the input stream inherited from AbstractChannel.
        return this.inputStream;
    }
}
