package net.midezo.yasea;

import app.deviceinfo.AppUtils;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a video track with MediaCodec on its own thread and feeds raw frames to
 * MediaMessageManager, paced against the wall clock.
 */
public class VideoMessageDecoder {

    private static final int TIMEOUT_US = 1000;

    private MediaCodec mediaCodec;
    MediaExtractor mediaExtractor;
    MediaFormat format;
    String mimeType;
    private volatile boolean stopped;
    /**
     * Fallback size, used only if the track format lacks width or height. yuvformat 0 means no
     * known color format has been reported yet.
     */
    int rotation, width = 144, height = 176, yuvformat = 0;
    long totalPauseTime = 0;
    Long pauseStartTime;
    Image firstOutputImage = null;
    MediaMessageManager mediaMessageManager;
    Runnable videoDecoderRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AppUtils.setThreadName(2054);
                decode();
            } catch (Exception e) {
                e.printStackTrace();
                mediaMessageManager.doOnComplete();
            }
        }
    };

    public VideoMessageDecoder(MediaMessageManager mediaMessageManager, MediaExtractor mediaExtractor,
                               MediaFormat format, String mimeType, int rotation) {
        this.mediaMessageManager = mediaMessageManager;
        this.mediaExtractor = mediaExtractor;
        this.format = format;
        this.mimeType = mimeType;
        this.rotation = rotation;
        try {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void decode() {
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] bytes = null;
            long startTime = System.currentTimeMillis();
            long timestamp = startTime;
            int inIndex, outIndex;
            boolean inputDone = false;
            while (!stopped) {
                // Pausing comes from the manager's isPaused, not from pause() here. The last frame
                // is re-sent every 20 ms so the output keeps receiving frames.
                if (mediaMessageManager.isPaused()) {
                    // while paused, keep feeding the last decoded frame
                    try {
                        if (bytes != null && bytes.length > 0)
                            mediaMessageManager.embedVideoMessageFrameBuffer(bytes, width, height, rotation, yuvformat);
                        Thread.sleep(20);
                        continue;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }
                }
                inIndex = inputDone ? -1 : mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buf = mediaCodec.getInputBuffer(inIndex);
                    int sampleSize = mediaExtractor.readSampleData(buf, 0);
                    if (sampleSize > 0) {
                        // Sample time in microseconds >>10 is roughly milliseconds: 1,000,000 us
                        // gives 976 ms. Accumulated pause time pushes the schedule later.
                        timestamp = startTime + (mediaExtractor.getSampleTime() >> 10) + totalPauseTime;
                        mediaCodec.queueInputBuffer(inIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                        mediaExtractor.advance();
                    } else {
                        mediaCodec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    }
                }

                outIndex = mediaCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Only the first output image is read, to take the real decoded size, which
                    // can differ from the container's values.
                    if (firstOutputImage == null) {
                        firstOutputImage = mediaCodec.getOutputImage(outIndex);
                        if (firstOutputImage != null) {
                            width = firstOutputImage.getWidth();
                            height = firstOutputImage.getHeight();
                        }
                    }
                    // Hold the frame until the wall clock reaches the scheduled time.
                    while (timestamp > System.currentTimeMillis()) {
                        Thread.sleep(10);
                    }
                    ByteBuffer bufout = mediaCodec.getOutputBuffer(outIndex);
                    if (info.size > 0) {
                        bytes = new byte[info.size];
                        bufout.get(bytes);
                        mediaMessageManager.embedVideoMessageFrameBuffer(bytes, width, height, rotation, yuvformat);
                    }
                    bufout.clear();
                    mediaCodec.releaseOutputBuffer(outIndex, false);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    format = mediaCodec.getOutputFormat();
                    MediaFormat newFormat = format;
                    if (newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        int newFormatInt = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        // 1 marks planar and 2 semi-planar YUV420. Any other format leaves
                        // yuvformat unchanged.
                        if (newFormatInt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            yuvformat = 1;
                        } else if (newFormatInt == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            yuvformat = 2;
                        }
                    }
                    try {
                        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                            rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // End of stream reported by the codec also ends the loop.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    stopped = true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleanup always runs on the decoder thread, whichever way the loop ended.
            stop();
            release();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only records when the pause began. resume() turns it into accumulated delay.
     */
    public void pause() {
        pauseStartTime = System.currentTimeMillis();
    }

    /**
     * References are nulled, so a repeated call only notifies doOnComplete again.
     */
    public void release() {
        try {
            if (mediaCodec != null) {
                try {
                    try {
                        mediaCodec.stop();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    mediaCodec.release();
                    mediaCodec = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                    mediaExtractor = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            mediaMessageManager.doOnComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void resume() {
        if (pauseStartTime != null) {
            totalPauseTime += (System.currentTimeMillis() - pauseStartTime);
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * The format is completed before configure, which must precede MediaCodec.start. With no
     * surface, output arrives in buffers, which is what decode reads.
     */
    public void start() throws IOException {
        SrsEncoder.VideoCodec videoCodec = SrsEncoder.chooseMediaCodecForExternalUsage(mimeType, false);
        mediaCodec = MediaCodec.createByCodecName(videoCodec.getCodecInfo().getName());
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, mediaMessageManager.getStreamingFrameRate());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, videoCodec.getColorFormat());
        mediaCodec.configure(format, null, null, 0);
        mediaCodec.start();
        Thread videoDecoderThread = new Thread(videoDecoderRunnable);
        videoDecoderThread.start();
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Only sets the flag. The decoder thread itself releases the codec and extractor when it
     * leaves the loop.
     */
    public void stopExternally(boolean officialStop) {
        stop();
    }
}
