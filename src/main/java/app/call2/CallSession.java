/*
 * Wraps one remote WebRTC stream for playback. It reuses the starter's peer session or builds a
 * new one, makes itself that peer's stream listener, and hands incoming audio and video tracks to
 * the renderer. pollStats asks for audio receiver stats every 6 seconds; StatsMonitor turns them
 * into lastPacketCount and inactivityDeadline and restarts the peer when packets stop arriving.
 * endCall either posts a SessionAction that releases the session later or releases it at once.
 * release runs only once, guarded by the released flag under lock. First-packet callbacks schedule
 * delayed notices to the render controller.
 */
package app.call2;

import app.broadcast.VideoRendererRegistry;
import app.call.PeerSession;
import app.call.RtcManager;
import app.call.StreamListener;
import app.call.StreamStarter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;
import render2.RenderBase;
import R.AppCallbacks;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

// One remote-stream session: holds the peer connection, the video
// renderer and the inbound audio packet watchdog.
public final class CallSession implements Channel, StreamListener {
    public final RenderBase config;
    public final PeerSession peer;
    public final StreamStarter sessionInfo;
    public CustomSurfaceViewRenderer renderer;
    public AudioTrack audioTrack;
    public VideoTrack videoTrack;
    public boolean ended;
    public boolean firstFrameSeen;
    public boolean videoStarted;
    public final StatsMonitor statsObserver;
    public boolean released;
    /**
     * Despite its name, this holds the time the audio packet count last grew, not a deadline.
     * StatsMonitor restarts the peer when now minus this value passes 24000 ms, and after a
     * restart it sets the value 60 s ahead. It starts at 0, which keeps the check off until the
     * first growth.
     */
    public long inactivityDeadline;
    /**
     * Highest inbound audio packetsReceived value seen so far; the count must rise above it to
     * count as activity.
     */
    public long lastPacketCount;
    /**
     * Guards release together with the synchronized method, so the released check and the teardown
     * happen as one step.
     */
    public final Object lock;
    /**
     * Starts at 0, so the first pollStats call asks for stats at once.
     */
    public long lastStatsTime;

    public CallSession(StreamStarter info, RenderBase rq) {
        lock = new Object();
        statsObserver = new StatsMonitor(this);
        config = rq;
        sessionInfo = info;
        // A peer already held by the starter is reused, and the lines below rebind it to this
        // session and to rq. The new PeerSession made otherwise gets its own StatsMonitor, not
        // statsObserver.
        if (info != null && info.peer != null) {
            peer = info.peer;
        } else {
            peer = new PeerSession(new StatsMonitor(this));
        }
        peer.listener = this;
        peer.request = rq;
        peer.watchdog.sessionInfo = rq;
        VideoRendererRegistry.getInstance();
        ActivityTracker.getTopActivity();
        peer.preferH264 = false;
    }

