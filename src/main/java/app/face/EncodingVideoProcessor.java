package app.face;

import app.deviceinfo.CrashReporter;

import app.effects.DispatchTask;

import app.live2.GiphyActionHandler;

import app.render.RenderOptions;

import app.streaming.mux.TaskHandler;

import app.ui4.ActivityTracker;

import render2.RenderState;

import video.CameraSession;

import android.os.Handler;
import android.os.SystemClock;

import com.common.nativecall.YuvNative;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

/**
 * Passes captured frames straight to the sink. While the encoder has pending entries, frames go
 * through a one-second throttle window instead.
 */
public final class EncodingVideoProcessor implements VideoProcessor {

    public boolean isBitmapInput;
    public ByteBuffer argbBuffer;
    public ByteBuffer yBuffer;
    public ByteBuffer uBuffer;
    public ByteBuffer vBuffer;
    public int bufferWidth;
    public int bufferHeight;

    public TaskHandler renderer;
    public VideoSink sink;
    public CameraSession encoderConfig;
    public CurrentSession encoder;

    public RenderState surfaceContext;
    public SurfaceTextureHelper surfaceHelper;

    public boolean isThrottled;
    public long lastThrottleTimeMs;

    public Object lock;
    public GiphyActionHandler frameListener;

    public EncodingVideoProcessor(CameraSession encoderConfig, 
        RenderState surfaceContext, 
        SurfaceTextureHelper surfaceHelper) {
        // The throttle window timestamp starts at construction time.
        this.lastThrottleTimeMs = System.currentTimeMillis();
        this.lock = new Object();
        this.isBitmapInput = false;
        this.encoderConfig = encoderConfig;
        this.surfaceContext = surfaceContext;
        this.surfaceHelper = surfaceHelper;
    }

    public EncodingVideoProcessor() { }

    @Override
    public final void onCapturerStarted(boolean success) { }

    @Override
    public final void onCapturerStopped() { }

    // This processor as the frames' sink holder once a sink is set, else null.
    public final EncodingVideoProcessor getSink() {
        return sink == null ? null : this;
    }

    // Sends the frames to the given view again (setSink).
    public final void attachSink(VideoSink target) {
        setSink(target);
    }

