/*
 * Decodes a video file into bitmaps and stores the frames in which faces were found. prepare reads
 * rotation metadata, opens a MediaExtractor on the first video track, then configures and starts a
 * MediaCodec without a surface, so output arrives in byte buffers, and starts a thread built from
 * ViewTask. decodeLoop feeds samples in, converts each output frame to a scaled RGBA bitmap and
 * hands it to FaceDetector. pushFrame takes a bitmap with its faces, computes face points and
 * pushes a FrameResult into frameRing. The static endOfStream flag gates decodeLoop and is set by
 * end of input, the frame limit and stop.
 */
package app.galberio;

import app.capture.ViewTask;
import app.broadcast.VideoRendererRegistry;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.face.FaceDetector;
import app.gifts.ActionDispatcher;
import app.live.overlay.FrameSequence;

import R.IntPair;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.evnenex.gpupixel.FaceNative;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import net.midezo.yasea.SrsEncoder;

public final class VideoFrameDecoder {
    /**
     * Static, so it is shared by every instance. decodeLoop runs only while it is false, so it
     * must be cleared before the loop starts.
     */
    public static boolean endOfStream = true;
    public LiveVideoBroadcastActivity activity;
    public int colorFormat;
    public FrameSequence frameRing;
    public String mimeType;
    public MediaCodec codec;
    public MediaExtractor extractor;
    public MediaFormat format;
    public int frameCount;
    public int rotation;
    public IntPair scaleInfo;
    public int videoHeight;
    public Thread decodeThread;
    /**
     * Threads waiting on this monitor are woken once decodeLoop exits.
     */
    public Object lock;
    public int videoWidth;
    // where GalbeRioRenderer starts a new swap source's reading and its count of frames not yet taken
    public int readPosition;
    public int pendingFrames;