    // Requests audio receiver stats at most every 6 seconds while the session is live.
    public final void pollStats() {
        try {
            // Example: lastStatsTime 10000 and now 15000 gives 5000, so the call returns; at 16000
            // the gap is 6000 and stats are requested.
            if (!ended && System.currentTimeMillis() - lastStatsTime >= 6000L) {
                // The timestamp moves before the connection check, so a poll that finds no
                // connection still waits 6 s before the next try.
                lastStatsTime = System.currentTimeMillis();
                synchronized (peer.lock) {
                    PeerConnection connection = peer.peerConnection;
                    if (connection == null || connection.isDisposed() || !peer.isConnected()) {
                        return;
                    }
                    RtpReceiver receiver = peer.peerConnection.getAudioReceiver();
                    if (receiver != null) {
                        // The report arrives later, asynchronously, in
                        // StatsMonitor.onStatsDelivered.
                        peer.peerConnection.getStats(receiver, statsObserver);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
    public void attachRenderer(CustomSurfaceViewRenderer renderer) {
        VideoTrack track;
        // The old renderer is removed from the track before it is released, so the track stops
        // sending frames to a released view.
        if (this.renderer != null) {
            if (videoTrack != null) {
                videoTrack.removeSink(this.renderer);
            }
            this.renderer.release();
            this.renderer.setVisibility(View.GONE);
        }
        if (renderer != null) {
            this.renderer = renderer;
            // Uses the shared EGL context; FirstFrameHandler notifies the render controller when
            // the first frame is drawn.
            renderer.init(RtcManager.getInstance().eglContext, new FirstFrameHandler(this));
            this.renderer.setVisibility(View.VISIBLE);
            track = videoTrack;
            // If no track exists yet, onAddStream adds this renderer as a sink when the stream
            // arrives.
            if (track != null && !track.isDisposed()) {
                videoTrack.addSink(renderer);
            }
        }
    }
    public void endCall(boolean shouldAnswer) {
        if (shouldAnswer) {
            VideoRendererRegistry.getInstance().getClass();
            LiveVideoBroadcastActivity act = VideoRendererRegistry.getBroadcastActivity();
            // When the broadcast activity is missing or not finishing, the release is posted as
            // SessionAction code 2, which falls to its default branch. Otherwise it runs here at
            // once.
            if (act == null || !act.finishing) {
                AppUtils.post(new SessionAction(this, 2));
                return;
            }
        }
        this.release();
    }
    public synchronized void release() {
        try {
            Object obj = this.lock;
            synchronized (obj) {
                // A second call, from endCall or a posted SessionAction, finds released set and
                // does nothing.
                if (released) {
                    return;
                }
                released = true;
                if (renderer != null) {
                    VideoRendererRegistry.getInstance().getClass();
                    LiveVideoBroadcastActivity act = VideoRendererRegistry.getBroadcastActivity();
                    // Reads as (act != null && act.finishing) || ended.
                    if (act != null && act.finishing || ended) {
                        renderer.releaseRenderer();
                    } else {
                        renderer.release();
                    }
                    this.renderer = null;
                }
                // The peer is closed even when no renderer was attached.
                peer.closePeer();
            }
            return;
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
    }
    @Override
    public void onAddStream(MediaStream stream) {
        // Only the first audio track of the stream is used.
        if (!stream.audioTracks.isEmpty()) {
            AudioTrack track = stream.audioTracks.get(0);
            audioTrack = track;
            AppCallbacks.getInstance();
            Context ctx = config.surfaceRenderer.getContext();
            try {
                // The current music volume is applied to the track.
                int streamVolume = ((AudioManager) ctx.getSystemService("audio")).getStreamVolume(AudioManager.STREAM_MUSIC);
                if (streamVolume >= 0) {
                    AppCallbacks.setTrackVolume(ctx, track, AudioManager.STREAM_MUSIC, streamVolume);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // An ended session mutes the track after the volume has been applied.
            if (ended) {
                track.setVolume(0.0);
            }
        }
        if (!stream.videoTracks.isEmpty()) {
            VideoTrack videoTrack = stream.videoTracks.get(0);
            this.videoTrack = videoTrack;
            CustomSurfaceViewRenderer view = this.renderer;
            // If no renderer is attached yet, attachRenderer adds the sink later.
            if (view != null) {
                videoTrack.addSink(view);
            }
        }
    }
    @Override
    public void onFirstPacketReceived(MediaStreamTrack.MediaType type) {
        try {
            if (MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO.equals(type)) {
                // Setting videoStarted makes the delayed RetryFirstFrame skip its notice.
                this.videoStarted = true;
                this.firstFrameSeen = true;
            } else {
                // For a non-video first packet, RetryFirstFrame runs 100 ms later and notifies
                // only if no video packet has arrived by then. The main-thread handler is created
                // lazily.
                RtcManager rtc = RtcManager.getInstance();
                if (rtc.handler == null) {
                    rtc.handler = new Handler(Looper.getMainLooper());
                }
                Handler handler = rtc.handler;
                RetryFirstFrame task = new RetryFirstFrame(this);
                handler.postDelayed(task, 100L);
            }
            // In both cases FrameRefresh notifies the render controller again 2000 ms later.
            RtcManager rtc = RtcManager.getInstance();
            if (rtc.handler == null) {
                rtc.handler = new Handler(Looper.getMainLooper());
            }
            Handler h = rtc.handler;
            FrameRefresh task2 = new FrameRefresh(this);
            h.postDelayed(task2, 2000L);
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    @Override
    public void setConnected(boolean connected) {
        try {
            // Only a disconnect while the session is live starts the watchdog's reconnect; any
            // other case does nothing.
            if (!connected && !ended) {
                config.renderer.getClass();
                PeerSession peer = this.peer;
                peer.watchdog.startConnecting();
                return;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    @Override
    public void onStreamRemoved() {
        config.renderer.getClass();
    }
    @Override
    public CustomSurfaceViewRenderer getRenderer() {
        return renderer;
    }
}
