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

    /**
     * First pass: the input program draws into textures[1] through framebuffers[0]. Second pass:
     * textures[1] is drawn to the default framebuffer, with overlays blended on top.
     */
    public final void renderFrame(final long timestampMs) {
        // Must run on the thread that owns the GL context this SurfaceTexture is attached to.
        this.surfaceTexture.updateTexImage();
        this.outputProgram.textureId = this.textures[1];
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(16640);
        GLES20.glBindFramebuffer(36160, this.framebuffers[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textures[1], 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(16640);
        this.inputProgram.draw();
        GLES20.glBindFramebuffer(36160, 0);
        this.outputProgram.draw();
        if(this.staticOverlay != null) {
            this.staticOverlay.draw();
        }

        if(this.animatedOverlay != null) {
            this.animatedOverlay.positionMs = timestampMs;
            // A durationSeconds of 0 means no limit. With 5, the overlay draws for timestamps 0
            // through 5000 ms inclusive.
            if(this.animatedOverlay.durationSeconds == 0 || timestampMs >= 0 && timestampMs <= this.animatedOverlay.durationSeconds * 1000) {
                this.animatedOverlay.draw();
            }
        }
    }
}
