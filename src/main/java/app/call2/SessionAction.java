/*
 * Runs one deferred step on a call session, chosen by the action code fixed at construction. Code
 * 0 sets the surface crop ratio from the ended flag. Code 1 answers with the starter's stream name
 * or rebuilds the peer connection and sends a new offer. Every other code, including the 2 posted
 * by endCall, releases the session.
 */
package app.call2;

import app.call.PeerSession;
import app.call.StreamStarter;
import app.deviceinfo.CrashReporter;

import org.webrtc.SessionDescription;

// Posted task for a call session: 0 updates the view's crop ratio,
// 1 answers with the stored remote description or restarts the peer,
// anything else releases the session.
public final class SessionAction implements Runnable {
    public final int action;
    public final CallSession session;

    public SessionAction(CallSession owner, int op) {
        action = op;
        session = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                try {
                    // Crop ratio 1.0 when the session has ended, 0.0 otherwise.
                    if (session.ended) {
                        session.config.surfaceRenderer.setCropRatio(null, 1.0f);
                    } else {
                        session.config.surfaceRenderer.setCropRatio(null, 0.0f);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                CallSession s = session;
                try {
                    StreamStarter starter = s.sessionInfo;
                    // Without a starter there is no remote description, so a fresh connection and
                    // offer are made.
                    if (starter == null) {
                        s.peer.createPeerConnection();
                        session.peer.createOffer();
                        return;
                    }
                    // Waits at most 3000 ms on starter.extra for the stream name to be set. wait
                    // needs the monitor held, which is why the block is synchronized.
                    if (starter.streamName == null) {
                        synchronized (starter.extra) {
                            session.sessionInfo.extra.wait(3000L);
                        }
                    }

                    StreamStarter info = session.sessionInfo;
                    String stream = info.streamName;
                    // The stream name is passed as the remote ANSWER description.
                    if (stream != null) {
                        PeerSession peer = s.peer;
                        peer.onRemoteSdp(peer.localObserver, stream, SessionDescription.Type.ANSWER, null);
                        return;
                    }

                    // Still no description: the starter's peer is closed, its callback cleared,
                    // and the session peer rebuilt and re-offered. If the starter has no peer,
                    // nothing happens.
                    PeerSession peer = info.peer;
                    if (peer != null) {
                        peer.closePeer();
                        info.peer.callback = null;
                        session.peer.createPeerConnection();
                        session.peer.createOffer();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                try {
                    session.release();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
