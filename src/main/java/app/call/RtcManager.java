/*
 * Holds one process-wide WebRTC setup. getInstance lazily builds the peer connection factory along
 * with its EGL context, video encoder settings, decoder factory and audio device module. release
 * tears the factory and EGL down, so the next getInstance builds them again. Connections made
 * through createConnection are recorded as PeerHolder entries tagged with the current media line
 * index, and disposeOlder and removeConnection prune that list; all three touch it under LOCK.
 * dispatchVolume takes audio levels and, at most once per 100 ms per side, triggers stats polling
 * on the active broadcast's local viewer or remote sessions.
 */
package app.call;

import app.media2.SslInitializer;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.webrtc.DefaultBlacklistedVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.bubble2.BoardController;
import app.broadcast.VideoRendererRegistry;
import app.broadcast.seats.BroadcastSeatManager;
import app.call2.Channel;
import app.call2.CallSession;
import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.StreamConfig;
import video.CameraSession;
import video.CaptureCallbacks;
import video.VideoSettings;

public final class RtcManager {
    public static RtcManager instance;
    /**
     * Guards the connections list and the teardown in release; createConnection, disposeOlder,
     * removeConnection and release all synchronize on it.
     */
    public static final Object LOCK = new Object();
    /**
     * Passed as-is to every createPeerConnection call; getInstance starts it empty.
     */
    public ArrayList iceServers;
    /**
     * Copied into each new PeerHolder, so disposeOlder can separate connections made under an
     * earlier index from newer ones.
     */
    public int currentMediaLineIndex = 0;
    /** Bumped on each broadcast start (LiveBroadcastPresenter); a broadcast screen keeps the one it opened with. */
    public int generation;
    /**
     * Time of the last remote-peer stats poll in dispatchVolume; it is set at construction, so the
     * first poll waits at least 100 ms.
     */
    public long lastPeersUpdateTime;
    public BoardController boardController = null;
    public SslInitializer sslInitializer = null;
    public EglBase.Context eglContext = null;
    private EglBase eglBase = null;
    /**
     * PeerHolder entries, one per connection from createConnection; read and changed only under
     * LOCK.
     */
    public ArrayList connections = null;
    public Handler handler = null;
    /**
     * Same 100 ms throttle as lastPeersUpdateTime, but for the local viewer branch of
     * dispatchVolume.
     */
    public long lastViewerUpdateTime = 0;
    public PeerConnectionFactory factory = null;
    public VideoSettings videoSettings = null;
    public DefaultBlacklistedVideoDecoderFactory decoderFactory = null;
    public JavaAudioDeviceModule audioModule = null;

