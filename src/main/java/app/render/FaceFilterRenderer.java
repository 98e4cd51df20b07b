/*
 * Turns camera texture frames into filtered I420 frames for streaming. The constructor reads the
 * stream config and applies the saved default-beauty preference. render lazily creates the filter,
 * and on a size change it resizes the filter and allocates an offscreen RGBA texture and
 * framebuffer. It then draws the input through the filter, and unless told to skip, reads the
 * pixels back and converts them to I420 in native buffers. The GL ids and the last width and
 * height persist between calls, and every GLES call needs a current GL context on the calling
 * thread.
 */
package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.util2.StringMathUtils;

import app.svg.BufferReleaser;

import app.ui4.AppSession;

import app.ui4.PrefsHolder;

import com.common.nativecall.YuvNative;
import com.mobile.eris.model.StreamConfig;

import java.nio.ByteBuffer;

import org.webrtc.GlUtil;
import org.webrtc.JavaI420Buffer;
import org.webrtc.JniCommon;

public final class FaceFilterRenderer {

    public int width;
    public int height;
    public RenderOptions filter;
    public final StreamConfig config;
    public int framebufferId;
    public int textureId;

    public FaceFilterRenderer() {
        this.textureId = -1;
        this.framebufferId = -1;
        config = AppSession.instance.userProfile.getStreamConfig();
        PrefsHolder prefsHolder = PrefsHolder.getInstance();
        String defaultBeauty = prefsHolder.beautyParams.cache.store.getString("FACE_FILTER_DEFAULT_BEAUTY");
        // A missing preference keeps the config's current flag; otherwise only the exact string
        // "true" enables the filter.
        config.setFilterEnabled(defaultBeauty == null ? AppSession.instance.userProfile.getStreamConfig().isFilterEnabled() : "true".equals(defaultBeauty));
    }

    public final JavaI420Buffer render(int textureId, float[] transformationMatrix,
                                       int width, int height, boolean skipFrameBuffer) {
        // Non-positive texture ids return null without drawing anything.
        if (textureId <= 0) return null;

        // The filter is built once, with the skip flag of the first call, and later calls never
        // rebuild it.
        if (filter == null) {
            filter = new RenderOptions(false, skipFrameBuffer);
        }
        RenderOptions filter = this.filter;
        if (!filter.initialized) {
            filter.init();
        }

        if (width != this.width || height != this.height) {
            this.filter.setSize(width, height);
            // With skipping on, no offscreen texture is allocated, but the size is still recorded
            // below, so a later non-skipping call at the same size finds no size change.
            if (!skipFrameBuffer) {
                int width0 = this.width;
                if (width != width0 || height != this.height) {

                    // A zero or negative size throws here, before any GL object is created.
                    if (width <= 0 || height <= 0) {
                        throw new IllegalArgumentException(
                                androidx.constraintlayout.motion.widget.a_2.j(width, height, "Invalid size: ", "x"));
                    }

                    boolean needsTextureUpdate = (width != width0 || height != this.height);
                    if (needsTextureUpdate) {
                        this.width = width;
                        this.height = height;

                        // -1 means not yet created, so the texture and framebuffer ids are
                        // generated once and reused; each resize only reallocates the texture
                        // storage with null data.
                        if (this.textureId == -1) {
                            this.textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
                        }
                        if (this.framebufferId == -1) {
                            int[] intBuf = new int[1];
                            GLES20.glGenFramebuffers(1, intBuf, 0);
                            this.framebufferId = intBuf[0];
                        }

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                                width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        GlUtil.checkNoGLES2Error("GlTextureFrameBuffer setSize");

                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
                        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                                GLES20.GL_TEXTURE_2D, this.textureId, 0);
                        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                        // An incomplete framebuffer throws and leaves it bound.
                        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                            throw new IllegalStateException(StringMathUtils.appendInt(status, "Framebuffer not complete, status: "));
                        }
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }
                }
            }
            this.width = width;
            this.height = height;
        }

        RenderOptions filter1 = filter;
        filter1.inputTextureId = textureId;
        filter1.framebufferId = framebufferId;
        filter1.transformMatrix = transformationMatrix;
        // The filter renders the input texture into the framebuffer that has this.textureId
        // attached.
        filter1.draw(this.textureId, GlCoordinates.VERTICES, GlCoordinates.TEX_COORDS);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // Skipping returns null after drawing, with no readback.
        if (skipFrameBuffer) return null;

        // Four bytes per RGBA pixel; for example, 640x480 gives 1,228,800 bytes.
        int frameSize = this.width * 4 * this.height;
        ByteBuffer readBuf = JniCommon.nativeAllocateByteBuffer(frameSize);
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuf);

        // Rounds the width up to a multiple of 8, e.g. 636 becomes 640 and 641 becomes 648.
        int strideAligned = ((this.width + 7) / 8) * 8;
        int sliceH = this.height;
        // Rounds up for odd heights; at 640x480, chromaHeight is 240 and each chroma buffer is 320
        // + 239*640 = 153,280 bytes, against 307,200 for Y.
        int chromaHeight = (sliceH + 1) / 2;
        // Chroma planes use the full stride; the last row only needs half of it.
        int chromaSize = strideAligned / 2 + (chromaHeight - 1) * strideAligned;
        ByteBuffer yBuffer = JniCommon.nativeAllocateByteBuffer(sliceH * strideAligned);
        ByteBuffer uBuffer = JniCommon.nativeAllocateByteBuffer(chromaSize);
        ByteBuffer vBuffer = JniCommon.nativeAllocateByteBuffer(chromaSize);
        // The U and V planes are also written with the full luma stride as their stride.
        YuvNative.getInstance().yuvlib_ARGBToI420(readBuf,
                this.width, this.height,
                yBuffer, strideAligned,
                uBuffer, strideAligned,
                vBuffer, strideAligned);

        // The release callback is handed all four native buffers, including the RGBA read buffer.
        JavaI420Buffer result = JavaI420Buffer.wrap(this.width, this.height,
                yBuffer, strideAligned,
                uBuffer, strideAligned,
                vBuffer, strideAligned,
                new BufferReleaser(readBuf, yBuffer, uBuffer, vBuffer, 2));
        // Unbinds so later drawing goes to the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return result;
    }
}
