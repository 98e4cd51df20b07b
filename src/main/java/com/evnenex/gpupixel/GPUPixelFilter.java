package com.evnenex.gpupixel;

import java.util.HashMap;
import java.util.Map;

/**
 * A GPUPixel filter in the graph, made by name ("BeautyFaceFilter", "SketchFilter", ...), with its
 * properties. The filters that work on a face take the landmarks as the "face_landmark" property.
 * Without the GPUPixel native library the filter keeps its properties and passes frames on
 * unchanged (see GPUPixelSource).
 */
public class GPUPixelFilter extends GPUPixelSource implements GPUPixelSink {
    private final String name;
    private final Map<String, Object> properties = new HashMap<>();
    private boolean destroyed;

    private GPUPixelFilter(String name) {
        this.name = name;
    }

    public static GPUPixelFilter Create(String name) {
        return new GPUPixelFilter(name);
    }

    public String getName() {
        return name;
    }

    /** The beauty, lipstick, blusher and reshape filters work on the face's landmarks. */
    public boolean isFaceDetectionRequired() {
        return "BeautyFaceFilter".equals(name) || "LipstickFilter".equals(name) || "BlusherFilter".equals(name)
                || "FaceReshapeFilter".equals(name);
    }

    public void SetProperty(String property, float value) {
        properties.put(property, value);
    }

    public void SetProperty(String property, double value) {
        properties.put(property, (float) value);
    }

    public void SetProperty(String property, float[] value) {
        properties.put(property, value);
    }

    public Object GetProperty(String property) {
        return properties.get(property);
    }

    public void finalizeFilterAndDestroy() {
        destroyed = true;
        sinks.clear();
        properties.clear();
    }

    @Override
    public long getNativeClassID() {
        return mNativeClassID;
    }

    @Override
    protected void send(byte[] rgba, int width, int height) {
        if (!destroyed) {
            super.send(rgba, width, height);
        }
    }
}