    /**
     * Disposes the factory before releasing the EGL base it was built on, then clears instance so
     * a later getInstance builds a fresh manager; any exception is logged instead of thrown.
     */
    public static void release() {
        try {
            if (instance != null) {
                // Instance is read again inside the lock, so the teardown works on whatever
                // manager is current once the lock is held.
                synchronized (LOCK) {
                RtcManager rtcManager = instance;
                if (rtcManager != null && rtcManager.factory != null) {
                    rtcManager.factory.dispose();
                    if (rtcManager.eglBase != null) {
                        rtcManager.eglBase.release();
                        rtcManager.eglBase = null;
                    }
                    instance.factory = null;
                    instance = null;
                    return;
                }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds the manager on first use only; instance is assigned at the very end, after the
     * factory exists, so this path never hands out a manager without a factory.
     */
    public static RtcManager getInstance() {
        if (instance == null) {
            RtcManager rtcManager = new RtcManager();
            rtcManager.lastViewerUpdateTime = System.currentTimeMillis();
            rtcManager.lastPeersUpdateTime = System.currentTimeMillis();
            rtcManager.connections = new ArrayList();
            rtcManager.iceServers = new ArrayList();
            BaseActivity baseActivity = ActivityTracker.getTopActivity();
            StreamConfig streamConfig = AppSession.instance.userProfile.getStreamConfig();
            PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(baseActivity);
            // WebRTC requires PeerConnectionFactory.initialize to run before any factory is built
            // below.
            PeerConnectionFactory.initialize(builder.createInitializationOptions());
            
            if (rtcManager.boardController == null) {
                BoardController newController = new BoardController();
                // The new controller uses this manager as its lock object.
                newController.lock = rtcManager;
                rtcManager.boardController = newController;
            }
            BoardController controller = rtcManager.boardController;
            AudioAttributes.Builder builder2 = new AudioAttributes.Builder();
            builder2.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            AudioAttributes audioAttributes = builder2.build();
            // The EGL context comes first because VideoSettings, used as the encoder factory, and
            // the decoder factory both take it.
            rtcManager.eglBase = EglBase.create();
            rtcManager.eglContext = rtcManager.eglBase.getEglBaseContext();
            rtcManager.videoSettings = new VideoSettings(rtcManager.eglContext, false);
            controller.touchX = 0;
            controller.context = null;
            // Recorded and played audio both feed an AudioDataRelay bound to this manager. Stereo
            // input and output are chosen only when the stream config asks for exactly two
            // channels, otherwise mono, at the configured sample rate.
            rtcManager.audioModule = JavaAudioDeviceModule.builder(baseActivity).setAudioRecordDataCallback(new AudioDataRelay(rtcManager)).setAudioTrackDataCallback(new AudioDataRelay(rtcManager)).setSampleRate(streamConfig.getAudioSampleRate()).setUseStereoInput(streamConfig.getAudioChannels().intValue() == 2).setUseStereoOutput(streamConfig.getAudioChannels().intValue() == 2).setAudioSource(0).setAudioAttributes(audioAttributes).createAudioDeviceModule();
            rtcManager.decoderFactory = new DefaultBlacklistedVideoDecoderFactory(rtcManager.eglContext, streamConfig.isFlipCamera());
            // Ties the decoder factory, VideoSettings as encoder factory and the audio module
            // together; every connection from createConnection comes from this factory.
            rtcManager.factory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).setVideoDecoderFactory(rtcManager.decoderFactory).setVideoEncoderFactory(rtcManager.videoSettings).setAudioDeviceModule(rtcManager.audioModule).createPeerConnectionFactory();
            
            // The bundled WebRTC build must expose getAudioRecord
            try {
                boolean found = false;
                // Matches declared methods by name only; found stays false only when none is
                // called getAudioRecord, and then a message is shown on the top activity.
                for (Method method : JavaAudioDeviceModule.class.getDeclaredMethods()) {
                    if (method.getName().equals("getAudioRecord")) {
                        found = true;
                    }
                }
                if (!found) {
                    ActivityTracker.getTopActivity().showMsg("Wrong RTC VERSION!");
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            instance = rtcManager;
        }
        return instance;
    }

    /**
     * Acts only while a broadcast screen with a room exists and that room is active or its seat
     * manager is enabled; errors are logged, not rethrown.
     */
    public final void dispatchVolume(long level) {
        try {
            VideoRendererRegistry inst = VideoRendererRegistry.getInstance();
            if ((inst.getBroadcastActivity() != null) && (inst.getBroadcastActivity().screen != null) && (inst.getBroadcastActivity().screen.room != null) && (inst.getBroadcastActivity().screen.room.isActive() || ((BroadcastSeatManager) VideoRendererRegistry.getInstance().getBroadcastActivity().screen.getSeatManager()).enabled)) {
                // -1 marks the local stream, any other value updates the remote peers
                boolean isLocal = level == -1;
                if (!isLocal) {
                    // Throttle: if the last poll was at 1000 ms, a level arriving at 1080 ms is
                    // ignored and one at 1101 ms polls every session.
                    if (System.currentTimeMillis() - this.lastPeersUpdateTime > 100) {
                        Iterator<Channel> it = VideoRendererRegistry.getInstance().renderersById.values().iterator();
                        while (it.hasNext()) {
                            CallSession callSession = (CallSession) it.next();
                            // Ended sessions are skipped; audio stats are polled only when a stats
                            // listener is set, while pollStats runs for every live session.
                            if (!callSession.ended) {
                                if (callSession.peer.statsTimer.listener != null) {
                                    callSession.peer.statsTimer.pollAudioStats(isLocal);
                                }
                                callSession.pollStats();
                            }
                        }
                        this.lastPeersUpdateTime = System.currentTimeMillis();
                    }
                } else if (System.currentTimeMillis() - this.lastViewerUpdateTime > 100) {
                    CaptureCallbacks currentViewer = VideoRendererRegistry.getInstance().getCurrentViewer();
                    // Polls only when a current viewer exists and its stats timer has a listener,
                    // but the timestamp below advances either way.
                    if (!(currentViewer == null || ((CameraSession) currentViewer).streamHolder.statsTimer.listener == null)) {
                        ((CameraSession) currentViewer).streamHolder.statsTimer.pollAudioStats(isLocal);
                    }
                    this.lastViewerUpdateTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * The SSL initializer is made once per manager; if its initialize call throws, the trace is
     * printed and the connection is still created.
     */
    public final PeerConnection createConnection(PeerObserver peerObserver) {
        if (this.sslInitializer == null) {
            this.sslInitializer = new SslInitializer();
            try {
                SslInitializer initializer = this.sslInitializer;
                initializer.value = SslInitializer.initialize();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Echo is marked disabled on the audio record before each new connection.
        this.audioModule.getAudioRecord().setInitialEchoDisabled(true);
        PeerConnection connection = this.factory.createPeerConnection(this.iceServers, peerObserver);
        PeerHolder peerHolder = new PeerHolder();
        peerHolder.peerConnection = connection;
        peerHolder.mediaLineIndex = this.currentMediaLineIndex;
        synchronized (LOCK) {
            this.connections.add(peerHolder);
        }
        return connection;
    }

    /**
     * Disposes and drops every holder whose media line index is at most i; with indices 0, 1 and 2
     * and i = 1, the first two go and index 2 stays. Holders whose connection is already disposed
     * are only removed from the list.
     */
    public final void disposeOlder(int i) {
        try {
            synchronized (LOCK) {
            if (this.connections != null && !this.connections.isEmpty()) {
                Iterator it = this.connections.iterator();
                while (it.hasNext()) {
                    PeerHolder peerHolder = (PeerHolder) it.next();
                    if (i >= peerHolder.mediaLineIndex) {
                        if (!peerHolder.peerConnection.isDisposed()) {
                            peerHolder.peerConnection.disposeSecurely();
                        }
                        it.remove();
                    }
                }
            }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Asks VideoSettings to set bitrate limits on the connection, passing whether the current
     * broadcast has seats enabled; with no broadcast activity the flag stays false.
     */
    public final void applySpeakerState(PeerConnection peerConnection) {
        boolean seatsEnabled = false;
        if (VideoRendererRegistry.getInstance().getBroadcastActivity() != null && ((BroadcastSeatManager) VideoRendererRegistry.getInstance().getBroadcastActivity().screen.getSeatManager()).enabled) {
            seatsEnabled = true;
        }
        this.videoSettings.setBitrateLimits(peerConnection, seatsEnabled);
    }

    /**
     * Removes every holder whose connection equals the given one, and unlike disposeOlder does not
     * dispose it.
     */
    public final void removeConnection(PeerConnection peerConnection) {
        try {
            synchronized (LOCK) {
            if (this.connections != null && !this.connections.isEmpty()) {
                Iterator it = this.connections.iterator();
                while (it.hasNext()) {
                    if (peerConnection.equals(((PeerHolder) it.next()).peerConnection)) {
                        it.remove();
                    }
                }
            }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
