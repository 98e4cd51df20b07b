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

/**
 * Sends signaling JSON either over the socket held by ReactionOverlay or as an HTTP POST through
 * one shared OkHttpClient.
 */
public final class HttpSender {
    /**
     * Rebuilt whenever the scheme switches between http and https. clientSecure records which kind
     * the current client is.
     */
    public static OkHttpClient client;
    public static boolean clientSecure;
    public static final Object clientLock = new Object();
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpClient buildClient(String str) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagerArr = trustManagerFactory.getTrustManagers();
            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, trustManagerArr, new SecureRandom());
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Assumes the first trust manager is an X509TrustManager; a ClassCastException falls
            // through to the catch.
            builder.sslSocketFactory(sSLContext.getSocketFactory(), (X509TrustManager) trustManagerArr[0]);
            // host part after "https://", without port or path
            String strSubstring = str.substring(8);
            if (strSubstring.indexOf(":") != -1) {
                strSubstring = strSubstring.substring(0, strSubstring.indexOf(":"));
            } else if (strSubstring.indexOf("/") != -1) {
                strSubstring = strSubstring.substring(0, strSubstring.indexOf("/"));
            }
            builder.hostnameVerifier(new HostMatchVerifier(strSubstring, 1));
            return builder.build();
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, false);
            return new OkHttpClient.Builder().build();
        }
    }

    /**
     * The socket path stores signalCallback under l2 until the reply arrives. Any exception there
     * fails the request at once and does not fall back to HTTP.
     */
    public final void send(Long l2, String str, JSONObject jSONObject, SignalCallback signalCallback) {
        final String strK = AppSession.instance.userProfile.getSettings().getSocketUrl();
        // with a socket address configured the request goes over the socket, otherwise over HTTP
        if (!AppUtils.isEmpty(strK)) {
            // The ReactionOverlay that carries the socket is created once and reused by all later
            // sends.
            if (ReactionOverlay.pendingInstance == null) {
                ReactionOverlay reactionOverlay = new ReactionOverlay(13);
                reactionOverlay.store = new HashMap();
                ReactionOverlay.pendingInstance = reactionOverlay;
            }
            final ReactionOverlay reactionOverlay2 = ReactionOverlay.pendingInstance;
            final ResultListener resultListener = new ResultListener(this, str, jSONObject, signalCallback, 3);
            reactionOverlay2.getClass();
            try {
                reactionOverlay2.rewriteUrlHost(str, strK);
                // A different socket address drops the live connection, so the next send connects
                // to the new address.
                if (reactionOverlay2.target != null && !((String) reactionOverlay2.target).equals(strK)) {
                    SignalingSocket signalingSocket = (SignalingSocket) reactionOverlay2.state;
                    if (signalingSocket != null && signalingSocket.connection.isOpen()) {
                        ((SignalingSocket) reactionOverlay2.state).close();
                    }
                }
                reactionOverlay2.target = strK;
                ReactionOverlay.appendQueryParams(str, jSONObject, l2);
                ((HashMap) reactionOverlay2.store).put(l2, signalCallback);
                SignalingSocket signalingSocket2 = (SignalingSocket) reactionOverlay2.state;
                // Without a live connection the payload goes to connectSocket. Otherwise it is
                // sent right away, compressed.
                if (signalingSocket2 == null || !signalingSocket2.connection.isOpen()) {
                    reactionOverlay2.connectSocket(new ResultListener(reactionOverlay2, jSONObject, resultListener, l2, 4));
                    return;
                }
                reactionOverlay2.sendCompressed(jSONObject);
                return;
            } catch (Exception e2) {
                resultListener.onFailed();
                CrashReporter.instance.logError(e2, true);
                return;
            }
        }
        post2(str, jSONObject, signalCallback);
    }

    /**
     * enqueue is asynchronous; TaskHandler handles the reply for signalCallback.
     */
    public final void post2(String str, JSONObject jSONObject, final SignalCallback signalCallback) {
        Request.Builder builderUrl;
        final boolean zStartsWith = str.startsWith("https://");
        // Dropping the client on a scheme change forces a rebuild, so https URLs get a
        // host-checking client. That check stays bound to the host of the URL that triggered the
        // build.
        OkHttpClient okHttpClient;
        synchronized (clientLock) {
            if (clientSecure != zStartsWith) {
                client = null;
            }
            if (client == null) {
                if (zStartsWith) {
                    client = buildClient(str);
                } else {
                    client = new OkHttpClient.Builder().build();
                }
                clientSecure = zStartsWith;
            }
            okHttpClient = client;
        }
        RequestBody requestBodyCreate = RequestBody.create(jSONObject.toString(), jsonType);
        builderUrl = new Request.Builder().url(str);
        builderUrl.post(requestBodyCreate);
        okHttpClient.newCall(builderUrl.build()).enqueue(new TaskHandler(this, 14, signalCallback, false));
    }
}
