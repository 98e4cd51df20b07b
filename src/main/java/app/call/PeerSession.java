/*
 * Owns one WebRTC peer connection and drives its offer/answer exchange with the signaling server.
 * The expected order is: set request (and optionally callback), createPeerConnection, then
 * createOffer. LocalSdpObserver then sends the local SDP via sendDescription and httpSender,
 * AnswerResponseHandler brings the reply back to onRemoteSdp, and RemoteDescriptionTask applies
 * it. A StreamSession watchdog handles retries after failures, a StatsCollector is attached, and
 * closePeer or attachRenderer tear the connection down or rebuild it. Most steps return early once
 * isClosed is true.
 */
package app.call;

import app.deviceinfo.AppUtils;

import app.deviceinfo.CrashReporter;

import app.deviceinfo.DateUtils;

import app.bubble.EventRelay;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import java.util.HashMap;

import org.json.JSONObject;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

import render2.RenderBase;
import render2.RenderState;

import app.call2.CallSession;

import video.CameraSession;

import app.broadcast.VideoRendererRegistry;

import app.broadcast.seats.SeatUpdateListener;

import app.ui4.PrefsHolder;

import R.GameCallbacks;

public final class PeerSession {
    /**
     * Pending receiver of the remote SDP. When set, AnswerResponseHandler hands it the SDP instead
     * of applying it, then clears it.
     */
    public GameCallbacks callback;
    /**
     * Local SDP awaiting send; onRemoteSdp clears it so the following set success does not resend.
     */
    public SessionDescription localDescription;
    public LocalSdpObserver localObserver;
    public SessionDescription offerDescription;
    public PeerConnection peerConnection;
    public RenderBase request;
    public SessionDescription remoteDescription;
    public StreamListener listener;
    /**
     * While this is true, or while callback is set, isSuppressed returns false;
     * AnswerResponseHandler clears it after each reply.
     */
    public boolean negotiating;
    /**
     * Passed to SdpCodecRewriter for the local SDP; when true, the remote SDP is rewritten too.
     */
    public boolean preferH264;
    public final MediaConstraints constraints = new MediaConstraints();
    public final Object lock = new Object();
    /**
     * Last ICE state reported by PeerObserver, starting at NEW.
     */
    public PeerConnection.IceConnectionState iceState = PeerConnection.IceConnectionState.NEW;
    public final HttpSender httpSender = new HttpSender();
    public final StreamSession watchdog;
    public final StatsCollector statsTimer;

    public PeerSession(ShutdownListener shutdownListener) {
        // The watchdog sends through this session's httpSender and reports to shutdownListener;
        // both it and the stats collector take their start time from construction.
        StreamSession streamSession = new StreamSession();
        streamSession.lastRetryTime = System.currentTimeMillis();
        this.watchdog = streamSession;
        streamSession.signaling = this.httpSender;
        streamSession.listener = shutdownListener;
        StatsCollector statsCollector = new StatsCollector();
        statsCollector.lastStatsUpdateTime = System.currentTimeMillis();
        statsCollector.statsCallback = new EventRelay(statsCollector, 4);
        statsCollector.peerSession = this;
        this.statsTimer = statsCollector;
        // Offers ask to receive both audio and video.
        this.constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        this.constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
    }

