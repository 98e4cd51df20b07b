/*
 * Keeps one lazily loaded face detector per detection source and runs RGBA detection on it.
 * getFaceDetector registers a Detector as loading, builds its native detector on a shared
 * single-thread executor, then marks it ready and runs an optional callback. detectFaceRgba
 * returns an empty result until then. destroy releases the built detectors and empties the map.
 */
package com.evnenex.gpupixel;

import app.deviceinfo.AppUtils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class FaceNative {

    Map<DetectionSource, Detector> faceDetectorMap = new HashMap<>();

    public FaceNative(Context context) {
        if (!initialized) {
            GPUPixel.Init(context);
            initialized = true;
        }
    }

    public static class Detector {
        FaceDetectorCustom faceDetector;

        /**
         * Volatile so a caller reading 2 also sees the faceDetector assigned before it on the
         * loading thread.
         */
        volatile int status;  // 0 -- not create , 1 - loading, 2 - ok
        long lastDetectTime;
        long lastFailTime;

        private Detector() {}
    }

    boolean initialized;

    public void destroy() {
        for (Detector detector : faceDetectorMap.values()) {
            if (detector.faceDetector != null) {
                detector.faceDetector.destroy();
            }
        }
        faceDetectorMap.clear();
    }

    public static class FaceData {
        float[] result;

        public float[] getResult() {
            return result;
        }
    }

    public FaceData detectFaceRgba(byte[] data, int width, int height, boolean isFront, DetectionSource source) {
        FaceData ret = new FaceData();
        // The first call for a source only starts loading, so it returns an empty result.
        Detector detector = getFaceDetector(source, null);
        if (detector.status == 2){
            ret.result = detect(detector, data, width, height, isFront);
            return ret;
        }else{
            ret.result = new float[0];
            return ret;
        }
    }

        private float[] detect(Detector detector, byte[] data, int w, int h, boolean isFront){
        // Row stride assumes four bytes per pixel, e.g. width 720 gives 2880.
        float[] res = detector.faceDetector.detect(data, w, h, 4 * w, isFront?0: 1, 1, FaceDetectorCustom.GPUPIXEL_MODE_FMT_PICTURE);
        return res;
    }

    public enum DetectionSource {
        SWAP_SOURCE,
        SWAP_LIVE,
        FACE_MASK,
        SWAP_OR_MASK,
        FACE_GIFT,
        EFFECT,
        OBJECT_FLY,
        GPU_FILTER
    }

    public Detector getFaceDetector(DetectionSource type, Runnable runnable) {

        Detector detector = faceDetectorMap.get(type);

        if (detector == null) {
            // Stored before loading so repeated calls for this source reuse it instead of loading
            // again.
            Detector finalDetector = detector = new Detector();
            detector.status = 1; // loading
            faceDetectorMap.put(type, finalDetector);
            final DetectionSource finalType = type;

            // so not block the main thread
            Runnable runnable1 = new Runnable() {
                @Override
                public void run() {
                    try {
                        // SWAP_SOURCE uses model type 0, every other source model type 1.
                        finalDetector.faceDetector = new FaceDetectorCustom(DetectionSource.SWAP_SOURCE.equals(finalType)?0:1);
                        finalDetector.status = 2;
                        // If construction throws, status stays 1 and the callback never runs.
                        if (runnable != null) {
                            runnable.run();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            try {
                if (AppUtils.executor == null){
                    AppUtils.executor = Executors.newSingleThreadExecutor();
                }
                AppUtils.executor.execute(runnable1);
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            // An existing entry runs the callback at once on this thread, even while it is still
            // loading.
            if (runnable != null) {
                runnable.run();
            }
        }
        return detector;
    }

}
