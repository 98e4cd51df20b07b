/*
 * Drives connection attempts for a streaming session. startConnecting waits for a network,
 * scheduleRetry posts an attempt on a Handler, and onRetryFailed counts failures and schedules the
 * next attempt with growing delays until 50 have failed. Setting released stops all of these and
 * sendEndSession, which posts an end_session request through the session's HttpSender.
 */
package app.call;

import app.broadcast.VideoRendererRegistry;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.DispatchTask;
import render2.RenderBase;
import app.ui3.ActionRunnable;
import app.ui4.ActivityTracker;
import app.ui4.PrefsHolder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

import org.json.JSONObject;

public final class StreamSession {

    public RenderBase sessionInfo;
    public ShutdownListener listener;
    public HttpSender signaling;
    public int retryCount;
    public boolean retryScheduled;
    public long lastRetryTime;
    public boolean released;
    public Handler handler;

    public Timer retryTimer;

    /**
     * Sends tid, maction and streamurl, plus sessionid when the stored WEBRTC_SESSION preference
     * can be read and is not empty; a failed read only drops sessionid. The reply goes to a
     * DelegatingCallback that wraps listener with 0.
     */
    public static void sendEndSession(StreamSession s, String url, String jsonString, DelegatingCallback listener) {
        try {
            if(!s.released) {
                JSONObject data = new JSONObject();
                data.put("tid", "TID"+ DateUtils.generateId());
                data.put("maction", "end_session");
                data.put("streamurl", jsonString);
                PrefsHolder prefs = PrefsHolder.getInstance();
                String sessionId;
                try {
                    sessionId = prefs.store.getString("WEBRTC_SESSION");
                }
                catch (Exception exc) {
                    CrashReporter.instance.logError(exc, false);
                    sessionId = null;
                }
                if(!AppUtils.isEmpty(sessionId)) {
                    data.put("sessionid", sessionId);
                }
                s.signaling.send(s.sessionInfo.timestamp, url, data, new DelegatingCallback(listener, 0));
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    public final void startConnecting() {
        if(released)
            return;
        retryCount = 0;
        BaseActivity view = ActivityTracker.getTopActivity();
        ConnectivityManager mgr = (ConnectivityManager)view.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active connected network, a toast is shown and a DispatchTask runs at once and
        // then every 5 s on a fresh Timer. Any earlier Timer is cancelled first, so only one poll
        // runs for this session.
        if(mgr.getActiveNetworkInfo() == null || !mgr.getActiveNetworkInfo().isConnected()) {
            view.showToast(AppUtils.getString(R.string.no_connection));
            if(retryTimer != null) {
                retryTimer.cancel();
            }
            retryTimer = new Timer();
            // Keep polling the network state until a connection is available.
            DispatchTask task = new DispatchTask(3, view, this, mgr);
            retryTimer.schedule(task, 0, 5000);
            return;
        }
        retryCount = 0;
        sessionInfo.renderer.showStatusToast();
        // With a network available, the first attempt is posted after 5 s.
        scheduleRetry(5000);
    }

    public final void scheduleRetry(int delayTime) {
        try {
            if(released)
                return;
            // Only one attempt is pending at a time. However, once 16 s have passed since the last
            // scheduling, a new attempt is posted even if the flag is still set.
            if(retryScheduled && System.currentTimeMillis() - lastRetryTime < 16000)
                return;
            retryScheduled = true;
            lastRetryTime = System.currentTimeMillis();

            // The Handler is chosen once and reused: the broadcast activity's handler if one
            // exists at that moment, else one on the main looper.
            if(handler == null) {
                if (VideoRendererRegistry.getBroadcastActivity() == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                else {
                    handler = VideoRendererRegistry.getBroadcastActivity().getHandler();
                }
            }
            handler.postDelayed(new ActionRunnable(this, 22), delayTime);
        }
        catch (Exception exc) {
            // Clearing the flag on failure lets the next call schedule again right away.
            retryScheduled = false;
            CrashReporter.instance.logError(exc, true);
        }
    }

    public final void onRetryFailed() {
        try {
            if(released)
                return;
            // The flag is cleared first so the 16 s guard in scheduleRetry does not block the next
            // attempt. For example, the 51st failure shows Connection Failed! and schedules
            // nothing.
            retryScheduled = false;
            retryCount++;
            if(retryCount > 50) {
                if(ActivityTracker.getTopActivity() != null) {
                    ActivityTracker.getTopActivity().showToast("Connection Failed!");
                }
                return;
            }

            // Failure 1 retries after 10 ms, failures 2 to 9 after 5 s, and 10 to 50 after 15 s.
            int delayTime = 10;
            if(retryCount > 1 && retryCount < 10)
                delayTime = 5000;
            else if(retryCount >= 10)
                delayTime = 15000;

            scheduleRetry(delayTime);

            // The retry toast starts from the second failure, so the 10 ms retry after the first
            // failure is silent.
            if(retryCount > 1 && ActivityTracker.getTopActivity() != null) {
                ActivityTracker.getTopActivity().showToast("Connection Failed. Trying again...");
            }
        }
        catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

}
