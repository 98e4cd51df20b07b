/*
 * Receives WebRTC stats for one CallSession and watches for stalled audio. Each report's inbound
 * audio packetsReceived raises the session's lastPacketCount and stamps inactivityDeadline
 * whenever the count grows. If no growth is seen for more than 24 s, it starts the peer watchdog's
 * reconnect and pushes the stamp 60 s ahead. As a shutdown listener, it re-attaches the renderer
 * and sends a new offer, unless the session was already released.
 */
package app.call2;

import app.deviceinfo.CrashReporter;
import app.call.ShutdownListener;
import app.broadcast.VideoRendererRegistry;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import com.mobile.eris.activity.MainActivity;

import java.util.Iterator;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

// WebRTC stats listener for one session. Counts inbound audio packets;
// if the count stops growing for over 24s it asks the peer's watchdog
// to restart. On shutdown it restarts the peer unless the session was released.
public final class StatsMonitor implements ShutdownListener, RTCStatsCollectorCallback {
    public final CallSession session;

    public StatsMonitor(CallSession owner) {
        session = owner;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        try {
            Iterator<RTCStats> it = report.getStatsMap().values().iterator();
            while (it.hasNext()) {
                try {
                    CallSession s = session;
                    if (!it.hasNext()) break;
                    RTCStats stat = it.next();
                    // Only inbound RTP stats whose kind is audio count as activity.
                    if ("inbound-rtp".equals(stat.getType())
                            && "audio".equals(stat.getMembers().get("kind"))) {
                        // A missing packetsReceived reads as 0. Example: lastPacketCount 500 and a
                        // report of 520 store 520 and stamp now; a later report of 520 leaves the
                        // stamp unchanged.
                        long packets = Long.parseLong(String.valueOf(
                                stat.getMembers().getOrDefault("packetsReceived", "0")));
                        s = session;
                        if (packets > s.lastPacketCount) {
                            s.lastPacketCount = packets;
                            s.inactivityDeadline = System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    // A parse or lookup failure ends the whole callback, so the inactivity check
                    // below is skipped for this report.
                    return;
                }
            }

            CallSession s = session;
            // A stamp of 0 means no growth has been seen yet, so no restart. Example: last growth
            // at T; a report at T+25000 restarts and sets T+25000+60000. The next restart is then
            // possible only after T+109000.
            if (s.inactivityDeadline > 0
                    && System.currentTimeMillis() - s.inactivityDeadline > 24000L) {
                s.inactivityDeadline = System.currentTimeMillis() + 60000L;
                s.peer.watchdog.startConnecting();
                // The toast appears only for that package name and a user of type 2.
                if (AppSession.instance.currentUser != null
                        && "com.erra.social.web".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())
                        && AppSession.instance.currentUser.getUserType() != null
                        && AppSession.instance.currentUser.getUserType().equals(2L)) {
                    VideoRendererRegistry.getInstance().getClass();
                    ActivityTracker.getTopActivity().showToast("Player is restarting due to inactivity!");
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    @Override
    public void onStop() {
        CallSession s = session;
        try {
            // A released session must not restart; only the qualifying toast is shown.
            if (s.released) {
                if (AppSession.instance.currentUser != null
                        && "com.erra.social.web".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())
                        && AppSession.instance.currentUser.getUserType() != null
                        && AppSession.instance.currentUser.getUserType().equals(2L)) {
                    VideoRendererRegistry.getInstance().getClass();
                    ActivityTracker.getTopActivity().showToast("Player closing. It can not restart");
                }
                return;
            }
            // The renderer is re-attached before the new offer, so video from the renewed
            // connection has a sink.
            s.peer.attachRenderer(s.renderer);
            s.peer.createOffer();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
