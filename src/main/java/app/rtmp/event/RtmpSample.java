package app.rtmp.event;

/**
 * One encoded sample waiting in the worker's queue: video (kind 1) or audio (kind 0).
 */
public final class RtmpSample {
    public final int kind;
    public final byte[] data;
    public final long presentationTimeUs;
    public final boolean keyFrame;

    public RtmpSample(int kind, byte[] data, long presentationTimeUs, boolean keyFrame) {
        this.kind = kind;
        this.data = data;
        this.presentationTimeUs = presentationTimeUs;
        this.keyFrame = keyFrame;
    }
}
