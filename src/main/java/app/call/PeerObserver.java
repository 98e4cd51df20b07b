/*
 * Receives peer connection events for one PeerSession and forwards the relevant ones to its
 * StreamListener: added and removed streams, the first packet on each received track, and ICE
 * state changes. Other events are ignored. Each handler that acts logs its own exceptions, so none
 * propagates back to the caller.
 */
package app.call;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

import app.deviceinfo.CrashReporter;

import app.broadcast.VideoRendererRegistry;

import app.call2.CallSession;

public final class PeerObserver implements PeerConnection.Observer {
    public final PeerSession session;

    public PeerObserver(PeerSession peerSession) {
        this.session = peerSession;
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
        try {
            this.session.listener.onAddStream(mediaStream);
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    @Override
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
        try {
            // Each received track gets its own ReceiverObserver, which reports that track's first
            // packet.
            rtpReceiver.SetObserver(new ReceiverObserver(this));
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] iceCandidateArr) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        try {
            // Stored first so IceCheckTask and isConnected see the latest state.
            this.session.iceState = iceConnectionState;
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                this.session.listener.setConnected(true);
                return;
            }
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                // No recheck is scheduled for a CallSession listener that has ended, or when no
                // broadcast activity is available to post on. Example: DISCONNECTED followed by
                // CONNECTED within five seconds leaves the listener connected when IceCheckTask
                // runs.
                if (!(this.session.listener instanceof CallSession) || !((CallSession) this.session.listener).ended) {
                    // check again after five seconds whether the connection came back
                    if (VideoRendererRegistry.getInstance().getBroadcastActivity() != null) {
                        VideoRendererRegistry.getInstance().getBroadcastActivity().getHandler().postDelayed(new IceCheckTask(this), 5000L);
                    }
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean z) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
        try {
            this.session.listener.onStreamRemoved();
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    @Override
    public final void onRenegotiationNeeded() {
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }
}
