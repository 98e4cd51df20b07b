/*
 * Moves encoder events from the encoding threads to the thread that built the handler. Each notify
 * method posts a message, and handleMessage calls the matching listener method on that thread. The
 * listener is held weakly, so once it has been collected its events are dropped.
 */
package net.midezo.yasea;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the encoder's events (a weak or recovered network, a codec that refused its settings) to
 * the listener on the thread that created the handler.
 */
public class SrsEncodeHandler extends Handler {
    /**
     * Message codes; handleMessage ignores any other code.
     */
    private static final int MSG_NETWORK_WEAK = 0;
    private static final int MSG_NETWORK_RESUME = 1;
    private static final int MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION = 2;

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    private final WeakReference<SrsEncodeListener> listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        // Binds to the creating thread's looper, or to the main looper when that thread has none,
        // so construction on a thread without a looper does not throw.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    public void notifyNetworkWeak() {
        sendEmptyMessage(MSG_NETWORK_WEAK);
    }

    public void notifyNetworkResume() {
        sendEmptyMessage(MSG_NETWORK_RESUME);
    }

    public void notifyEncodeIllegalArgumentException(IllegalArgumentException e) {
        // The exception travels in msg.obj and is cast back in handleMessage.
        obtainMessage(MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION, e).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        SrsEncodeListener l = listener.get();
        if (l == null) {
            return;
        }
        switch (msg.what) {
            case MSG_NETWORK_WEAK:
                l.onNetworkWeak();
                break;
            case MSG_NETWORK_RESUME:
                l.onNetworkResume();
                break;
            case MSG_ENCODE_ILLEGAL_ARGUMENT_EXCEPTION:
                l.onEncodeIllegalArgumentException((IllegalArgumentException) msg.obj);
                break;
            default:
                break;
        }
    }
}
