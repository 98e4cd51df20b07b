/*
 * Throttles audio statistics requests for one PeerSession. pollAudioStats asks its PeerConnection
 * for sender or receiver stats, delivered to statsCallback, at most every 100 ms and with only one
 * request in flight.
 */
package app.call;

import app.deviceinfo.CrashReporter;
import app.broadcast.seats.SeatUpdateListener;
import org.webrtc.RTCStatsCollectorCallback;

import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;

public final class StatsCollector {

    public PeerSession peerSession;
    public SeatUpdateListener listener;
    public float lastAudioEnergy;
    public boolean microphoneOn;
    public long lastStatsUpdateTime;
    public boolean statsPending;
    public RTCStatsCollectorCallback statsCallback;
    // The player's stats dispatcher the peer's statistics go to (LivePlayerController.startRtc).
    public Object dispatcher;

    /**
     * A request goes out only when none is pending, at least 100 ms have passed, and the
     * connection exists, is not disposed and is connected. The checks and the request happen under
     * peerSession.lock. lastStatsUpdateTime is reset even when no sender or receiver exists, which
     * still delays the next attempt by 100 ms.
     */
    public final void pollAudioStats(boolean sending) {
        try {
            if(!statsPending && System.currentTimeMillis() - lastStatsUpdateTime >= 100) {
                synchronized (peerSession.lock) {
                    PeerConnection peerConnection = peerSession.peerConnection;
                    if(peerConnection == null || peerConnection.isDisposed() || !peerSession.isConnected())
                        return;
                    lastStatsUpdateTime = System.currentTimeMillis();
                    if(sending) {
                        RtpSender audioSender = peerSession.peerConnection.getAudioSender();
                        if(audioSender != null) {
                            statsPending = true;
                            peerSession.peerConnection.getStats(audioSender, statsCallback);
                        }
                    } else {
                        RtpReceiver audioReceiver = peerSession.peerConnection.getAudioReceiver();
                        if(audioReceiver != null) {
                            statsPending = true;
                            peerSession.peerConnection.getStats(audioReceiver, statsCallback);
                        }
                    }
                }
                // Calls that are throttled or pending fall through to the timeout check. For
                // example, a request sent at 0 ms that is still pending at 5001 ms stops blocking.
                return;
            }
            // A stats request without an answer after five seconds no longer blocks new requests.
            if(System.currentTimeMillis() - lastStatsUpdateTime > 5000) {
                statsPending = false;
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }
}
