package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;

/**
 * Stand-in for com.github.faucamp.simplertmp.RtmpHandler (SimpleRtmp as shipped with yasea, not served
 * by Maven Central): the connection's events, posted as messages and handed to the RtmpListener on
 * the thread of the looper that built the handler.
 */
public class RtmpHandler extends Handler {
    private static final int MSG_RTMP_CONNECTING = 0;
    private static final int MSG_RTMP_CONNECTED = 1;
    private static final int MSG_RTMP_VIDEO_STREAMING = 2;
    private static final int MSG_RTMP_AUDIO_STREAMING = 3;
    private static final int MSG_RTMP_STOPPED = 4;
    private static final int MSG_RTMP_DISCONNECTED = 5;
    private static final int MSG_RTMP_VIDEO_FPS_CHANGED = 6;
    private static final int MSG_RTMP_VIDEO_BITRATE_CHANGED = 7;
    private static final int MSG_RTMP_AUDIO_BITRATE_CHANGED = 8;
    private static final int MSG_RTMP_SOCKET_EXCEPTION = 9;
    private static final int MSG_RTMP_IO_EXCEPTION = 10;
    private static final int MSG_RTMP_ILLEGAL_ARGUMENT_EXCEPTION = 11;
    private static final int MSG_RTMP_ILLEGAL_STATE_EXCEPTION = 12;
    private static final int MSG_RTMP_FRAME_SENT = 13;

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected(String msg);

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(long bitrate);

        void onRtmpAudioBitrateChanged(long bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onRtmpFrameSent();
    }

    private final WeakReference<RtmpListener> listener;

    public RtmpHandler(RtmpListener listener) {
        // When the calling thread has no looper, this stub falls back to the main looper, so the
        // listener's callbacks then run on the main thread. Android's Handler built with no looper
        // argument would instead throw on such a thread.
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    public void notifyRtmpConnecting(String msg) {
        obtainMessage(MSG_RTMP_CONNECTING, msg).sendToTarget();
    }

    public void notifyRtmpConnected(String msg) {
        obtainMessage(MSG_RTMP_CONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpVideoStreaming() {
        sendEmptyMessage(MSG_RTMP_VIDEO_STREAMING);
    }

    public void notifyRtmpAudioStreaming() {
        sendEmptyMessage(MSG_RTMP_AUDIO_STREAMING);
    }

    public void notifyRtmpStopped() {
        sendEmptyMessage(MSG_RTMP_STOPPED);
    }

    public void notifyRtmpDisconnected(String msg) {
        obtainMessage(MSG_RTMP_DISCONNECTED, msg).sendToTarget();
    }

    public void notifyRtmpVideoFpsChanged(double fps) {
        obtainMessage(MSG_RTMP_VIDEO_FPS_CHANGED, fps).sendToTarget();
    }

    public void notifyRtmpVideoBitrateChanged(long bitrate) {
        obtainMessage(MSG_RTMP_VIDEO_BITRATE_CHANGED, bitrate).sendToTarget();
    }

    public void notifyRtmpAudioBitrateChanged(long bitrate) {
        obtainMessage(MSG_RTMP_AUDIO_BITRATE_CHANGED, bitrate).sendToTarget();
    }

    public void notifyRtmpSocketException(SocketException e) {
        obtainMessage(MSG_RTMP_SOCKET_EXCEPTION, e).sendToTarget();
    }

    public void notifyRtmpIOException(IOException e) {
        obtainMessage(MSG_RTMP_IO_EXCEPTION, e).sendToTarget();
    }

    public void notifyRtmpIllegalArgumentException(IllegalArgumentException e) {
        obtainMessage(MSG_RTMP_ILLEGAL_ARGUMENT_EXCEPTION, e).sendToTarget();
    }

    public void notifyRtmpIllegalStateException(IllegalStateException e) {
        obtainMessage(MSG_RTMP_ILLEGAL_STATE_EXCEPTION, e).sendToTarget();
    }

    public void notifyRtmpFrameSent() {
        sendEmptyMessage(MSG_RTMP_FRAME_SENT);
    }

    @Override
    public void handleMessage(Message msg) {
        RtmpListener l = listener.get();
        if (l == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RTMP_CONNECTING:
                l.onRtmpConnecting((String) msg.obj);
                break;
            case MSG_RTMP_CONNECTED:
                l.onRtmpConnected((String) msg.obj);
                break;
            case MSG_RTMP_VIDEO_STREAMING:
                l.onRtmpVideoStreaming();
                break;
            case MSG_RTMP_AUDIO_STREAMING:
                l.onRtmpAudioStreaming();
                break;
            case MSG_RTMP_STOPPED:
                l.onRtmpStopped();
                break;
            case MSG_RTMP_DISCONNECTED:
                l.onRtmpDisconnected((String) msg.obj);
                break;
            case MSG_RTMP_VIDEO_FPS_CHANGED:
                l.onRtmpVideoFpsChanged((Double) msg.obj);
                break;
            case MSG_RTMP_VIDEO_BITRATE_CHANGED:
                l.onRtmpVideoBitrateChanged((Long) msg.obj);
                break;
            case MSG_RTMP_AUDIO_BITRATE_CHANGED:
                l.onRtmpAudioBitrateChanged((Long) msg.obj);
                break;
            case MSG_RTMP_SOCKET_EXCEPTION:
                l.onRtmpSocketException((SocketException) msg.obj);
                break;
            case MSG_RTMP_IO_EXCEPTION:
                l.onRtmpIOException((IOException) msg.obj);
                break;
            case MSG_RTMP_ILLEGAL_ARGUMENT_EXCEPTION:
                l.onRtmpIllegalArgumentException((IllegalArgumentException) msg.obj);
                break;
            case MSG_RTMP_ILLEGAL_STATE_EXCEPTION:
                l.onRtmpIllegalStateException((IllegalStateException) msg.obj);
                break;
            case MSG_RTMP_FRAME_SENT:
                l.onRtmpFrameSent();
                break;
            default:
                break;
        }
    }
}
