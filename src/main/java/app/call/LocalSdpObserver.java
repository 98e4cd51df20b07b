/*
 * Observes creation and setting of session descriptions for one PeerSession. After the offer is
 * created, it rewrites the SDP, stores it as the session's local and offer description, and sets
 * it on the peer connection with itself as observer. When a set succeeds while a local description
 * is pending, it sends that SDP through PeerSession.sendDescription. The same observer is later
 * passed to setRemoteDescription; because onRemoteSdp clears localDescription first, that set does
 * not send again.
 */
package app.call;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import app.deviceinfo.CrashReporter;

import render2.RenderBase;

public final class LocalSdpObserver implements SdpObserver {

    public final PeerSession session;
    public final RenderBase request;
    /**
     * Type that the remote SDP returned by the server is applied with.
     */
    public final SessionDescription.Type type;

    public LocalSdpObserver(PeerSession peerSession, RenderBase renderBase, SessionDescription.Type type) {
        this.session = peerSession;
        this.request = renderBase;
        this.type = type;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        try {
            PeerSession peerSession = this.session;
            // The SDP passes through SdpCodecRewriter with the session's H264 preference before it
            // is kept and applied.
            peerSession.localDescription = new SessionDescription(sessionDescription.type, SdpCodecRewriter.rewriteSdp(sessionDescription.description, true, peerSession.preferH264));
            this.session.offerDescription = this.session.localDescription;
            // A closed session keeps the rewritten description but does not apply it.
            if (this.session.isClosed()) {
                return;
            }
            PeerConnection peerConnection = this.session.peerConnection;
            peerConnection.setLocalDescription(this, this.session.localDescription);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final void onSetSuccess() {
        try {
            if (this.session.localDescription != null) {
                PeerSession.sendDescription(this, this.session, this.request, this.type);
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    /**
     * Creation failures are logged and reported to the watchdog, which retries as after a failed
     * answer; nothing is sent.
     */
    @Override
    public final void onCreateFailure(String error) {
        CrashReporter.instance.logError(new Exception("SDP creation failed: " + error), true);
        this.session.watchdog.onRetryFailed();
    }

    @Override
    public final void onSetFailure(String error) {
        try {
            SessionDescription sessionDescription = this.session.localDescription;
            if (sessionDescription != null) {
                sessionDescription.getClass();
            }
            SessionDescription sessionDescription2 = this.session.offerDescription;
            if (sessionDescription2 != null) {
                sessionDescription2.getClass();
            }
            SessionDescription sessionDescription3 = this.session.remoteDescription;
            if (sessionDescription3 != null) {
                sessionDescription3.getClass();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