    /**
     * Recycles each stored bitmap and drops its faces, then replaces the item array and resets the
     * count and indices. A null ring makes this a no-op, and exceptions are reported.
     */
    public final void clearFrames() {
        try {
            FrameSequence ringBuffer = this.frameRing;
            if (ringBuffer != null) {
                int size = ringBuffer.capacity;
                ringBuffer.tail = 0;
                int i = 0;
                while (i < size) {
                    FrameResult frame = (FrameResult) this.frameRing.items[i];
                    if (frame != null) {
                        frame.bitmap.recycle();
                        frame.bitmap = null;
                        frame.faces = null;
                    }
                    i++;
                }
                FrameSequence ringBuffer2 = this.frameRing;
                ringBuffer2.items = new Object[ringBuffer2.capacity];
                ringBuffer2.count = 0;
                ringBuffer2.tail = -1;
                ringBuffer2.head = -1;
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Each pass may queue one input sample and take one output buffer, both with a 1000 µs
     * timeout. A negative index only means nothing was ready this pass.
     */
    public final void decodeLoop() {
        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            this.frameCount = 0;
            while (!endOfStream) {
                int inputBufferIndex = this.codec.dequeueInputBuffer((long) 1000);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = this.codec.getInputBuffer(inputBufferIndex);
                    int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
                    // A non-positive size means the extractor has no more samples, so an empty
                    // end-of-stream buffer is queued and the loop ends after this pass.
                    if (sampleSize > 0) {
                        this.codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, this.extractor.getSampleTime(), 0);
                        this.extractor.advance();
                    } else {
                        this.codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfStream = true;
                    }
                }
                int outputBufferIndex = this.codec.dequeueOutputBuffer(bufferInfo, (long) 1000);
                if (outputBufferIndex >= 0) {
                    if (bufferInfo.size > 0) {
                        // Position and limit confine the buffer to the bytes the codec reported
                        // before they are copied out.
                        ByteBuffer outputBuffer = this.codec.getOutputBuffer(outputBufferIndex);
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                        byte[] nv12 = new byte[outputBuffer.remaining()];
                        outputBuffer.get(nv12);

                        // Read from format, which after an output format change is the codec's
                        // output format.
                        this.videoWidth = this.format.getInteger("width");
                        this.videoHeight = this.format.getInteger("height");

                        int galbeRioWidth = SrsEncoder.FACE_SWAP_WIDTH;
                        // Target height keeps the ratio first to second, so first 4, second 3 and
                        // width 360 give 480. Each side is then clamped on its own, so a 640x360
                        // video yields 360x360.
                        int galbeRioHeight = Math.round(this.scaleInfo.first * galbeRioWidth / this.scaleInfo.second);
                        if (galbeRioWidth > this.videoWidth) {
                            galbeRioWidth = this.videoWidth;
                        }
                        if (galbeRioHeight > this.videoHeight) {
                            galbeRioHeight = this.videoHeight;
                        }

                        // Scales, rotates and converts to I420 using the colorFormat code. A null
                        // result leaves original null, so no detection runs for this frame.
                        byte[] i420 = YuvNative.a().yuvlib_NV420ToI420(nv12, this.videoWidth, this.videoHeight, galbeRioWidth, galbeRioHeight, false, this.rotation, this.colorFormat);

                        Bitmap original;
                        ImageLoader.getInstance();
                        VideoRendererRegistry glReader = VideoRendererRegistry.getLiveInstance();
                        if (i420 != null) {
                            byte[] rgba;
                            // The RGBA conversion runs under the registry's lock, so it is
                            // serialized with other holders of that lock.
                            synchronized (glReader.lock) {
                                rgba = YuvNative.a().yuvlib_NV21toRGBA(i420, galbeRioWidth, galbeRioHeight);
                            }
                            ImageLoader.getInstance();
                            // ARGB_8888 takes 4 bytes per pixel, so rgba must hold width × height
                            // × 4 bytes.
                            original = Bitmap.createBitmap(galbeRioWidth, galbeRioHeight, Bitmap.Config.ARGB_8888);
                            original.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
                        } else {
                            glReader.getClass();
                            original = null;
                        }
                        // The frame bytes were already copied into nv12, so the buffer can go back
                        // to the codec before detection.
                        this.codec.releaseOutputBuffer(outputBufferIndex, true);

                        if (original != null) {
                            FaceDetector.getInstance().detectBitmap(original, true, FaceNative.DetectionSource.SWAP_SOURCE, new ActionDispatcher(this, original, 27));
                        }

                        // frameCount rises only in pushFrame, so decoding stops once more than 100
                        // frames with faces have been stored.
                        if (this.frameCount > 100) {
                            endOfStream = true;
                        }
                    }
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Maps the color format to code 1 for planar and 2 for semi-planar. Other
                    // values keep the previous code, and a reported rotation overrides the
                    // metadata value.
                    this.format = this.codec.getOutputFormat();
                    int color;
                    if (this.format.containsKey("color-format")) {
                        color = this.format.getInteger("color-format");
                        if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            this.colorFormat = 1;
                        } else if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            this.colorFormat = 2;
                        }
                    }
                    if (this.format.containsKey("rotation-degrees")) {
                        this.rotation = this.format.getInteger("rotation-degrees");
                    }
                }
                // An end-of-stream flag on an output buffer also ends the loop.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    endOfStream = true;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, false);
        } finally {
            // Runs on every exit, including after an exception, so the codec and extractor are
            // released and waiters on lock are woken.
            releaseCodec();
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    /**
     * A failing stop does not prevent release. Fields are nulled, so a second call does nothing.
     */
    public final void releaseCodec() {
        try {
            if (this.codec != null) {
                try {
                    try {
                        this.codec.stop();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    this.codec.release();
                    this.codec = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.extractor != null) {
                try {
                    this.extractor.release();
                    this.extractor = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, false);
        }
    }

    public final void prepare(File mediaFile) throws IOException {
        AssetFileDescriptor afd = null;
        MediaMetadataRetriever retriever = null;
        String path = mediaFile.getAbsolutePath();
        try {
            retriever = new MediaMetadataRetriever();
            if (path.contains("android_asset")) {
                // Skips the 13 letters of "android_asset" plus the following slash, so
                // ".../android_asset/videos/a.mp4" opens "videos/a.mp4".
                String relativeAssetPath = path.substring(path.indexOf("android_asset") + 14);
                afd = activity.getAssets().openFd(relativeAssetPath);
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                retriever.setDataSource(path);
            }
            // The value under key 24 is parsed into rotation when it is not empty; a failure is
            // only reported.
            String rotationStr = retriever.extractMetadata(24);
            if (!AppUtils.isEmpty(rotationStr)) {
                this.rotation = Integer.parseInt(rotationStr);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, false);
        } finally {
            if (retriever != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.release();
                    }
                    retriever.release();
                } catch (Exception e2) {
                    CrashReporter.instance.report(e2, false);
                }
            }
        }
        // Reuses the asset descriptor opened above. It is closed only after the extractor has
        // taken its data source.
        this.extractor = new MediaExtractor();
        try {
            if (afd != null) {
                this.extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                this.extractor.setDataSource(path);
            }
        } catch (IOException e22) {
            CrashReporter.instance.report(e22, false);
            // Rethrown after reporting, so the caller sees the failure and no codec is created.
            throw e22;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e4) {
                    // ignored
                }
            }
        }
        // Selects the first track whose MIME type starts with "video/". Without one, format and
        // mimeType keep the last track's values and no track is selected.
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            this.format = this.extractor.getTrackFormat(i);
            this.mimeType = this.format.getString("mime");
            if (this.mimeType.startsWith("video/")) {
                this.extractor.selectTrack(i);
                break;
            }
        }
        SrsEncoder.VideoCodec selected = SrsEncoder.chooseMediaCodecForExternalUsage(this.mimeType, false);
        this.codec = MediaCodec.createByCodecName(selected.getCodecInfo().getName());
        // Writes the chosen codec's color format into the track format before configure,
        // requesting that output layout.
        this.format.setInteger("color-format", selected.getColorFormat());
        this.codec.configure(this.format, null, null, 0);
        this.codec.start();
        this.decodeThread = new Thread(new ViewTask(this, 18));
        this.decodeThread.start();
    }

    /**
     * Runs under GalbeRioRenderer.lock. Frames are cleared even when decoding had already ended.
     */
    public final void stop() {
        synchronized (GalbeRioRenderer.lock) {
            // Only a running decode is interrupted and joined, for up to 5000 ms, but the frames
            // are cleared either way.
            if (!endOfStream) {
                endOfStream = true;
                try {
                    if (this.decodeThread != null) {
                        try {
                            this.decodeThread.interrupt();
                        } catch (Exception e) {
                            CrashReporter.instance.report(e, true);
                        }
                        this.decodeThread.join(5000);
                        this.decodeThread = null;
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.report(e2, false);
                }
            }
            clearFrames();
        }
    }

    /**
     * Frames without faces are neither stored nor counted.
     */
    public static void pushFrame(VideoFrameDecoder self, ArrayList faces, Bitmap rotatedBitmap) {
        try {
            if (faces.size() > 0) {
                // Emptying the shared history makes computeFacePoints take these faces as they are
                // instead of comparing them with another frame's faces.
                FaceMeshUtils.previousFaces.clear();
                FrameResult frame = new FrameResult();
                frame.bitmap = rotatedBitmap;
                int galbeRioWidth = SrsEncoder.FACE_SWAP_WIDTH;
                // Bitmaps wider than FACE_SWAP_WIDTH are replaced by a copy scaled to that width,
                // and the wider one is recycled.
                if (galbeRioWidth < rotatedBitmap.getWidth()) {
                    ImageLoader.getInstance().getClass();
                    Bitmap scaledBitmap = ImageLoader.scaleToWidth(rotatedBitmap, galbeRioWidth);
                    rotatedBitmap.recycle();
                    frame.bitmap = scaledBitmap;
                }
                frame.bitmap.getWidth();
                frame.bitmap.getHeight();
                // Scale factors of 1.0 leave the points in the coordinates the faces carry.
                frame.faces = FaceMeshUtils.computeFacePoints(faces, 1.0F, 1.0F);
                self.frameRing.push(frame);
                // This count drives the 100-frame limit in decodeLoop.
                self.frameCount++;
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, false);
        }
    }
}
