package com.mobile.eris.util;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factories that image and media downloads switch between, and query helpers.
 */
public final class NetworkUtils {

    /** HttpsURLConnection's own default, kept the first time it is replaced. */
    public static SSLSocketFactory defaultSslSocketFactory;

    /** The factory that media-host downloads use. */
    public static SSLSocketFactory sslSocketFactory;

    private NetworkUtils() {
    }

    /** Builds sslSocketFactory on a TLS context that checks certificates against the system's trust store. */
    public static synchronized void initTrustManager() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            sslSocketFactory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            sslSocketFactory = null;
        }
    }

    /** Puts HttpsURLConnection's own default factory back, when one was replaced. */
    public static synchronized void ensureDefaultSslSocketFactory() {
        if (defaultSslSocketFactory != null
                && !defaultSslSocketFactory.equals(HttpsURLConnection.getDefaultSSLSocketFactory())) {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslSocketFactory);
        }
    }

    /** The query part as it follows an address: "a=1" gives "?a=1", an empty one "". */
    public static String buildUrlQuery(String query) {
        if (query == null || query.isEmpty()) {
            return "";
        }
        return query.startsWith("?") ? query : "?" + query;
    }
}
