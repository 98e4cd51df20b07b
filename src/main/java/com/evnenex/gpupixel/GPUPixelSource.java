package com.evnenex.gpupixel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the GPUPixel graph that sends its picture on to sinks. The GPUPixel native library is
 * not part of this build, so the graph is kept on the Java side: a frame is handed down the chain
 * unchanged, which is what the chain gives when no filter can run.
 */
public abstract class GPUPixelSource {
    protected final List<GPUPixelSink> sinks = new ArrayList<>();
    protected long mNativeClassID;

    public GPUPixelSource AddSink(GPUPixelSink sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
        return this;
    }

    public void RemoveAllSinks() {
        sinks.clear();
    }

    /** Passes the frame to every sink. */
    protected void send(byte[] rgba, int width, int height) {
        for (GPUPixelSink sink : sinks) {
            if (sink instanceof GPUPixelFilter) {
                ((GPUPixelFilter) sink).send(rgba, width, height);
            } else if (sink instanceof GPUPixelSinkRawData) {
                ((GPUPixelSinkRawData) sink).receive(rgba, width, height);
            }
        }
    }
}
