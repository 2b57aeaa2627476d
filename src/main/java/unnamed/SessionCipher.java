package unnamed;

/**
 * Session-key cipher for fields marked isCrypt: each byte is XORed with the key, repeated. The
 * same call encrypts and decrypts; a null or empty key leaves the data as it is.
 */
public class SessionCipher {
    public static byte[] apply(byte[] data, byte[] key) {
        if (key == null || key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Sum of the key's bytes, read unsigned, that the server sends beside a session key.
     */
    public static int checksum(byte[] key) {
        int sum = 0;
        for (byte b : key) {
            sum += b & 0xFF;
        }
        return sum;
    }
}
