package app.rtmp.event;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Puts the samples that a buffer hands on into the worker's queue as audio (kind 0) or video
 * (kind 1). Codec configuration is not queued: the sender makes its own sequence headers. A full
 * queue drops the new sample, or the oldest one when the buffer asks for that.
 */
public final class SampleCallback {
    public final TaskQueueWorker worker;
    public final int kind;
    public boolean dropOldestWhenFull;

    public SampleCallback(TaskQueueWorker worker, int kind) {
        this.worker = worker;
        this.kind = kind;
    }

    public void onSample(byte[] data, long presentationTimeUs, boolean keyFrame, boolean codecConfig) {
        if (codecConfig) {
            return;
        }
        LinkedBlockingQueue<Object> queue = worker.getQueue();
        RtmpSample sample = new RtmpSample(kind, data, presentationTimeUs, keyFrame);
        if (!queue.offer(sample) && dropOldestWhenFull) {
            queue.poll();
            queue.offer(sample);
        }
    }
}
