package app.net2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS peer only under the host the client was built for (kind 1, the WebRTC signalling
 * client of HttpSender, whose host is taken from its https address).
 */
public final class HostMatchVerifier implements HostnameVerifier {
    public final String host;
    public final int kind;

    public HostMatchVerifier(String host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return host != null && host.equalsIgnoreCase(hostname);
    }
}
