package app.media2;

import app.call.RtcManager;

import org.webrtc.PeerConnectionFactory;

/**
 * The WebRTC factory of a one-to-one call. The factory is the process-wide one of RtcManager, so
 * calls and broadcasts share one initialized WebRTC.
 */
public final class CallEngine {
    public PeerConnectionFactory factory;

    public static PeerConnectionFactory createFactory() {
        return RtcManager.getInstance().factory;
    }
}