    @Override
    public final void setSink(VideoSink sink) {
        try {
            if (sink == null) {
                // A null sink is ignored and the previous sink stays in place.
                return;
            }
            this.sink = sink;
            if (encoder == null) {
                // The encoder is created together with the first sink, so onFrameCaptured can read
                // encoder.activeFilters.
                encoder = getOrCreateEncoder();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Does nothing; frames are only handled by the two-argument overload.
     */
    @Override
    public final void onFrameCaptured(VideoFrame frame) { }

    @Override
    public final void onFrameCaptured(
        VideoFrame frame, VideoProcessor.FrameAdaptationParameters parameters) {
        try {

            // === Route through the encoder while it has pending work ===
            boolean isEncoderQueueFull = (encoder.activeFilters.size() > 0);
            // Example: the flag is set at t=0, so frames at t=400 ms and t=900 ms are converted
            // and then dropped. A frame at t=1100 ms goes to the sink and clears the flag, so the
            // next pending frame opens a new window.
            if (isEncoderQueueFull) {
                synchronized (lock) {
                    // Not throttled yet, or throttled for at most one second
                    if (!isThrottled || System.currentTimeMillis() - lastThrottleTimeMs <= 1000) {
                        // Convert frame to I420 (planar YUV)
                        VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();

                        // Only the first frame of a throttle window is handed to the encoder
                        if (!isThrottled) {
                            isThrottled = true;
                            lastThrottleTimeMs = System.currentTimeMillis();
                            encoder.onFrame(i420Buffer, frame);
                        }
                        // toI420 returns a buffer this method owns, so it is released on every
                        // path, including when it was not enqueued.
                        i420Buffer.release();
                    } 
                    else {
                        isThrottled = false;
                        if (sink != null) {
                            sink.onFrame(frame);
                        }
                    }
                }
                // On this path the sink gets only the frame that ends a window.
                return;
            }

            // === Normal pass: send directly to the sink ===

            if (sink != null) {
                sink.onFrame(frame);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }
    
    public static void deliverFrame(EncodingVideoProcessor rtcStreamProcessor, FrameHolder frameHolder) {
        try {
            // With null data nothing runs, including the pending event.
            if (frameHolder.data != null) {
                // Optional: render pixels into the ARGB buffer if bitmap-based
                rtcStreamProcessor.renderToBuffers(frameHolder);

                // Convert frame to I420 (Java buffer)
                VideoFrame.Buffer i420Buffer = rtcStreamProcessor.toI420Buffer(frameHolder);

                // Send frame to the sink
                if (i420Buffer != null) {
                    VideoFrame baseFrame = frameHolder.frame;
                    long frameTimeNs;

                    if (baseFrame == null) {
                        // Milliseconds to nanoseconds. Example: 1500 ms gives 1,500,000,000 ns.
                        frameTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                    } else {
                        frameTimeNs = baseFrame.getTimestampNs();
                    }

                    VideoFrame videoFrame = new VideoFrame(i420Buffer, 0, frameTimeNs);

                    if (rtcStreamProcessor.sink != null) {
                        rtcStreamProcessor.sink.onFrame(videoFrame);
                    }

                    // The buffer wraps this processor's reused plane buffers, so its content is
                    // only valid until the next toI420Buffer call.
                    i420Buffer.release();
                }

                // Handle pending entry 
                MarbleRenderState renderState = frameHolder.pendingEvent;
                // Runs even when toI420Buffer returned null. Its own catch logs a callback failure
                // separately.
                if (renderState != null) {
                    try {
                        renderState.callback.onEvent(renderState.event);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, false);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    // Renders the frame data into the ARGB buffer when the input is bitmap-based
    public final void renderToBuffers(FrameHolder frameHolder) {
        // If the input is a bitmap (not direct YUV from camera)
        if (isBitmapInput) {
            // Create the renderer once
            if (renderer == null) {
                surfaceContext.surfaceRenderer.getContext();

                // Get the handler thread used by the SurfaceTextureHelper
                SurfaceTextureHelper surfaceHelper = this.surfaceHelper;
                Handler handler = surfaceHelper.getHandler();

                RenderOptions renderOptions = new RenderOptions(true, false);
                // The renderer is bound to the SurfaceTextureHelper's handler thread.
                renderer = new TaskHandler(handler, renderOptions);
            }

            // Ensure buffers are allocated for current frame size
            VideoFrame.I420Buffer frameBuffer = frameHolder.i420;
            int width = frameHolder.width;
            int height = frameHolder.height;

            // Allocated before renderFrame so argbBuffer matches the current frame size.
            allocateBuffers(frameBuffer, width, height);

            renderer.renderFrame(frameHolder.data, 
                frameHolder.width, 
                frameHolder.height, 
                argbBuffer);
        }
    }

    public final void allocateBuffers(VideoFrame.I420Buffer i420Buffer, 
        int width, 
        int height) {

        // Check if buffers must be allocated (first time or resolution changed)
        if (argbBuffer == null || width != bufferWidth || height != bufferHeight) {

            // Allocate direct ByteBuffer for ARGB (4 bytes per pixel)
            argbBuffer = ByteBuffer.allocateDirect(width * height * 4);

            // Allocate separate buffers for each plane (Y, U, V) 
            // based on frame's internal stride (may include padding)
            yBuffer = ByteBuffer.allocateDirect(i420Buffer.getStrideY() * height);
            // Each chroma plane is stride times the full height. Example: U stride 640 and height
            // 720 give 460,800 bytes.
            uBuffer = ByteBuffer.allocateDirect(i420Buffer.getStrideU() * height);
            vBuffer = ByteBuffer.allocateDirect(i420Buffer.getStrideV() * height);

            // Store new buffer dimensions to avoid reallocating unnecessarily
            bufferWidth = width;
            bufferHeight = height;
        }
    }

    // Passes the flag to the encoder, releases the renderer when set, then flushes the encoder output
    public final void releaseEncoder(boolean released) {
        try {
            if (encoder != null) {
                // The flag is passed on as given; textures are released only when it is true.
                encoder.closeDrawer(released);
            }

            if (renderer != null && released) {
                TaskHandler renderer = this.renderer;
                Handler handler = (Handler) renderer.context;

                if (handler == null) {
                    renderer.releaseTextures();
                } 
                else {
                    Runnable task = new DispatchTask(renderer, 6);

                    // Runs the task at the front of the handler's queue and blocks,
                    // uninterruptibly, until it finishes.
                    ThreadUtils.invokeAtFrontUninterruptibly(handler, task);
                }
            }

            // Creates an encoder if none exists, so releasing can instantiate one.
            CurrentSession mediaEncoder = this.getOrCreateEncoder();
            mediaEncoder.output.flush();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // Used to create an encoder instance
    public final CurrentSession getOrCreateEncoder() {
        if (encoder == null) {
            // Whether a listener exists is captured at creation; assigning frameListener later
            // does not change the encoder.
            encoder = new CurrentSession(
                ActivityTracker.getTopActivity(), 
                this,
                surfaceContext.width, 
                surfaceContext.height, 
                frameListener != null
            );
        }
        return encoder;
    }

    // Used to process a new frame
    public final void pushFrameToEncoder(FrameHolder frameHolder) {
        try {

            // === Route through the encoder while it has pending work ===
            boolean isEncoderQueueFull = (encoder.activeFilters.size() > 0);
            if (isEncoderQueueFull) {
                // Shares throttle state with onFrameCaptured. This method only clears isThrottled
                // and never sets it.
                synchronized (this.lock) {
                    // Not throttled yet, or throttled for at most one second
                    if (isThrottled == false || System.currentTimeMillis() - lastThrottleTimeMs <= 1000) {
                        encoder.draw(frameHolder);
                    } 
                    else {
                        isThrottled = false;
                        if (frameListener != null) {
                            // The listener receives a null item, not the frame.
                            frameListener.enqueueItem(null);
                        }
                    }
                }
                return;
            }

            // === Normal pass: notify the listener directly ===

            if (frameListener != null) {
                frameListener.enqueueItem(null);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Converts a RGBA buffer into I420
     */
    public final JavaI420Buffer toI420Buffer(FrameHolder frameHolder) {
        int width = frameHolder.width;
        int height = frameHolder.height;
        VideoFrame.I420Buffer buffer = frameHolder.i420;

        // Make sure YUV output buffers are ready
        allocateBuffers(buffer, width, height);

        ((Buffer) this.argbBuffer).rewind();
        // For bitmap input, renderToBuffers has already filled argbBuffer.
        if (!this.isBitmapInput) {
            // The rewind above makes the write start at 0. data must fit in width*height*4 bytes,
            // or put throws BufferOverflowException.
            this.argbBuffer.put(frameHolder.data);
        }

        ((Buffer) this.argbBuffer).rewind();
        ((Buffer) this.yBuffer).rewind();
        ((Buffer) this.uBuffer).rewind();
        ((Buffer) this.vBuffer).rewind();

        // Perform conversion via native method
        YuvNative yuvNative = YuvNative.a();
        // Strides come from frameHolder.i420, which must be non-null.
        yuvNative.yuvlib_ARGBToI420(this.argbBuffer, width, height, 
                this.yBuffer, buffer.getStrideY(),
                this.uBuffer, buffer.getStrideU(),
                this.vBuffer, buffer.getStrideV());

        // Wrap the resulting buffers into a WebRTC-compatible I420 frame
        Runnable releaseCallback = null;

        int strideY = buffer.getStrideY();
        int strideU = buffer.getStrideU();
        int strideV = buffer.getStrideV();
        // With no release callback, releasing the wrapper frees nothing; the plane buffers are
        // reused by the next call.
        return JavaI420Buffer.wrap(width, height, this.yBuffer, strideY, 
            this.uBuffer, strideU, this.vBuffer, strideV, releaseCallback);
    }
}
