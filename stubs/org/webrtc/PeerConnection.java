package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for org.webrtc.PeerConnection from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}
        default void onConnectionChange(PeerConnectionState newState) {}
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        default void onIceCandidateError(IceCandidateErrorEvent event) {}
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {}
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
        default void onRemoveTrack(RtpReceiver receiver) {}
        default void onTrack(RtpTransceiver transceiver) {}
    }

    public final Observer observer;
    public final List<RtpSender> senders = new ArrayList<>();
    public final List<RtpTransceiver> transceivers = new ArrayList<>();
    public SessionDescription localDescription;
    public SessionDescription remoteDescription;
    public IceConnectionState iceConnectionState = IceConnectionState.NEW;
    public SignalingState signalingState = SignalingState.STABLE;
    public boolean disposed;

    public PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public List<RtpSender> getSenders() {
        return senders;
    }

    public List<RtpTransceiver> getTransceivers() {
        return transceivers;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void close() {
        iceConnectionState = IceConnectionState.CLOSED;
        signalingState = SignalingState.CLOSED;
    }

    public void dispose() {
        close();
        disposed = true;
    }

    /** The app's WebRTC build disposes without throwing on a connection that is already gone. */
    public void disposeSecurely() {
        if (!disposed) {
            dispose();
        }
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure("no WebRTC engine here to create an offer");
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure("no WebRTC engine here to create an answer");
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, new RtpSender(null), new RtpReceiver(null), init.direction);
        transceivers.add(transceiver);
        return transceiver;
    }

    /** The app's WebRTC build: the sender of the first audio track added, or null. */
    public RtpSender getAudioSender() {
        for (RtpSender sender : senders) {
            if (sender.track() instanceof AudioTrack) {
                return sender;
            }
        }
        return null;
    }

    /** The app's WebRTC build: the receiver of the first audio transceiver, or null. */
    public RtpReceiver getAudioReceiver() {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                return transceiver.getReceiver();
            }
        }
        return null;
    }

    /** With no engine there are no statistics: the callback gets an empty report. */
    public void getStats(RtpSender sender, RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(System.nanoTime() / 1000, new java.util.HashMap<>()));
    }

    public void getStats(RtpReceiver receiver, RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(System.nanoTime() / 1000, new java.util.HashMap<>()));
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(System.nanoTime() / 1000, new java.util.HashMap<>()));
    }

    public Integer minBitrateBps;
    public Integer currentBitrateBps;
    public Integer maxBitrateBps;

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        minBitrateBps = min;
        currentBitrateBps = current;
        maxBitrateBps = max;
        return true;
    }
}
