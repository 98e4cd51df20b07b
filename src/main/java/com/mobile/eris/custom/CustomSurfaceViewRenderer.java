/*
 * Texture-backed WebRTC video view whose EGL setup runs on the main thread and happens at most
 * once until released. Both init overloads forward to initOnMainThread. That method runs
 * initLocked directly on the main looper and otherwise posts it to the view. initLocked clears the
 * surface texture and initialises the parent with a drawer bound to this view. release clears the
 * texture and resets the initialized flag under the same lock, so a later init can run again.
 * Inside LiveVideoBroadcastActivity, onMeasure records the frame size, updates the aspect ratio
 * and attaches this view to the current camera session's sink when that session renders here.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.VideoRendererRegistry;
import app.deviceinfo.CrashReporter;
import video.CameraSession;
import video.CaptureCallbacks;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.TextureViewRenderer;

public class CustomSurfaceViewRenderer extends TextureViewRenderer {

    public static final int DEFAULT_STATE = 0;

    public CustomSurfaceViewRenderer(Context context) {
        super(context);
    }

    public CustomSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Point frameSize;
    public app.stream.render.FrameForwarder forwarder;

    @Override
    public final void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // initialized is read without the lock here; initLocked checks it again under the lock, so
        // two queued calls cannot both initialise the parent.
        if (!initialized)
            initOnMainThread(sharedContext, rendererEvents, null);
    }

    @Override
    public final void init(final EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, final int[] configAttributes, RendererCommon.GlDrawer drawer) {

        if (!initialized)
            initOnMainThread(sharedContext, rendererEvents, drawer);
    }

    /**
     * Clears the texture only when the proxy surface is valid and the view has a parent; it
     * synchronises on the view itself, a monitor separate from lock.
     */
    public final synchronized void releaseSurfaceTexture() {
        try {
            Surface surface = getProxySurface();
            if (surface != null && surface.isValid()) {
                if (getParent() != null) {
                    if (getSurfaceTexture() != null) {
                        app.json.AppUtils.clearSurface(getSurfaceTexture());
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void setStreaming(boolean stream) {
        super.setStreaming(stream);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        super.setZOrderMediaOverlay(isMediaOverlay);
    }

    public final Object lock = new Object();
    public boolean initialized;

    public final void initOnMainThread(final EglBase.Context sharedContext, final RendererCommon.RendererEvents rendererEvents, final RendererCommon.GlDrawer drawer) {
        try {
            boolean isLooper = Looper.myLooper() == Looper.getMainLooper();
            // Off the main thread the work is posted to the view, so init returns before
            // initialisation has run.
            if (!isLooper) {
                CustomSurfaceViewRenderer.this.post(new Runnable() {
                    @Override
                    public void run() {
                        initLocked(sharedContext, rendererEvents, drawer);
                    }
                });
            } else {

                initLocked(sharedContext, rendererEvents, drawer);
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e,true);
        }
    }

    public final void initLocked(final EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            if (!initialized) {
                releaseSurfaceTexture();

                if (drawer == null)
                    drawer = new GlRectDrawer();

                drawer.setSurfaceViewRenderer(this);
                // The configAttributes given to the four-argument init are not forwarded;
                // EglBase.CONFIG_PLAIN is always used.
                super.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, drawer);
                initialized = true;
            }

        } //synchronized
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public final void releaseRenderer() {
        try {
            synchronized (lock) {
                super.release();
                // Resetting the flag lets a later init call set the renderer up again.
                initialized = false;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Context context = getContext();
            if (context instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) context;
                int frameWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int frameHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                // The layout manager decides from the measured width whether this view takes the
                // size; frameSize is reused rather than reallocated on each measure.
                boolean isSizeAccepted = liveVideoBroadcastActivity.screen.layoutManager.isSizeAccepted(CustomSurfaceViewRenderer.this, frameWidth);
                if (isSizeAccepted) {
                    if (frameSize == null) {
                        frameSize = new Point(frameWidth, frameHeight);
                    } else {
                        frameSize.x = frameWidth;
                        frameSize.y = frameHeight;
                    }
                    updateAspectRatio(frameSize);

                    // Attaches only when the current viewer's CameraSession has a sink and its
                    // renderer is this very view.
                    CaptureCallbacks iCaptureCallbacks = VideoRendererRegistry.getInstance().getCurrentViewer();
                    if (iCaptureCallbacks != null) {
                        if (((CameraSession) iCaptureCallbacks).getVideoProcessor().getSink() != null) {
                            if (((CameraSession) iCaptureCallbacks).renderer != null && ((CameraSession) iCaptureCallbacks).renderer.equals(CustomSurfaceViewRenderer.this)) {
                                ((CameraSession) iCaptureCallbacks).getVideoProcessor().getSink().attachSink(CustomSurfaceViewRenderer.this);
                            }
                        }
                    }
                } else if (!isStreaming()) {
                    // A rejected size resets the crop ratio to 0 unless the view is streaming.
                    super.setCropRatio(0f);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void release() {
        try {
            synchronized (lock) {
                // Lock is held across both steps; releaseRenderer takes the same monitor again,
                // which Java allows because monitors are reentrant.
                releaseSurfaceTexture();
                releaseRenderer();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
