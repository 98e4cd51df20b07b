package network;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.deviceinfo.CrashReporter;

/**
 * Puts the platform's own TLS socket factory back as the default of HTTPS connections, before a
 * screen talks to an outside service (Google sign-in, maps), in case another part of the app
 * installed a factory of its own.
 */
public final class SslHelper {

    private SslHelper() {
    }

    public static void ensureDefaultSslSocketFactory() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
