/*
 * Handles the signaling server's reply to a sent local SDP. A reply with an "sdp" field either
 * completes a pending GameCallbacks or is applied to the PeerSession as its remote description. A
 * reply without that field, or a failed request, is reported to the session's watchdog for retry.
 * PeerSession.sendDescription creates it with the observer, request and description type that the
 * remote SDP must be applied with.
 */
package app.call;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

import app.deviceinfo.CrashReporter;

import render2.RenderBase;
import render2.RenderState;

import R.GameCallbacks;

public final class AnswerResponseHandler implements SignalCallback {
    public final PeerSession session;
    public final LocalSdpObserver observer;
    public final SessionDescription.Type type;
    public final RenderBase request;

    public AnswerResponseHandler(LocalSdpObserver localSdpObserver,
                                 PeerSession peerSession,
                                 RenderBase renderBase,
                                 SessionDescription.Type type) {
        this.session = peerSession;
        this.observer = localSdpObserver;
        this.type = type;
        this.request = renderBase;
    }

    @Override
    public final void onFailed() {
        session.watchdog.onRetryFailed();
    }

    @Override
    public final void onResponse(JSONObject jSONObject) {
        try {
            // A suppressed session drops the reply without touching negotiating or the watchdog.
            if (session.isSuppressed()) {
                return;
            }
            if (!jSONObject.isNull("sdp")) {
                GameCallbacks pendingCallback = session.callback;
                String sessionId = null;
                // A pending callback takes the SDP itself and is cleared, so later replies go to
                // onRemoteSdp. The session id is read only for RenderState requests; otherwise
                // null is passed.
                if (pendingCallback != null) {
                    pendingCallback.setResponse(jSONObject.getString("sdp"));
                    session.callback = null;
                } else {
                    session.onRemoteSdp(observer, jSONObject.getString("sdp"), type, request instanceof RenderState ? jSONObject.getString("sessionid") : sessionId);
                }
            } else {
                session.watchdog.onRetryFailed();
            }
            // Reached after either branch, including a reply with no sdp.
            session.negotiating = false;
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
