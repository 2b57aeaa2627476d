package unnamed;

/**
 * Reads big-endian numbers out of a byte array at a given offset.
 */
public class ByteUtils {
    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
