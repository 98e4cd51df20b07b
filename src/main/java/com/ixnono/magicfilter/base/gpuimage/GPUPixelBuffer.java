/*
 * Reads rendered frames back from GL through two pixel pack buffers of equal size. initPixelBuffer
 * must run first on the GL thread, and it rebuilds the buffers when the size changes. Each
 * getPixelBuffer call issues a read into the buffer at mPboIndex, maps the buffer at mPboNewIndex
 * and returns a direct copy of its bytes. The first call after initialization only starts a read
 * and returns null, so callers must handle null.
 */
package com.ixnono.magicfilter.base.gpuimage;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.common.nativecall.YuvNative;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GPUPixelBuffer {

    /**
     * Bytes per RGBA pixel.
     */
    private final int mPixelStride = 4;
    private boolean mInitRecord;
    private long mLastTimestamp;
    private IntBuffer mPboIds;
    private int mPboIndex;
    private int mPboNewIndex;
    private int mPboSize;
    private boolean mRecordEnabled;
    private int mRowStride;

    int mInputWidth;
    int mInputHeight;
    public GPUPixelBuffer(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    private void destroyPixelBuffers() {
        IntBuffer intBuffer = this.mPboIds;
        if (intBuffer != null) {
            GLES20.glDeleteBuffers(2, intBuffer);
            this.mPboIds = null;
        }
    }

    private void unbindPixelBuffer() {
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // Both indices advance together modulo 2, stepping 0, 1, 0 in lockstep.
        this.mPboIndex = (this.mPboIndex + 1) % 2;
        this.mPboNewIndex = (this.mPboNewIndex + 1) % 2;
    }

    public ByteBuffer getPixelBuffer() {
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboIds.get(this.mPboIndex));
        // Passes the padded row length in pixels (rowStride / 4) and the input height, as RGBA
        // unsigned bytes, while the pack buffer at mPboIndex is bound.
        YuvNative.a().magicJni_glReadPixels(0, 0, this.mRowStride / this.mPixelStride, this.mInputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        // The first read only fills a buffer; nothing is ready to map yet
        if (this.mInitRecord) {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
            this.mPboIndex = (this.mPboIndex + 1) % 2;
            this.mPboNewIndex = (this.mPboNewIndex + 1) % 2;
            this.mInitRecord = false;
            return null;
        }
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboIds.get(this.mPboNewIndex));

        // The mapped memory is only valid until glUnmapBuffer, so its bytes are copied into a
        // fresh direct buffer first. A null mapping gives a null result.
        ByteBuffer mapped = (ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, this.mPboSize, GLES30.GL_MAP_READ_BIT);
        ByteBuffer ret = null;
        if (mapped != null) {
            ret = ByteBuffer.allocateDirect(mapped.remaining()).order(mapped.order());
            ret.put(mapped);
            ret.flip();
        }
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        unbindPixelBuffer();
        return ret;
    }

    public void initPixelBuffer(int width, int height) {
        // The buffers are kept when the size is unchanged; otherwise they are freed and rebuilt
        // below.
        if (this.mPboIds != null && (this.mInputWidth != width || this.mInputHeight != height)) {
            destroyPixelBuffers();
        }
        if (this.mPboIds != null) {
            return;
        }
        this.mInputWidth = width;
        this.mInputHeight = height;
        // Row stride rounded up to a multiple of 128 bytes
        this.mRowStride = (((width * this.mPixelStride) + 127) & -128);
        // Example: width 720 gives 2880 bytes per row, rounded up to 2944. With height 1280, each
        // buffer holds 3,768,320 bytes and each row is read as 736 pixels.
        this.mPboSize = this.mRowStride * height;
        this.mPboIds = IntBuffer.allocate(2);
        GLES20.glGenBuffers(2, this.mPboIds);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboIds.get(0));
        GLES20.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboSize, (java.nio.Buffer) null, GLES30.GL_STATIC_READ);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboIds.get(1));
        GLES20.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, this.mPboSize, (java.nio.Buffer) null, GLES30.GL_STATIC_READ);
        GLES20.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        // Marks the next getPixelBuffer call as the priming read.
        this.mInitRecord = true;
    }
}
