package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for org.webrtc.PeerConnection from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 * Its offers and answers describe the kinds of media added and asked for, with no transport; once both
 * descriptions are set it reports ICE connected, as no media flows here to check a path for.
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

    // as in WebRTC, the observers hear of each step later, in order, on its signalling thread
    private static final java.util.concurrent.ExecutorService SIGNALING = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    /** An offer of the media this side sends, and of what the constraints ask to receive. */
    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        SIGNALING.execute(() -> observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                describe(sends("audio") || asks(constraints, "OfferToReceiveAudio"), sends("video") || asks(constraints, "OfferToReceiveVideo")))));
    }

    /** An answer to the remote offer's media kinds. */
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                observer.onCreateFailure("no remote offer to answer");
                return;
            }
            String offer = remoteDescription.description;
            observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(offer.contains("m=audio "), offer.contains("m=video "))));
        });
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            localDescription = sdp;
            observer.onSetSuccess();
            connectWhenNegotiated();
        });
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            remoteDescription = sdp;
            observer.onSetSuccess();
            connectWhenNegotiated();
        });
    }

    private boolean sends(String kind) {
        for (RtpSender sender : senders) {
            if (sender.track() != null && kind.equals(sender.track().kind())) {
                return true;
            }
        }
        return false;
    }

    private static boolean asks(MediaConstraints constraints, String key) {
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (key.equals(pair.getKey()) && "true".equals(pair.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** An m= line a kind (opus; VP8 and H264), sent when a track of that kind was added, with no transport (port 9). */
    private String describe(boolean audio, boolean video) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid++)
                    .append(sends("audio") ? "\r\na=sendrecv" : "\r\na=recvonly").append("\r\na=rtpmap:111 opus/48000/2\r\n");
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 102\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                    .append(sends("video") ? "\r\na=sendrecv" : "\r\na=recvonly").append("\r\na=rtpmap:96 VP8/90000\r\na=rtpmap:102 H264/90000\r\n");
        }
        return sdp.toString();
    }

    /** Both descriptions set: there is no network path to check here, so ICE connects at once. */
    private void connectWhenNegotiated() {
        if (observer != null && localDescription != null && remoteDescription != null && iceConnectionState == IceConnectionState.NEW) {
            iceConnectionState = IceConnectionState.CHECKING;
            this.observer.onIceConnectionChange(iceConnectionState);
            iceConnectionState = IceConnectionState.CONNECTED;
            this.observer.onIceConnectionChange(iceConnectionState);
        }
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
