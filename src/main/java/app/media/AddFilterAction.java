/*
 * Re-encodes a video with pictures drawn over every frame, as one action in an edit chain. The
 * extractor feeds compressed samples to a decoder that renders into a SurfaceTexture. A
 * frame-available callback on the main looper wakes the working thread, which draws the frame and
 * the overlays through the TexturePipeline into the encoder's input surface; the encoded frames go
 * to an MPEG-4 muxer. Once the video track has ended, the source's first audio track is copied
 * into the same file unchanged. run reports the begin, then hands on with processNext on success
 * or reports a stop on failure.
 */
package app.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import app.deviceinfo.CrashReporter;
import app.gl.ShaderProgram;
import app.gl.StaticBitmapRenderer;
import app.gl.TexturePipeline;
import app.gl.TimedFrameRenderer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * "ActionAddVideoFilter": re-encodes the video with a picture drawn over each frame, the static
 * bitmapRenderer and/or the timedRenderer's frames, through the TexturePipeline (decoder output
 * on an external texture, drawn into the encoder's input surface). The sound is copied as it is.
 */
public class AddFilterAction extends MediaEditAction {
    /**
     * The static overlay; it may be null. When set, filter links it as a pipeline program at the
     * video's size and passes on the rotation.
     */
    public StaticBitmapRenderer bitmapRenderer;
    /**
     * The timed overlay, drawn by the pipeline at each frame's time in milliseconds; it may be
     * null and is set up like bitmapRenderer.
     */
    public TimedFrameRenderer timedRenderer;
    /**
     * The source only when outputFile holds no hand-over from a previous action.
     */
    public File inputFile;

