/*
 * Receives stream events from a PeerSession: added and removed streams, the first packet per media
 * type, and connection state changes. It also supplies the renderer.
 */
package app.call;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;

public interface StreamListener {
    CustomSurfaceViewRenderer getRenderer();

    void onAddStream(MediaStream mediaStream);

    void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);

    void onStreamRemoved();

    void setConnected(boolean z);
}
