package engine;

import app.face.FaceDetector;

/**
 * The face landmark engine that face swapping needs: init loads it (the detector's native side)
 * once, before a swap source's frames are searched for faces.
 */
public final class FaceEngine {
    private FaceEngine() {
    }

    public static synchronized void init() {
        FaceDetector.getInstance().getFaceNative();
    }
}