    /**
     * Vertex shader of the input program: passes the texture coordinates through and places each
     * vertex by u_Matrix.
     */
    private static final String OES_VERTEX = "uniform mat4 u_Matrix;\nattribute vec4 a_Position;\nattribute vec2 a_TextureCoordinates;\nvarying vec2 v_TextureCoordinates;\nvoid main() {\n    v_TextureCoordinates = a_TextureCoordinates;\n    gl_Position = u_Matrix * a_Position;\n}\n";
    /**
     * Samples the decoder's output, which lives on an external OES texture, so the shader needs
     * the GL_OES_EGL_image_external extension and a samplerExternalOES.
     */
    private static final String OES_FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES u_TextureUnit;\nvarying vec2 v_TextureCoordinates;\nvoid main() {\n    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);\n}\n";

    /**
     * Guards frameAvailable. The SurfaceTexture listener sets it on the main thread, and the
     * working thread waits on it and clears it.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public AddFilterAction(String action) {
        super(action);
    }

    @Override
    public void run() {
        sendBegin();
        try {
            // Reads the previous action's hand-over when there is one, else inputFile, and writes
            // to currentFile.
            filter(outputFile != null ? outputFile : inputFile, currentFile);
            // Reached only when filter returned without throwing, so a failed encode never starts
            // the next action.
            processNext();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            sendStop();
        }
    }

    private void filter(File src, File dst) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(src.getAbsolutePath());
        // Takes the first video and the first audio track. With no video track, videoTrack stays
        // -1, getTrackFormat fails, and run's catch sends the stop.
        int videoTrack = -1, audioTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/") && videoTrack < 0) videoTrack = i;
            if (mime != null && mime.startsWith("audio/") && audioTrack < 0) audioTrack = i;
        }
        MediaFormat inFormat = extractor.getTrackFormat(videoTrack);
        int width = inFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Without a rotation key, 0 is used. Frames are encoded in stored orientation; the
        // rotation goes to the overlays and to the muxer as a hint.
        int rotation = inFormat.containsKey("rotation-degrees") ? inFormat.getInteger("rotation-degrees") : 0;
        // A missing duration becomes 1 µs, so progress is clamped to 1 at once. With a duration of
        // 10,000,000 µs, a frame at 5,000,000 µs reports 0.5.
        long durationUs = inFormat.containsKey(MediaFormat.KEY_DURATION) ? inFormat.getLong(MediaFormat.KEY_DURATION) : 1L;

        MediaFormat outFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Keeps the source's bit rate and frame rate when they are given, else 2,000,000 bit/s and
        // 30 fps, with a key frame every second.
        outFormat.setInteger(MediaFormat.KEY_BIT_RATE, inFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? inFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 2000000);
        outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, inFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
        outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = null, decoder = null;
        Surface encoderSurface = null, decoderSurface = null;
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface eglSurface = null;
        TexturePipeline pipeline = null;
        // Assigned only as the last step of the try; the catch rethrows, so the muxer is always
        // set once the try is passed.
        MediaMuxer muxer;
        try {
        encoder = MediaCodec.createEncoderByType("video/avc");
        encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made after configure and before start.
        encoderSurface = encoder.createInputSurface();
        encoder.start();

        // EGL on the encoder's surface; the pipeline draws there.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        // EGL_RECORDABLE_ANDROID asks for a config that can render into a codec's input surface.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoderSurface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

        pipeline = new TexturePipeline();
        pipeline.width = width;
        pipeline.height = height;
        // Texture 0 is the external texture the decoder renders to. Texture 1 is an empty RGBA
        // texture of the frame size, used with the one framebuffer.
        pipeline.textures = new int[2];
        GLES20.glGenTextures(2, pipeline.textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, pipeline.textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pipeline.textures[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        pipeline.framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, pipeline.framebuffers, 0);
        pipeline.inputProgram = new ShaderProgram(OES_VERTEX, OES_FRAGMENT);
        pipeline.outputProgram = new ShaderProgram();
        pipeline.staticOverlay = bitmapRenderer;
        pipeline.animatedOverlay = timedRenderer;
        ShaderProgram[] programs = {pipeline.inputProgram, pipeline.outputProgram, bitmapRenderer, timedRenderer};
        for (ShaderProgram program : programs) {
            if (program != null) {
                // Only the input program is bound to the decoder's texture; the others keep their
                // own textureId. Every non-null program gets the frame size and is linked here, on
                // the current EGL context.
                program.textureId = program == pipeline.inputProgram ? pipeline.textures[0] : program.textureId;
                program.width = width;
                program.height = height;
                program.link();
            }
        }
        if (bitmapRenderer != null) bitmapRenderer.rotation = rotation;
        if (timedRenderer != null) timedRenderer.rotation = rotation;
        pipeline.surfaceTexture = new SurfaceTexture(pipeline.textures[0]);
        pipeline.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (frameLock) {
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        }, new android.os.Handler(android.os.Looper.getMainLooper()));
        decoderSurface = new Surface(pipeline.surfaceTexture);
        decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inFormat, decoderSurface, null, 0);
        decoder.start();

        // The muxer is made last, so a failure in setup leaves only what the catch releases.
        muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            // Releases in reverse order of creation. The context is made non-current before its
            // surface and context are destroyed.
            if (decoder != null) decoder.release();
            if (decoderSurface != null) decoderSurface.release();
            if (pipeline != null && pipeline.surfaceTexture != null) pipeline.surfaceTexture.release();
            if (display != null) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != null) EGL14.eglDestroySurface(display, eglSurface);
                if (context != null) EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
            if (encoder != null) encoder.release();
            if (encoderSurface != null) encoderSurface.release();
            extractor.release();
            throw e;
        }
        muxer.setOrientationHint(rotation);
        int outVideo = -1, outAudio = -1;
        boolean muxing = false;
        // This extractor reads only the video track; the audio is read later by a second
        // extractor.
        extractor.selectTrack(videoTrack);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false, decodeDone = false, encodeDone = false;
        try {
            while (!encodeDone) {
                if (!inputDone) {
                    // The 10 ms timeouts let one loop take turns at feeding the decoder, draining
                    // it and draining the encoder without stalling on any of them.
                    int index = decoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // A negative size means the samples are exhausted; an empty buffer flagged
                        // end-of-stream tells the decoder.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(info, 10000);
                    if (index >= 0) {
                        boolean render = info.size > 0;
                        long pts = info.presentationTimeUs;
                        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // Passing true renders the frame to the SurfaceTexture; an empty buffer,
                        // such as a bare end-of-stream one, is released without rendering.
                        decoder.releaseOutputBuffer(index, render);
                        if (render) {
                            synchronized (frameLock) {
                                // Waits up to 2.5 s in 100 ms steps. If no frame arrives, it draws
                                // anyway. The flag is cleared so the next frame waits afresh.
                                long deadline = System.currentTimeMillis() + 2500;
                                while (!frameAvailable && System.currentTimeMillis() < deadline) {
                                    frameLock.wait(100);
                                }
                                frameAvailable = false;
                            }
                            // The pipeline takes the frame time in milliseconds (1,500,000 µs
                            // gives 1500), and EGL takes nanoseconds, so the encoder keeps the
                            // source's timing.
                            pipeline.renderFrame(pts / 1000L);
                            EGLExt.eglPresentationTimeANDROID(display, eglSurface, pts * 1000L);
                            EGL14.eglSwapBuffers(display, eglSurface);
                            sendProgress(Math.min(1f, pts / (float) durationUs));
                        }
                        if (end) {
                            // Once the decoder has ended, the encoder is told through its surface
                            // that no more input comes.
                            encoder.signalEndOfInputStream();
                            decodeDone = true;
                        }
                    }
                }
                int out = encoder.dequeueOutputBuffer(info, 10000);
                // The encoder reports its output format before its first frame. Every muxer track
                // must be added before start, so the audio track is added here too.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outVideo = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        outAudio = muxer.addTrack(extractor.getTrackFormat(audioTrack));
                    }
                    muxer.start();
                    muxing = true;
                } else if (out >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    // Codec-config buffers are skipped because the output format already carries
                    // them. Data is written only after the muxer has started.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxing) {
                        muxer.writeSampleData(outVideo, data, info);
                    }
                    encodeDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.releaseOutputBuffer(out, false);
                }
            }
            // Runs only when an audio track was added. Each sample is read into the reused 512 KiB
            // buffer and written with its own time and flags until readSampleData returns -1.
            if (outAudio >= 0) {
                MediaExtractor audio = new MediaExtractor();
                audio.setDataSource(src.getAbsolutePath());
                audio.selectTrack(audioTrack);
                ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
                while ((info.size = audio.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = audio.getSampleTime();
                    info.flags = audio.getSampleFlags();
                    muxer.writeSampleData(outAudio, buffer, info);
                    audio.advance();
                }
                audio.release();
            }
            // A muxer that never started is not stopped, only released.
            if (muxing) {
                muxer.stop();
            }
        } finally {
            // Releases everything on every path, success or failure, and leaves the EGL context
            // non-current before destroying it.
            muxer.release();
            decoder.stop();
            decoder.release();
            encoder.stop();
            encoder.release();
            extractor.release();
            decoderSurface.release();
            pipeline.surfaceTexture.release();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            encoderSurface.release();
        }
    }
}
