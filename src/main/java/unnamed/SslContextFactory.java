/*
 * Builds an initialised SSLContext from a protocol name and optional key and trust managers,
 * turning any security failure into an IOException that is thrown without being declared.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SslContextFactory {
    private SslContextFactory() {}

    /**
     * Each single manager is wrapped in a one-element array, and a null manager stays null, so
     * init falls back to the provider's default for that side.
     */
    public static SSLContext create(String protocol, KeyManager keyManager, TrustManager trustManager) {
        return createContext(protocol,
                (keyManager == null) ? null : new KeyManager[]{keyManager},
                (trustManager == null) ? null : new TrustManager[]{trustManager});
    }

    public static SSLContext createContext(String str, KeyManager[] keyManager, TrustManager[] trustManager) {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance(str);
        } catch (GeneralSecurityException e) {
            IOException iOException = new IOException("Could not initialize SSL context");
            iOException.initCause(e);
            // sneakyThrow never returns; the throw keyword here only tells the compiler the method
            // ends at this point.
            throw sneakyThrow(iOException);
        }
        try {
            // A null SecureRandom lets the provider choose its default source of randomness.
            sslContext.init(keyManager, trustManager, (SecureRandom) null);
            return sslContext;
        } catch(GeneralSecurityException e) {
            IOException iOException = new IOException("Could not initialize SSL context");
            iOException.initCause(e);
            throw sneakyThrow(iOException);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown as it is while
        // callers infer T as an unchecked type.
        throw (T) thrown;
    }
}
