/*
 * Turns recorder events, posted from any thread, into messages on this handler's looper, and calls
 * the matching listener method there, so the listener runs on the thread that built the handler.
 * Each notify method sends one message: its what is one of the codes below, and its obj carries
 * the text or exception. handleMessage picks the callback by that code and casts obj back. The
 * listener is held weakly, so once it has been collected, pending and later events are dropped.
 */
package net.midezo.yasea;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Hands the recorder's events to the listener on the thread that created the handler.
 */
public class SrsRecordHandler extends Handler {
    /**
     * Message codes. Each must stay distinct, because handleMessage chooses the callback by this
     * value alone.
     */
    private static final int MSG_RECORD_PAUSE = 0;
    private static final int MSG_RECORD_RESUME = 1;
    private static final int MSG_RECORD_STARTED = 2;
    private static final int MSG_RECORD_FINISHED = 3;
    private static final int MSG_RECORD_ILLEGAL_ARGUMENT_EXCEPTION = 4;
    private static final int MSG_RECORD_IO_EXCEPTION = 5;

    public interface SrsRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    private final WeakReference<SrsRecordListener> listener;

    public SrsRecordHandler(SrsRecordListener listener) {
        // Uses the calling thread's looper when it has one, else the main looper. A thread with no
        // looper can still build this handler; its events then arrive on the main thread.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    public void notifyRecordPause() {
        sendEmptyMessage(MSG_RECORD_PAUSE);
    }

    public void notifyRecordResume() {
        sendEmptyMessage(MSG_RECORD_RESUME);
    }

    public void notifyRecordStarted(String msg) {
        // The string rides in msg.obj, and handleMessage casts it back to String for this code.
        obtainMessage(MSG_RECORD_STARTED, msg).sendToTarget();
    }

    public void notifyRecordFinished(String msg) {
        obtainMessage(MSG_RECORD_FINISHED, msg).sendToTarget();
    }

    public void notifyRecordIllegalArgumentException(IllegalArgumentException e) {
        obtainMessage(MSG_RECORD_ILLEGAL_ARGUMENT_EXCEPTION, e).sendToTarget();
    }

    public void notifyRecordIOException(IOException e) {
        obtainMessage(MSG_RECORD_IO_EXCEPTION, e).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // The weak reference yields null once the listener has been collected, and the event is
        // then dropped silently.
        SrsRecordListener l = listener.get();
        if (l == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RECORD_PAUSE:
                l.onRecordPause();
                break;
            case MSG_RECORD_RESUME:
                l.onRecordResume();
                break;
            case MSG_RECORD_STARTED:
                l.onRecordStarted((String) msg.obj);
                break;
            case MSG_RECORD_FINISHED:
                l.onRecordFinished((String) msg.obj);
                break;
            case MSG_RECORD_ILLEGAL_ARGUMENT_EXCEPTION:
                l.onRecordIllegalArgumentException((IllegalArgumentException) msg.obj);
                break;
            case MSG_RECORD_IO_EXCEPTION:
                l.onRecordIOException((IOException) msg.obj);
                break;
            default:
                break;
        }
    }
}
