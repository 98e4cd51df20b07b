/*
 * Lists the device's cameras through the system CameraManager and hands out a capturer that only
 * keeps its state, so it never captures.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Stand-in for org.webrtc.Camera2Enumerator from WebRTC's Android SDK, which Maven Central does not
 * serve: the device's cameras as the system's CameraManager lists them, and a capturer for one of
 * them that keeps its state (no frames are produced without the native engine).
 */
public class Camera2Enumerator {
    public final Context context;
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.context = context;
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public String[] getDeviceNames() {
        try {
            return cameraManager == null ? new String[0] : cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // The events handler is ignored, so camera errors never reach it.
        return new Capturer(this, deviceName);
    }

    private static final class Capturer implements CameraVideoCapturer {
        private final Camera2Enumerator enumerator;
        private String cameraName;
        private CapturerObserver observer;
        private boolean capturing;

        Capturer(Camera2Enumerator enumerator, String cameraName) {
            this.enumerator = enumerator;
            this.cameraName = cameraName;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
            this.observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            // WebRTC's capturer reports the start only after the camera has opened, and then
            // delivers frames; this stub reports success at once and never calls onFrameCaptured.
            capturing = true;
            if (observer != null) {
                observer.onCapturerStarted(true);
            }
        }

        @Override
        public void stopCapture() {
            if (capturing && observer != null) {
                observer.onCapturerStopped();
            }
            capturing = false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
            this.cameraName = cameraName;
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
            }
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void dispose() {
            stopCapture();
        }
    }
}
