package com.gallevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.profileinstaller.a_2;

import net.midezo.yasea.IStreamOperation;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Face reenactment through VNN: a still face is animated by the SDK's driving motion, one frame
 * after another. startProcessing starts the frames on a worker thread; each result is handed to
 * the main thread (a_2, kind 3, into a) and kept; popBitmap plays the kept frames round and round
 * while the work runs or frames are kept; download writes them into a video file.
 */
public class VnnFaceReenactment {
    public static final int EFFECT_MODE = 22;
    public static final int FRAME_COUNT = 90;
    public static final int FRAME_RATE = 15;

    public final Context context;
    public final ArrayList<Bitmap> frames = new ArrayList<>();
    public volatile boolean processing;
    public int vnnId = -1;
    public int playIndex;
    public Thread worker;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VnnFaceReenactment(Context context) {
        this.context = context;
    }

    public boolean isIdle() {
        synchronized (frames) {
            return !processing && frames.isEmpty();
        }
    }

    /** The next kept frame in order, round and round; null while there is none. */
    public Bitmap popBitmap() {
        synchronized (frames) {
            if (frames.isEmpty()) {
                return null;
            }
            playIndex = playIndex % frames.size();
            return frames.get(playIndex++);
        }
    }

    /**
     * Starts animating bitmap, scaled to width. False when no model loads (then nothing runs).
     */
    public boolean startProcessing(Bitmap bitmap, int width) {
        if (vnnId == -1) {
            vnnId = VNN.create(EFFECT_MODE, new File(context.getFilesDir(), "vnn").getAbsolutePath());
        }
        if (vnnId == -1 || bitmap == null || width <= 0) {
            return false;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        final VNN.VNN_Image face = new VNN.VNN_Image();
        face.width = width;
        face.height = height;
        face.channels = 4;
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        scaled.copyPixelsToBuffer(pixels);
        face.data = pixels.array();
        processing = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < FRAME_COUNT && processing; i++) {
                    VNN.VNN_ImageArr out = new VNN.VNN_ImageArr();
                    face.mode_fmt = i;
                    if (VNN.apply(vnnId, EFFECT_MODE, face, out) != VNN.VNN_OK || out.imgsNum == 0) {
                        break;
                    }
                    mainHandler.post(new a_2(VnnFaceReenactment.this, i, 3, out.imgsArr[0]));
                }
                processing = false;
            }
        }, "VnnFaceReenactment");
        worker.start();
        return true;
    }

    /** Keeps the SDK's frame index as an RGBA bitmap, in frame order. */
    public static void a(VnnFaceReenactment reenactment, int index, VNN.VNN_Image image) {
        if (image == null || image.data == null || image.width <= 0 || image.height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image.data));
        synchronized (reenactment.frames) {
            reenactment.frames.add(Math.min(index, reenactment.frames.size()), bitmap);
        }
    }

    /** Stops the work, drops the kept frames and frees the model. */
    public void reset() {
        processing = false;
        if (worker != null) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (frames) {
            frames.clear();
            playIndex = 0;
        }
        if (vnnId != -1) {
            VNN.destroy(vnnId);
            vnnId = -1;
        }
    }

    /**
     * Writes the kept frames as an H.264 MP4 (each frame stamped FRAME_RATE a second, in order) into target on a worker
     * thread; the callback hears onSuccesfull(target) or onFailed().
     */
    public void download(final File target, final IStreamOperation callback) {
        final ArrayList<Bitmap> copy;
        synchronized (frames) {
            copy = new ArrayList<>(frames);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (copy.isEmpty()) {
                        throw new IllegalStateException("no frames");
                    }
                    writeVideo(copy, target);
                    callback.onSuccesfull(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                }
            }
        }, "VnnFaceVideo").start();
    }

    private static void writeVideo(ArrayList<Bitmap> bitmaps, File target) throws Exception {
        int width = bitmaps.get(0).getWidth() & ~1;
        int height = bitmaps.get(0).getHeight() & ~1;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface surface = encoder.createInputSurface();
        encoder.start();
        MediaMuxer muxer = null;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        // the surface stamps a frame when it is drawn, and they are drawn back to back: the
        // samples are stamped by their order instead
        long[] written = {0};
        Rect area = new Rect(0, 0, width, height);
        try {
            muxer = new MediaMuxer(target.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            for (Bitmap bitmap : bitmaps) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawBitmap(bitmap, null, area, null);
                surface.unlockCanvasAndPost(canvas);
                track = drain(encoder, muxer, info, track, false, written);
            }
            encoder.signalEndOfInputStream();
            drain(encoder, muxer, info, track, true, written);
            muxer.stop();
        } finally {
            encoder.stop();
            encoder.release();
            surface.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private static int drain(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int track, boolean toEnd, long[] written) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd) {
                    return track;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    info.presentationTimeUs = written[0]++ * 1000000L / FRAME_RATE;
                    muxer.writeSampleData(track, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track;
                }
            }
        }
    }
}
