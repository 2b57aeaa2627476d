/*
 * Turns a string into a cache file name by hashing its bytes with MD5 and writing the digest in
 * base 36. The digest bytes are read as a signed two's-complement BigInteger, so abs() turns a
 * negative value positive before conversion.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class Md5Hasher implements FileNameGenerator {
    private static final String hash = "MD5";
    private static final int RADIX = 36;

    @Nullable
    private byte[] toDigest(@NonNull byte[] input) {
        byte[] digest;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(hash);
            messageDigest.update(input);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logThrowable(e);
            digest = null;
        }
        return digest;
    }

    /**
     * Hash a string using MD5 hashing algorithm
     *
     * @param input the input string
     * @return hashed string in base 36
     */
    @NonNull
    @Override
    public String generate(@NonNull String input) {
        // getBytes() uses the platform default charset, so the name for non-ASCII input depends on
        // that charset.
        byte[] hashBytes = toDigest(input.getBytes());
        return new BigInteger(hashBytes).abs().toString(RADIX);
    }
}
