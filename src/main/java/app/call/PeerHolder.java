/*
 * Pairs a PeerConnection with an integer media line index.
 */
package app.call;

import org.webrtc.PeerConnection;

public final class PeerHolder {

    public int mediaLineIndex;
    public PeerConnection peerConnection;

}
