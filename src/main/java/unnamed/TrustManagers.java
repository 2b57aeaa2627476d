/*
 * Supplies two shared X509TrustManager instances that first delegate server chain checks to the
 * platform default trust manager. The strict instance then also checks each certificate's validity
 * dates, while the lenient instance relies on the platform result alone. createTrustManager builds
 * a trust manager from a given KeyStore, and each instance also uses it to obtain its platform
 * delegate.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustManagers {

  private static final class CertificateValidityTrustManager implements X509TrustManager {
    private final boolean validateCertificates;
    private final X509TrustManager platformTrustManager;

    CertificateValidityTrustManager(boolean validateCertificates) {
      this.validateCertificates = validateCertificates;
      this.platformTrustManager = defaultTrustManager();
    }

    private static X509TrustManager defaultTrustManager() {
      try {
        // A null KeyStore makes TrustManagerFactory use the system default trust store.
        return createTrustManager(null);
      } catch (KeyStoreException | NoSuchAlgorithmException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) {
      // NO-OP
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateExpiredException, CertificateNotYetValidException {
      try {
        // Date errors pass through unchanged as checked exceptions; any other rejection is
        // rethrown as an unchecked IllegalStateException.
        platformTrustManager.checkServerTrusted(certificates, authType);
      } catch (CertificateExpiredException | CertificateNotYetValidException e) {
        throw e;
      } catch (CertificateException e) {
        throw new IllegalStateException("Server certificate chain is not trusted", e);
      }
      if (validateCertificates) {
        for (X509Certificate certificate : certificates) {
          // checkValidity throws if the current time lies outside the certificate's validity
          // period.
          certificate.checkValidity();
        }
      }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      X509Certificate[] issuers = platformTrustManager.getAcceptedIssuers();
      // Never returns null, falling back to a shared empty array.
      return issuers != null ? issuers : EMPTY_CERTIFICATES;
    }
  }

  private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

  /**
   * Both instances are built during class initialisation, so a failure to create the platform
   * delegate surfaces when the class first loads.
   */
  private static final X509TrustManager lenientTrustManager = new CertificateValidityTrustManager(false);

  public static X509TrustManager getLenientTrustManager() {
    return lenientTrustManager;
  }

  private static final X509TrustManager strictTrustManager = new CertificateValidityTrustManager(true);

  public static X509TrustManager getStrictTrustManager() {
    return strictTrustManager;
  }

  public static X509TrustManager createTrustManager(KeyStore keystore) throws KeyStoreException, NoSuchAlgorithmException {
    TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    instance.init(keystore);
    // Returns the first manager from the factory, cast to X509TrustManager.
    return (X509TrustManager) instance.getTrustManagers()[0];
  }
}
