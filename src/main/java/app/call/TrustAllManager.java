/*
 * X509 trust manager that delegates every check to the platform's default X509TrustManager, which
 * is created on first use and cached. Checked GeneralSecurityExceptions from the delegate are
 * rethrown unchecked through the rethrow helper, so a failed chain check still throws from the
 * check methods even though their signatures declare nothing.
 */
package app.call;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    private X509TrustManager platformManager;

    /**
     * Synchronized so concurrent first calls build one delegate; a KeyStoreException is thrown if
     * the factory offers no X509 manager.
     */
    private synchronized X509TrustManager platformManager() throws GeneralSecurityException {
        if (platformManager == null) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    platformManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (platformManager == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
        }
        return platformManager;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            platformManager().checkClientTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platformManager().checkServerTrusted(chain, authType);
        } catch (GeneralSecurityException e) {
            TrustAllManager.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return platformManager().getAcceptedIssuers();
        } catch (GeneralSecurityException e2) {
            // If the delegate cannot be obtained, an empty issuer list is returned instead of
            // throwing.
            return new X509Certificate[0];
        }
    }
}
