/*
 * Holds the latest frame that a GPUPixelSource handed it through receive, so the app reads the
 * RGBA bytes and the size back after feeding the graph.
 */
package com.evnenex.gpupixel;

/**
 * The end of the GPUPixel graph: keeps the last RGBA frame that reached it.
 */
public class GPUPixelSinkRawData implements GPUPixelSink {
    private byte[] rgba;
    private int width;
    private int height;

    public static GPUPixelSinkRawData Create() {
        return new GPUPixelSinkRawData();
    }

    /**
     * Keeps the array itself, not a copy; each new frame replaces all three fields.
     */
    void receive(byte[] data, int width, int height) {
        this.rgba = data;
        this.width = width;
        this.height = height;
    }

    public byte[] GetRgbaBuffer() {
        return rgba;
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }

    public void finalizeSinkAndDestroy() {
        rgba = null;
    }

    @Override
    public long getNativeClassID() {
        return 0L;
    }
}
