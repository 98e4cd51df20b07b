package app.face;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.webrtc.VideoFrame;

/**
 * One camera frame on its way through the face filters. format says which field holds the
 * picture (FrameConverter's codes): 1 bitmap, 2 NV21 bytes in data, 3 the WebRTC frame and its I420
 * buffer, 4 RGBA bytes in data. scaledData is the smaller NV21 copy that faces are detected on.
 */
public final class FrameHolder {
    public int format;
    public Bitmap bitmap;
    public byte[] data;
    public int width;
    public int height;
    public VideoFrame frame;
    public VideoFrame.I420Buffer i420;

    // the detection copy
    public byte[] scaledData;
    public int scaledWidth;
    public int scaledHeight;
    // faces found on the detection copy, at the size they were found at
    public ArrayList faces;
    public int facesWidth;
    public int facesHeight;

    // where an overlay goes on the frame; 0 centres it
    public int offsetX;
    public int offsetY;

    // what is handed to the encoder
    public byte[] output;
    public int outputWidth;
    public int outputHeight;

    // the GL texture that the preview draws
    public int textureId;
    public int textureWidth;
    public int textureHeight;

    // ready: the filtered picture may be delivered; delivered: it was
    public boolean ready;
    public boolean delivered;
    public FrameResultHandler callback;
    public FrameResultHandler resultHandler;
    public MarbleRenderState pendingEvent;
}
