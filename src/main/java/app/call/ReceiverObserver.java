/*
 * Per-track receiver observer that passes the first packet's media type to the session's
 * StreamListener, logging any error instead of letting it propagate.
 */
package app.call;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;

import app.deviceinfo.CrashReporter;

public final class ReceiverObserver implements RtpReceiver.Observer {
    public final PeerObserver owner;

    public ReceiverObserver(PeerObserver peerObserver) {
        this.owner = peerObserver;
    }

    @Override
    public final void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType) {
        try {
            this.owner.session.listener.onFirstPacketReceived(mediaType);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
