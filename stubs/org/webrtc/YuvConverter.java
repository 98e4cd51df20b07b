package org.webrtc;

import app.render.FaceFilterRenderer;

/**
 * Stand-in for org.webrtc.YuvConverter of the app's own WebRTC build (not served by Maven Central):
 * the converter of a capture thread, whose GPU drawer is the app's FaceFilterRenderer.
 */
public class YuvConverter {
    private FaceFilterRenderer gpuDrawer;

    public synchronized FaceFilterRenderer getGpuDrawer() {
        if (gpuDrawer == null) {
            gpuDrawer = new FaceFilterRenderer();
        }
        return gpuDrawer;
    }
}
