/*
 * Renders one frame in two passes. inputProgram draws the newest SurfaceTexture image into
 * textures[1] through framebuffers[0], then outputProgram draws textures[1] to the default
 * framebuffer, and the static and timed overlays are blended on top.
 */
package app.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

public final class TexturePipeline {
    public StaticBitmapRenderer staticOverlay;
    public int width;
    public TimedFrameRenderer animatedOverlay;
    public int height;
    public int[] textures;
    public SurfaceTexture surfaceTexture;
    public int[] framebuffers;
    public ShaderProgram inputProgram;
    public ShaderProgram outputProgram;

    public final void renderFrame(final long timestampMs) {
        // Must run on the GL thread that owns the SurfaceTexture, before either pass samples its
        // texture.
        this.surfaceTexture.updateTexImage();
        this.outputProgram.textureId = this.textures[1];
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[1], 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        this.inputProgram.draw();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        this.outputProgram.draw();
        if(this.staticOverlay != null) {
            this.staticOverlay.draw();
        }

        if(this.animatedOverlay != null) {
            this.animatedOverlay.positionMs = timestampMs;
            // When durationSeconds is 0 the overlay is always drawn. Otherwise it is drawn only
            // for timestamps from 0 to durationSeconds*1000; for example, 5 seconds covers 0 to
            // 5000 ms inclusive.
            if(this.animatedOverlay.durationSeconds == 0 || timestampMs >= 0 && timestampMs <= this.animatedOverlay.durationSeconds * 1000) {
                this.animatedOverlay.draw();
            }
        }
    }
}