    public static void sendDescription(LocalSdpObserver localSdpObserver, PeerSession peerSession, RenderBase renderBase, SessionDescription.Type type) {
        peerSession.getClass();
        try {
            if (peerSession.isSuppressed()) {
                return;
            }
            String sdp = peerSession.localDescription.description;
            try {
                // With no stored H264 rule, applyCodecRule is run on the SDP for H264; if that
                // throws, it is logged and the unmodified SDP is sent.
                if (!SdpCodecRewriter.codecRules.containsKey("H264")) {
                    sdp = SdpCodecRewriter.applyCodecRule("H264", sdp);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // The body carries the stream URL, the SDP and a generated "TID" id. It is sent to the
            // request's tag URL, with the request timestamp as profile id.
            HashMap map = new HashMap();
            map.put("streamurl", renderBase.label);
            map.put("sdp", sdp);
            RtcManager.getInstance().getClass();
            map.put("tid", "TID" + DateUtils.generateId());
            peerSession.httpSender.send(renderBase.timestamp, renderBase.tag, new JSONObject(map), new AnswerResponseHandler(localSdpObserver, peerSession, renderBase, type));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final boolean isConnected() {
        // Only CONNECTED and COMPLETED count; CHECKING does not.
        if (!this.iceState.equals(PeerConnection.IceConnectionState.COMPLETED) && !this.iceState.equals(PeerConnection.IceConnectionState.CONNECTED)) {
            return false;
        }
        return true;
    }

    public final void createOffer() {
        if (isClosed()) {
            return;
        }
        // The observer is built with type ANSWER, the type the server's reply is later applied
        // with.
        LocalSdpObserver localSdpObserver = new LocalSdpObserver(this, this.request, SessionDescription.Type.ANSWER);
        this.localObserver = localSdpObserver;
        this.peerConnection.createOffer(localSdpObserver, this.constraints);
    }

    public final void createPeerConnection() {
        // Uses the same lock as closePeer, so building and disposing do not interleave.
        synchronized (this.lock) {
            this.peerConnection = RtcManager.getInstance().createConnection(new PeerObserver(this));
            // One send-receive transceiver each for audio and video.
            RtpTransceiver.RtpTransceiverInit rtpTransceiverInit = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
            this.peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, rtpTransceiverInit);
            this.peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, rtpTransceiverInit);
            // Marks the watchdog active again after an earlier closePeer set released.
            this.watchdog.released = false;
            StreamListener streamListener = this.listener;
            if (streamListener instanceof CallSession) {
                // For a CallSession listener, negotiating mirrors its ended flag.
                this.negotiating = ((CallSession) streamListener).ended;
            }
        }
    }

    public final void closePeer() {
        // The stats listener is dropped before disposal; attachRenderer restores it after
        // rebuilding.
        StatsCollector statsCollector = this.statsTimer;
        if (statsCollector != null) {
            statsCollector.listener = null;
        }
        synchronized (this.lock) {
            PeerConnection peerConnection = this.peerConnection;
            if (peerConnection != null) {
                RtcManager rtcManager = RtcManager.instance;
                // Disposal and removal from the manager happen only while the manager and its
                // factory exist; the reference is cleared either way.
                if (rtcManager != null && rtcManager.factory != null) {
                    peerConnection.disposeSecurely();
                    RtcManager.getInstance().removeConnection(this.peerConnection);
                }
                this.peerConnection = null;
            }
            StreamSession streamSession = this.watchdog;
            if (streamSession != null) {
                streamSession.released = true;
            }
        }
    }

    public final boolean isSuppressed() {
        // Returns true only when nothing is pending (no callback and not negotiating), no live
        // broadcast screen is open, and the listener is a CallSession or CameraSession. In those
        // two cases it also detaches the renderer or stops the viewer.
        if (this.callback == null && !this.negotiating) {
            // an open broadcast screen that is neither finishing nor destroyed keeps the stream
            if (VideoRendererRegistry.getInstance().getBroadcastActivity() != null) {
                if (!VideoRendererRegistry.getInstance().getBroadcastActivity().finishing) {
                    if (!VideoRendererRegistry.getInstance().getBroadcastActivity().destroyed) {
                        return false;
                    }
                }
            }
            StreamListener streamListener = this.listener;
            if (streamListener instanceof CallSession) {
                VideoRendererRegistry.getInstance().detachRenderer(this.request.timestamp, true);
                return true;
            }
            if (streamListener instanceof CameraSession) {
                VideoRendererRegistry.getInstance().stopViewer(this.request.timestamp, true);
                return true;
            }
        }
        return false;
    }

    public final boolean isClosed() {
        PeerConnection peerConnection = this.peerConnection;
        return peerConnection == null || peerConnection.isDisposed();
    }

    public final void onRemoteSdp(LocalSdpObserver localSdpObserver, String sdp, SessionDescription.Type type, String sessionId) {
        if (isClosed()) {
            return;
        }
        // With preferH264, the remote SDP is rewritten and the speaker state is applied to the
        // connection.
        if (this.preferH264) {
            sdp = SdpCodecRewriter.rewriteSdp(sdp, false, true);
            RtcManager.getInstance().applySpeakerState(this.peerConnection);
        }
        this.remoteDescription = new SessionDescription(type, sdp);
        // For RenderState requests, a non-empty session id is saved under WEBRTC_SESSION; a failed
        // save is only logged.
        if ((this.request instanceof RenderState) && !AppUtils.isEmpty(sessionId)) {
            PrefsHolder prefsHolder = PrefsHolder.getInstance();
            prefsHolder.getClass();
            try {
                prefsHolder.store.putString("WEBRTC_SESSION", sessionId);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
        this.localDescription = null;
        // The remote description is applied later on the posted task, which rechecks isClosed.
        AppUtils.post(new RemoteDescriptionTask(this, localSdpObserver));
    }

    public final void attachRenderer(CustomSurfaceViewRenderer customSurfaceViewRenderer) {
        if (isClosed()) {
            return;
        }
        // The stats listener is saved before the rebuild and put back afterwards, since closePeer
        // clears it.
        StatsCollector statsCollector = this.statsTimer;
        SeatUpdateListener seatUpdateListener = statsCollector != null ? statsCollector.listener : null;
        // Only the connection is rebuilt; no new offer is created here.
        closePeer();
        createPeerConnection();
        if (customSurfaceViewRenderer != null) {
            RtcManager rtcManager = RtcManager.getInstance();
            EmptyRendererEvents emptyRendererEvents = new EmptyRendererEvents();
            // The renderer is initialised with the manager's shared EGL context.
            customSurfaceViewRenderer.init(rtcManager.eglContext, emptyRendererEvents);
        }
        if (statsCollector != null) {
            statsCollector.listener = seatUpdateListener;
        }
    }
}
