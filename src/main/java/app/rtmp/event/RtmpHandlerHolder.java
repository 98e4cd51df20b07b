package app.rtmp.event;

import android.util.Log;

/**
 * The connection's listener side: the RtmpHandler that hears of its state, and its log.
 */
public final class RtmpHandlerHolder {
    public Object handler;

    public void log(String message) {
        Log.d("RtmpConnection", message);
    }
}
