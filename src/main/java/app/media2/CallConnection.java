package app.media2;

import android.media.MediaPlayer;
import android.util.Log;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The peer connection of a one-to-one media call. The caller (call types CRA and CRV) makes the
 * offer and the other side answers it; descriptions and candidates travel through MediaCall's
 * socket messages. Remote candidates that arrive before the remote description wait in
 * pendingCandidates. The local audio track is always sent; the local camera only for a video call.
 */
public final class CallConnection {
    private static final String TAG = "webrtc_client";
    private static final String VIDEO_CODEC = "H264";

    public final MediaCallActivity activity;
    public final Object call;
    public final CallChannel mediaCall;
    public final CallViewManager ui;
    public final CustomSurfaceViewRenderer remoteRenderer;
    public final CustomSurfaceViewRenderer localRenderer;
    public final PeerConnectionFactory factory;
    public final Map callInfo;
    public boolean initiator;
    public PeerConnection peerConnection;
    // the observer of this connection's descriptions, named as its callers name it
    public final SdpObserver mediaConstraints = new DescriptionObserver();
    public final MediaConstraints sdpConstraints = new MediaConstraints();
    public List<IceCandidate> pendingCandidates = new ArrayList<>();
    public VideoTrack remoteVideoTrack;
    public VideoTrack localVideoTrack;
    // the local audio track, which the mute button switches
    public MediaStreamTrack track;
    public MediaPlayer ringtone;
    private CameraVideoCapturer capturer;
    private SurfaceTextureHelper textureHelper;
    private VideoSource videoSource;
    private AudioSource audioSource;

    public CallConnection(MediaCallActivity activity, CustomSurfaceViewRenderer remoteRenderer, CustomSurfaceViewRenderer localRenderer,
            PeerConnectionFactory factory, MediaCall call, Map callInfo, CallViewManager ui, EglBase.Context eglContext) {
        this.activity = activity;
        this.call = call;
        this.mediaCall = call;
        this.ui = ui;
        this.remoteRenderer = remoteRenderer;
        this.localRenderer = localRenderer;
        this.factory = factory;
        this.callInfo = callInfo;
        this.initiator = "CRA".equals(activity.callType) || "CRV".equals(activity.callType);
        // the call hands on this connection's descriptions only once it holds the connection (MediaCall.handleLocalDescription
        // drops one that comes before): the offer, made on the signalling thread, may come before startCall sets it
        call.callHandler = this;
        boolean video = callInfo != null && Boolean.TRUE.equals(callInfo.get("video"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(video)));
        ringtone = ui.startRingtone();
        if (factory == null) {
            logMessage(this, "no WebRTC factory for the call");
            return;
        }
        try {
            peerConnection = factory.createPeerConnection(new ArrayList(), new PeerObserver(this));
            audioSource = factory.createAudioSource(new MediaConstraints());
            AudioTrack audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            track = audioTrack;
            peerConnection.addTrack(audioTrack);
            if (video) {
                startLocalVideo(eglContext);
            }
            if (initiator) {
                peerConnection.createOffer(mediaConstraints, sdpConstraints);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The front camera into the local view and the connection. */
    private void startLocalVideo(EglBase.Context eglContext) {
        Camera2Enumerator enumerator = new Camera2Enumerator(activity);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name)) {
                capturer = enumerator.createCapturer(name, null);
                break;
            }
        }
        if (capturer == null) {
            return;
        }
        textureHelper = SurfaceTextureHelper.create("CallCaptureThread", eglContext);
        videoSource = factory.createVideoSource(capturer.isScreencast());
        capturer.initialize(textureHelper, activity, videoSource.getCapturerObserver());
        capturer.startCapture(1280, 720, 30);
        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.addSink(localRenderer);
        peerConnection.addTrack(localVideoTrack);
    }

    public static void logMessage(CallConnection connection, String message) {
        Log.d(TAG, message);
    }

    public MediaPlayer getPlayer() {
        return ringtone;
    }

    public void stopRinging() {
        if (ringtone != null) {
            try {
                ringtone.stop();
                ringtone.release();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            ringtone = null;
        }
    }

    /** Switches both the local camera track and the remote one. */
    public void setVideoEnabled(boolean enabled) {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enabled);
        }
        if (remoteVideoTrack != null) {
            remoteVideoTrack.setEnabled(enabled);
        }
    }

    /** Ends the call's media but keeps the object, as the socket may still talk about it. */
    public void close() {
        stopRinging();
        try {
            if (capturer != null) {
                capturer.stopCapture();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (peerConnection != null) {
            peerConnection.close();
        }
    }

    /** Ends the call and frees what it held. */
    public void dispose() {
        close();
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (textureHelper != null) {
            textureHelper.dispose();
            textureHelper = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }

    /**
     * Moves the payload types of the preferred video codec to the front of the m=video line, so the
     * other side picks it when it can. A description without that codec comes back unchanged.
     */
    public static String preferCodecs(String sdp) {
        String[] lines = sdp.split("\r\n");
        int mLine = -1;
        List<String> payloads = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=video ")) {
                mLine = i;
            } else if (lines[i].startsWith("a=rtpmap:") && lines[i].contains(" " + VIDEO_CODEC + "/")) {
                payloads.add(lines[i].substring("a=rtpmap:".length(), lines[i].indexOf(' ')));
            }
        }
        if (mLine == -1 || payloads.isEmpty()) {
            return sdp;
        }
        String[] parts = lines[mLine].split(" ");
        if (parts.length <= 3) {
            return sdp;
        }
        List<String> reordered = new ArrayList<>();
        Collections.addAll(reordered, parts[0], parts[1], parts[2]);
        reordered.addAll(payloads);
        for (int i = 3; i < parts.length; i++) {
            if (!payloads.contains(parts[i])) {
                reordered.add(parts[i]);
            }
        }
        lines[mLine] = String.join(" ", reordered);
        return String.join("\r\n", lines) + "\r\n";
    }

    /** Hands each local description to the call and adds the waiting candidates once the remote one is set. */
    private final class DescriptionObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            SessionDescription preferred = new SessionDescription(sdp.type, preferCodecs(sdp.description));
            if (peerConnection != null) {
                peerConnection.setLocalDescription(this, preferred);
            }
            ((MediaCall) call).handleLocalDescription(preferred);
        }

        @Override
        public void onSetSuccess() {
            synchronized (CallConnection.this) {
                if (peerConnection != null && peerConnection.getRemoteDescription() != null && pendingCandidates != null) {
                    for (IceCandidate candidate : pendingCandidates) {
                        peerConnection.addIceCandidate(candidate);
                    }
                    pendingCandidates = null;
                }
            }
        }

        @Override
        public void onCreateFailure(String error) {
            logMessage(CallConnection.this, "create description failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            logMessage(CallConnection.this, "set description failed: " + error);
        }
    }
}
