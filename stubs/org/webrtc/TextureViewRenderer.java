package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Stand-in for org.webrtc.TextureViewRenderer from WebRTC's Android SDK, which Maven Central does not serve (nor
 * the native engine behind it): only the members that this app calls, keeping what they are given.
 */
public class TextureViewRenderer extends TextureView implements TextureView.SurfaceTextureListener, VideoSink {
    public RendererCommon.RendererEvents rendererEvents;
    public boolean streaming;
    public boolean mediaOverlay;
    public float cropRatio;

    public TextureViewRenderer(Context context) {
        super(context);
    }

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes,
            RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        this.mediaOverlay = isMediaOverlay;
    }

    public YuvConverter cropConverter;

    public void setCropRatio(float cropRatio) {
        this.cropRatio = cropRatio;
    }

    /** The app's WebRTC build crops through the converter of the capturing thread, when one is given. */
    public void setCropRatio(YuvConverter converter, float cropRatio) {
        this.cropConverter = converter;
        this.cropRatio = cropRatio;
    }

    public void release() {
        rendererEvents = null;
    }

    public boolean isStreaming() {
        return streaming;
    }

    // The surface over this view's texture, or null before the texture is there.
    public android.view.Surface getProxySurface() {
        android.graphics.SurfaceTexture texture = getSurfaceTexture();
        return texture == null ? null : new android.view.Surface(texture);
    }

    public android.graphics.Point frameAspect;

    // Keeps the frame size that the renderer scales its frames to.
    public void updateAspectRatio(android.graphics.Point frameSize) {
        frameAspect = frameSize;
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }

    // As in WebRTC's renderer, the view listens to its own texture (the app sets it as its listener).
    @Override
    public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surface) {
    }
}
