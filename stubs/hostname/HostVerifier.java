package hostname;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Stand-in for the strict host-name verifier of Huawei's secure network SDK (not served by Maven
 * Central), which HMS GRS (com.huawei.hms.framework.network.grs.h.g.a_2) uses. It defers to the
 * platform's default verifier.
 */
public final class HostVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
