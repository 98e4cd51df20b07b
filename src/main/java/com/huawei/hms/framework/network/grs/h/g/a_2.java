/*
 * Supplies the TLS pieces for HTTPS connections: one shared hostname verifier, and an SSL socket
 * factory whose trust manager reads a keystore bundled as an app asset. The asset path is the
 * string from GrsApp's getBrand("/") followed by "grs_sp.bks". Any failure while opening or
 * loading the keystore is rethrown as an AssertionError, so a caller gets either a factory or an
 * unchecked error.
 */
package com.huawei.hms.framework.network.grs.h.g;

import hostname.HostVerifier;

import ssl.KeyStoreSslSocketFactory;
import ssl.KeyStoreTrustManager;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class a_2 {
    /**
     * Created once when the class loads; a() hands every caller this same instance.
     */
    private static final HostnameVerifier a = new HostVerifier();

    public static HostnameVerifier a() {
        return a;
    }

    public static SSLSocketFactory a(Context context) {
        try {
            AssetManager assets = context.getAssets();
            StringBuilder sb = new StringBuilder();
            sb.append(GrsApp.getInstance().getBrand("/"));
            sb.append("grs_sp.bks");
            // The stream is passed straight to KeyStoreTrustManager, which is left to read it.
            InputStream stream = assets.open(sb.toString());
            return new KeyStoreSslSocketFactory(new KeyStoreTrustManager(stream));
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            // AssertionError is an Error, so ordinary catch (Exception) blocks in callers will not
            // catch it.
            throw new AssertionError(e);
        }
    }
}
