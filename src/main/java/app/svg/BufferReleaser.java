package app.svg;

import java.nio.ByteBuffer;

import org.webrtc.JniCommon;

/**
 * Frees the native buffers behind a filtered frame once WebRTC releases the I420 buffer wrapping
 * them (kind 2, FaceFilterRenderer: the RGBA read-back and the Y, U and V planes).
 */
public final class BufferReleaser implements Runnable {
    public final ByteBuffer rgba;
    public final ByteBuffer y;
    public final ByteBuffer u;
    public final ByteBuffer v;
    public final int kind;

    public BufferReleaser(ByteBuffer rgba, ByteBuffer y, ByteBuffer u, ByteBuffer v, int kind) {
        this.rgba = rgba;
        this.y = y;
        this.u = u;
        this.v = v;
        this.kind = kind;
    }

    @Override
    public void run() {
        JniCommon.nativeFreeByteBuffer(rgba);
        JniCommon.nativeFreeByteBuffer(y);
        JniCommon.nativeFreeByteBuffer(u);
        JniCommon.nativeFreeByteBuffer(v);
    }
}
