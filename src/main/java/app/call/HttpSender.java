/*
 * Sends signaling JSON to a server and delivers the result to a SignalCallback. send picks the
 * transport: with a socket URL in the user's settings, the message goes through the shared
 * ReactionOverlay's SignalingSocket, keyed by profile id; otherwise post2 posts it over HTTP with
 * OkHttp. One OkHttpClient is shared by all instances under clientLock and is rebuilt whenever the
 * request URL's scheme switches between https and plain http.
 */
package app.call;

import app.deviceinfo.AppUtils;

import app.deviceinfo.CrashReporter;

import app.net2.HostMatchVerifier;

import app.ui3.TaskHandler;

import app.ui4.AppSession;

import app.live.overlay.ReactionOverlay;

import R.ResultListener;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class HttpSender {
    /**
     * Shared client, replaced when clientSecure no longer matches the request scheme.
     */
    public static OkHttpClient client;
    public static boolean clientSecure;
    public static final Object clientLock = new Object();
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpClient buildClient(String url) {
        try {
            // Uses the platform's default trust managers; the first one is cast to
            // X509TrustManager for OkHttp.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagerArr = trustManagerFactory.getTrustManagers();
            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, trustManagerArr, new SecureRandom());
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sSLContext.getSocketFactory(), (X509TrustManager) trustManagerArr[0]);
            // host part after "https://", without port or path
            String host = url.substring(8);
            if (host.indexOf(":") != -1) {
                host = host.substring(0, host.indexOf(":"));
            } else if (host.indexOf("/") != -1) {
                host = host.substring(0, host.indexOf("/"));
            }
            // The verifier is given the host taken from the request URL.
            builder.hostnameVerifier(new HostMatchVerifier(host, 1));
            return builder.build();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return new OkHttpClient.Builder().build();
        }
    }

    /**
     * The socket path stores signalCallback under profileId until the reply arrives. Any exception there
     * fails the request at once and does not fall back to HTTP.
     */
    public final void send(Long profileId, String url, JSONObject jSONObject, SignalCallback signalCallback) {
        final String socketUrl = AppSession.instance.userProfile.getSettings().getSocketUrl();
        // with a socket address configured the request goes over the socket, otherwise over HTTP
        if (!AppUtils.isEmpty(socketUrl)) {
            // The overlay holding socket state is created once, lazily, and reused by later sends.
            if (ReactionOverlay.pendingInstance == null) {
                ReactionOverlay reactionOverlay = new ReactionOverlay(13);
                reactionOverlay.store = new HashMap();
                ReactionOverlay.pendingInstance = reactionOverlay;
            }
            final ReactionOverlay reactionOverlay2 = ReactionOverlay.pendingInstance;
            final ResultListener resultListener = new ResultListener(this, url, jSONObject, signalCallback, 3);
            reactionOverlay2.getClass();
            try {
                reactionOverlay2.rewriteUrlHost(url, socketUrl);
                // A change of socket URL closes the open socket, so the following step connects to
                // the new address.
                if (reactionOverlay2.target != null && !((String) reactionOverlay2.target).equals(socketUrl)) {
                    SignalingSocket signalingSocket = (SignalingSocket) reactionOverlay2.state;
                    if (signalingSocket != null && signalingSocket.connection.isOpen()) {
                        ((SignalingSocket) reactionOverlay2.state).close();
                    }
                }
                reactionOverlay2.target = socketUrl;
                ReactionOverlay.appendQueryParams(url, jSONObject, profileId);
                ((HashMap) reactionOverlay2.store).put(profileId, signalCallback);
                SignalingSocket signalingSocket2 = (SignalingSocket) reactionOverlay2.state;
                // Without an open socket, the connect listener receives the message to send once
                // connected; otherwise the message is sent compressed at once.
                if (signalingSocket2 == null || !signalingSocket2.connection.isOpen()) {
                    reactionOverlay2.connectSocket(new ResultListener(reactionOverlay2, jSONObject, resultListener, profileId, 4));
                    return;
                }
                reactionOverlay2.sendCompressed(jSONObject);
                return;
            } catch (Exception e) {
                resultListener.onFailed();
                CrashReporter.instance.logError(e, true);
                return;
            }
        }
        // HTTP path, taken when the settings hold no socket URL.
        post2(url, jSONObject, signalCallback);
    }

    public final void post2(String url, JSONObject jSONObject, final SignalCallback signalCallback) {
        Request.Builder builderUrl;
        final boolean isHttps = url.startsWith("https://");
        OkHttpClient okHttpClient;
        // The scheme check and client swap run under clientLock; the local copy lets the request
        // be built and enqueued outside the lock.
        synchronized (clientLock) {
            if (clientSecure != isHttps) {
                client = null;
            }
            if (client == null) {
                if (isHttps) {
                    client = buildClient(url);
                } else {
                    client = new OkHttpClient.Builder().build();
                }
                clientSecure = isHttps;
            }
            okHttpClient = client;
        }
        RequestBody requestBodyCreate = RequestBody.create(jSONObject.toString(), jsonType);
        builderUrl = new Request.Builder().url(url);
        builderUrl.post(requestBodyCreate);
        // The call is enqueued asynchronously, and TaskHandler receives its outcome for
        // signalCallback.
        okHttpClient.newCall(builderUrl.build()).enqueue(new TaskHandler(this, 14, signalCallback, false));
    }
}
