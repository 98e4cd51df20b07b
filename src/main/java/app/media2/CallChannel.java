package app.media2;

import org.json.JSONException;
import org.webrtc.IceCandidate;

/**
 * The signalling side of a one-to-one call, which the peer connection's observer hands its local
 * candidates to.
 */
public interface CallChannel {
    void sendIceCandidate(IceCandidate candidate) throws JSONException;
}
