package org.webrtc;

import android.content.Context;

/**
 * Stand-in for org.webrtc.CameraVideoCapturer from WebRTC's Android SDK, which Maven Central does not
 * serve (nor the native engine behind it): only the members that this app calls, keeping what they
 * are given. switchCamera(handler, cameraId) is the form of the app's own WebRTC build.
 */
public interface CameraVideoCapturer {
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);
    }

    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);

    boolean isScreencast();

    void dispose();
}
