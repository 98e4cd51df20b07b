package org.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for org.webrtc.SurfaceTextureHelper from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class SurfaceTextureHelper {
    private final Handler handler;
    private final HandlerThread thread;

    private SurfaceTextureHelper(HandlerThread thread) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(thread);
    }

    public Handler getHandler() {
        return handler;
    }

    public void dispose() {
        thread.quitSafely();
    }

    private final YuvConverter yuvConverter = new YuvConverter();
    public boolean listening;

    public YuvConverter getYuvConverter() {
        return yuvConverter;
    }

    public void startListening(VideoSink listener) {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }
}
