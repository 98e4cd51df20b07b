package com.evnenex.gpupixel;

/**
 * The head of the GPUPixel graph: takes RGBA frames from the app (see GPUPixelSource for what the
 * graph does without its native library).
 */
public class GPUPixelSourceRawData extends GPUPixelSource {
    private boolean destroyed;

    public static GPUPixelSourceRawData Create() {
        return new GPUPixelSourceRawData();
    }

    /** Feeds one frame of tightly or loosely packed RGBA rows (stride in bytes) into the graph. */
    public void ProcessData(byte[] data, int width, int height, int stride, int type) {
        if (destroyed || data == null) {
            return;
        }
        byte[] frame = data;
        if (stride != width * 4) {
            frame = new byte[width * height * 4];
            for (int row = 0; row < height; row++) {
                System.arraycopy(data, row * stride, frame, row * width * 4, width * 4);
            }
        }
        send(frame, width, height);
    }

    public void finalizeSourceAndDestroy() {
        destroyed = true;
        sinks.clear();
    }
}
