/*
 * Feeds frames into a MediaCodec running in asynchronous callback mode and hands each output
 * buffer to a listener. Frames come in through process() into a bounded queue, and the codec's
 * onInputBufferAvailable adds free input-buffer indices to a second queue. consumeQueue, guarded
 * by a lock, pairs one frame with one index whenever either side arrives. Output buffers go to the
 * listener and are then released, and rendered to the surface when render is set. The callback is
 * installed in the constructor, and MediaCodec needs it in place before configure.
 */
package net.midezo.yasea;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DataProcessor {
    /**
     * Used as the data queue's capacity when the field initialisers run; changing it later does
     * not resize the queue.
     */
    int DATA_QUEUE_SIZE = 48;
    int CODEC_BUFFER_QUEUE_SIZE = 1024;
    IResultListener resultListener;
    Surface surface;
    boolean render;
    boolean video;
    boolean encoder;
    MediaCodec mediaCodec;
    BlockingQueue<DataInfo> dataList = new LinkedBlockingQueue<>(DATA_QUEUE_SIZE);
    BlockingQueue<Integer> indexBufferQueue = new ArrayBlockingQueue<>(CODEC_BUFFER_QUEUE_SIZE);
    /**
     * Lock serialising consumeQueue between the caller of process and the codec's callback thread,
     * so a frame and an index are always taken as a pair.
     */
    Object object = new Object();

    public DataProcessor(MediaCodec mediaCodec, IResultListener resultListener, boolean render, boolean video, boolean encoder) {
        this.mediaCodec = mediaCodec;
        this.resultListener = resultListener;
        this.render = render;
        this.video = video;
        this.encoder = encoder;
        setCallBack();
    }

    public static void drainInputQueue(DataProcessor dataProcessors) {
        dataProcessors.consumeQueue();
    }

    /**
     * Moves at most one frame per call, pairing the oldest frame with the oldest free index. If
     * either queue is empty nothing happens, and the waiting item stays queued until the other
     * side arrives. The bytes are copied into the codec buffer and queued with the frame's pts and
     * no flags.
     */
    private void consumeQueue() {

        synchronized (object) {
            if (!indexBufferQueue.isEmpty() && !dataList.isEmpty()) {
                DataInfo dataInfo = dataList.poll();
                int index = indexBufferQueue.poll();
                ByteBuffer buf = mediaCodec.getInputBuffer(index);
                buf.put(dataInfo.data, 0, dataInfo.size);
                mediaCodec.queueInputBuffer(index, 0, dataInfo.size, dataInfo.pts, 0);
            }
        }

    }

    private void setCallBack() {
        try {
            mediaCodec.setCallback(new MediaCodec.Callback() {

                @Override
                public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                    e.printStackTrace();
                }

                @Override
                public void onInputBufferAvailable(MediaCodec codec, int index) {

                    try {
                        // add throws once 1024 indices are pending; the catch below only prints
                        // it.
                        indexBufferQueue.add(index);
                        drainInputQueue(DataProcessor.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {


                    try {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        if (outputBuffer != null && info.size > 0 && resultListener != null) {

                            resultListener.onProcessedData(outputBuffer, info);


                        }
                        // Every output buffer that is reached is given back to the codec, but it
                        // is rendered only when render is set and the surface is valid.
                        codec.releaseOutputBuffer(index, render && surface.isValid());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                    if (resultListener != null)
                        resultListener.onOutputFormatChanged(codec, format);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            dataList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains one pending pair first, then waits up to 1000 ms for room in the frame queue, so a
     * caller can block for about a second when 48 frames are queued and the codec offers no input
     * buffers.
     */
    public void process(byte[] data, int size, long pts) {
        try {
            consumeQueue();
            boolean res = dataList.offer(new DataInfo(data, size, pts), 1000, TimeUnit.MILLISECONDS);

            // On timeout with the queue full, every queued frame is dropped; the frame from this
            // call is not added either.
            if (!res) {
                if (dataList.size() == DATA_QUEUE_SIZE) {
                    clear();//drop frames
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Empties both queues; the codec itself is not stopped or released here.
     */
    public void stop() {
        try {
            clear();
            indexBufferQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IResultListener {
        void onProcessedData(ByteBuffer data, MediaCodec.BufferInfo info);

        void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat);
    }

    /**
     * Keeps the caller's array itself rather than a copy, so its contents must stay unchanged
     * until consumeQueue has copied it into the codec.
     */
    public class DataInfo {
        byte[] data;
        int size;
        long pts;

        public DataInfo(byte[] data, int size, long pts) {
            this.data = data;
            this.size = size;
            this.pts = pts;
        }
    }
}
