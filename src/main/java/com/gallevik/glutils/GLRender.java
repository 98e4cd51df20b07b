/*
 * Composites camera frames with the SDK's masks on the GPU through two offscreen framebuffers,
 * each backed by one RGBA texture of the view size. The mask draws (drawImageAndMaskRectToTexture,
 * its segment variant and drawRGBImageToTexture) build a coloured, alpha-masked layer in the mask
 * framebuffer. drawBlendMaskImageTexture then copies the camera frame into the image framebuffer
 * and alpha-blends that layer on top, and readBitmap reads either framebuffer back. ensureTargets
 * builds the programs and framebuffers on the first draw at the size given to setViewPortWH, and
 * every call needs the GL context current on the calling thread.
 */
package com.gallevik.glutils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL side of VnnDrawer. The camera frame (RGBA) and the SDK's results are drawn into two
 * offscreen framebuffers: the mask framebuffer holds the coloured mask (a colour or picture whose
 * alpha is a luminance mask, laid in the result's rect), the image framebuffer the camera frame
 * with that mask blended over it. readBitmap reads either back.
 */
public class GLRender {
    /**
     * Shared vertex stage: passes the clip-space position through and hands the texture coordinate
     * to the fragment stage.
     */
    private static final String VERTEX = "attribute vec4 aPosition;\nattribute vec2 aTexCoord;\nvarying vec2 vTexCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTexCoord = aTexCoord;\n}\n";
    private static final String COPY = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nvoid main() {\n    gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    /**
     * Takes colour from uTexture and alpha from the mask's red channel; a GL_LUMINANCE upload puts
     * the luminance in r, so a mask byte of 255 gives alpha 1 and 0 gives full transparency.
     */
    private static final String MASKED = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture;\nuniform sampler2D uMask;\nvoid main() {\n    vec4 c = texture2D(uTexture, vTexCoord);\n    gl_FragColor = vec4(c.rgb, texture2D(uMask, vTexCoord).r);\n}\n";

    /**
     * Whole-target quad in clip space, in triangle-strip order bottom-left, bottom-right,
     * top-left, top-right, the same corner order as the texture coordinate buffers.
     */
    private static final float[] FULL = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private int mViewWidth, mViewHeight;
    private int mCopyProgram, mMaskedProgram;
    private int[] mImageFrameBuffers, mImageTextures;
    private int[] mMaskFrameBuffers, mMaskTextures;
    private int[] mCameraTexture;
    /**
     * False until the mask framebuffer has been cleared since the last reset or resize, so the
     * next mask draw clears it even when first is false.
     */
    private boolean mMaskCleared;
    /**
     * Size the framebuffer textures were last allocated at; a mismatch with the view size makes
     * ensureTargets reallocate them.
     */
    private int mTargetWidth, mTargetHeight;
    /**
     * Camera-frame coordinates, replaced by setTextureCoordBuffer; mPlainCoordBuffer stays the
     * identity mapping for textures that are already upright.
     */
    private FloatBuffer mTextureCoordBuffer = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final FloatBuffer mPlainCoordBuffer = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public void setViewPortWH(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    /**
     * Texture coordinates that turn a camera frame upright for the display: rotated by the
     * camera's orientation (0, 90, 180 or 270) and mirrored horizontally for a front camera.
     */
    public void setTextureCoordBuffer(int cameraOrientation, boolean mirror) {
        float[] coords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        // Normalises any multiple of 90, negative ones included, to 0..3 quarter turns: -90 gives
        // (-90 + 360) % 360 = 270, so 3 turns.
        int turns = ((cameraOrientation % 360) + 360) % 360 / 90;
        for (int t = 0; t < turns; t++) {
            // Each quarter turn maps (x, y) to (y, 1 - x); for 90 degrees the corners (0,0),
            // (1,0), (0,1), (1,1) become (0,1), (0,0), (1,1), (1,0).
            for (int i = 0; i < coords.length; i += 2) {
                float x = coords[i];
                coords[i] = coords[i + 1];
                coords[i + 1] = 1f - x;
            }
        }
        // Mirroring comes after rotation and flips x of the already turned coordinates, x to 1 -
        // x.
        if (mirror) {
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = 1f - coords[i];
            }
        }
        mTextureCoordBuffer = toBuffer(coords);
    }

    public int[] getmImageFrameBuffers() {
        return mImageFrameBuffers;
    }

    public int[] getmMaskFrameBuffers() {
        return mMaskFrameBuffers;
    }

    /** The next mask draw starts from a cleared mask framebuffer, made again if its texture was deleted. */
    public void resetMaskTexture() {
        mMaskCleared = false;
        // glIsTexture is false once the name no longer names a texture; dropping both arrays lets
        // ensureTargets build a fresh framebuffer and texture.
        if (mMaskTextures != null && !GLES20.glIsTexture(mMaskTextures[0])) {
            deleteFrameBuffer(mMaskFrameBuffers, null);
            mMaskFrameBuffers = null;
            mMaskTextures = null;
        }
    }

    /** Uploads an RGB picture into texture and copies it into the mask framebuffer. */
    public void drawRGBImageToTexture(int texture, int width, int height, ByteBuffer data) {
        // The picture is stretched over the whole mask framebuffer without clearing it first; an
        // RGB texture samples with alpha 1, so the later blend covers the camera frame fully.
        upload(texture, width, height, GLES20.GL_RGB, data);
        ensureTargets();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mMaskFrameBuffers[0]);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        draw(mCopyProgram, texture, 0, FULL, mPlainCoordBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Segments: a colour picture masked by the mask, laid in rect; the first one clears the framebuffer. */
    public int drawImageAndMaskRectToTextureForSegments(int maskTexture, int maskWidth, int maskHeight, ByteBuffer mask, int colorTexture, int colorWidth, int colorHeight, ByteBuffer color, float[] rect, boolean first) {
        return drawImageAndMaskRectToTexture(maskTexture, maskWidth, maskHeight, mask, colorTexture, colorWidth, colorHeight, color, rect, first);
    }

    /**
     * Uploads the luminance mask and the RGB picture and draws the picture, its alpha taken from
     * the mask, into the part rect (x0, y0, x1, y1 in 0..1) of the mask framebuffer; returns that
     * framebuffer's texture.
     */
    public int drawImageAndMaskRectToTexture(int maskTexture, int maskWidth, int maskHeight, ByteBuffer mask, int colorTexture, int colorWidth, int colorHeight, ByteBuffer color, float[] rect, boolean first) {
        upload(maskTexture, maskWidth, maskHeight, GLES20.GL_LUMINANCE, mask);
        upload(colorTexture, colorWidth, colorHeight, GLES20.GL_RGB, color);
        ensureTargets();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mMaskFrameBuffers[0]);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        // Clearing to transparent black leaves alpha 0 outside every rect, so those areas show the
        // camera frame unchanged in the blend; later segments with first false draw over earlier
        // ones without blending.
        if (first || !mMaskCleared) {
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mMaskCleared = true;
        }
        float[] area = FULL;
        // Maps a 0..1 rect to clip space by v * 2 - 1: (0.25, 0.5, 0.75, 1) gives x -0.5..0.5 and
        // y 0..1, the middle of the top half. An empty or inverted rect, or one with fewer than
        // four values, falls back to the whole target.
        if (rect != null && rect.length >= 4 && rect[2] > rect[0] && rect[3] > rect[1]) {
            float x0 = rect[0] * 2f - 1f, y0 = rect[1] * 2f - 1f, x1 = rect[2] * 2f - 1f, y1 = rect[3] * 2f - 1f;
            area = new float[]{x0, y0, x1, y0, x0, y1, x1, y1};
        }
        draw(mMaskedProgram, colorTexture, maskTexture, area, mPlainCoordBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // This texture is what drawBlendMaskImageTexture takes as maskTexture.
        return mMaskTextures[0];
    }

    /**
     * Draws into the image framebuffer the camera frame (RGBA, uploaded for segment 0, or
     * inputTexture when one is given) and blends maskTexture over it; returns the framebuffer's
     * texture, the input of the next segment.
     */
    public int drawBlendMaskImageTexture(byte[] cameraData, int inputTexture, int maskTexture, int segment) {
        ensureTargets();
        int source = inputTexture;
        // The camera frame is uploaded when a chain starts, when no input is given, or when the
        // input is the image framebuffer's own texture, which would otherwise be sampled while it
        // is being drawn into.
        if (segment == 0 || inputTexture == -1 || inputTexture == mImageTextures[0]) {
            if (mCameraTexture == null) {
                mCameraTexture = new int[1];
                GLES20.glGenTextures(1, mCameraTexture, 0);
            }
            // The upload uses the view size, so cameraData must hold at least mViewWidth *
            // mViewHeight * 4 bytes.
            upload(mCameraTexture[0], mViewWidth, mViewHeight, GLES20.GL_RGBA, ByteBuffer.wrap(cameraData));
            source = mCameraTexture[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mImageFrameBuffers[0]);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        // Only the camera texture gets the rotated and mirrored coordinates; an earlier segment's
        // output is already upright.
        draw(mCopyProgram, source, 0, FULL, source == mCameraTexture[0] ? mTextureCoordBuffer : mPlainCoordBuffer);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: result = mask * a + base * (1 - a), so a mask alpha of 0.25
        // keeps 75% of the camera pixel.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        draw(mCopyProgram, maskTexture, 0, FULL, mPlainCoordBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mImageTextures[0];
    }

    /** The framebuffer's pixels as an ARGB bitmap of the view size. */
    public Bitmap readBitmap(int frameBuffer) {
        // Four bytes per pixel; the GL_RGBA byte order matches the in-memory layout
        // copyPixelsFromBuffer expects for ARGB_8888.
        ByteBuffer pixels = ByteBuffer.allocateDirect(mViewWidth * mViewHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(0, 0, mViewWidth, mViewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Rewinding makes sure copyPixelsFromBuffer reads from the first byte.
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public void destroyGLRender() {
        deleteFrameBuffer(mImageFrameBuffers, mImageTextures);
        deleteFrameBuffer(mMaskFrameBuffers, mMaskTextures);
        // Nulling the arrays and zeroing the programs lets ensureTargets rebuild everything on the
        // next draw, so the renderer can be used again.
        mImageFrameBuffers = mImageTextures = mMaskFrameBuffers = mMaskTextures = null;
        if (mCameraTexture != null) {
            GLES20.glDeleteTextures(1, mCameraTexture, 0);
            mCameraTexture = null;
        }
        if (mCopyProgram != 0) {
            GLES20.glDeleteProgram(mCopyProgram);
            mCopyProgram = 0;
        }
        if (mMaskedProgram != 0) {
            GLES20.glDeleteProgram(mMaskedProgram);
            mMaskedProgram = 0;
        }
        mMaskCleared = false;
    }

    /**
     * Builds only what is missing: the programs once (mCopyProgram 0 means unbuilt), the textures
     * reallocated in place on a size change so the framebuffers keep their attachments, and any
     * missing framebuffer made at the current view size.
     */
    private void ensureTargets() {
        if (mCopyProgram == 0) {
            mCopyProgram = buildProgram(VERTEX, COPY);
            mMaskedProgram = buildProgram(VERTEX, MASKED);
        }
        if (mTargetWidth != mViewWidth || mTargetHeight != mViewHeight) {
            mTargetWidth = mViewWidth;
            mTargetHeight = mViewHeight;
            resizeTexture(mImageTextures);
            resizeTexture(mMaskTextures);
            // Reallocating drops the mask's contents, so the next mask draw must clear again.
            mMaskCleared = false;
        }
        if (mImageFrameBuffers == null) {
            mImageFrameBuffers = new int[1];
            mImageTextures = new int[1];
            makeFrameBuffer(mImageFrameBuffers, mImageTextures);
        }
        if (mMaskFrameBuffers == null) {
            mMaskFrameBuffers = new int[1];
            mMaskTextures = new int[1];
            makeFrameBuffer(mMaskFrameBuffers, mMaskTextures);
        }
    }

    private void makeFrameBuffer(int[] frameBuffers, int[] textures) {
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Null data allocates the storage without filling it; as the colour attachment, the
        // texture receives everything drawn into the framebuffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        setParameters();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void resizeTexture(int[] textures) {
        if (textures != null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mViewWidth, mViewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    private static void deleteFrameBuffer(int[] frameBuffers, int[] textures) {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        }
        if (textures != null) {
            GLES20.glDeleteTextures(1, textures, 0);
        }
    }

    private static void upload(int texture, int width, int height, int format, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Rows of RGB or luminance data need not be multiples of 4 bytes: a 5-pixel RGB row is 15
        // bytes, which the default alignment of 4 would read as 16, skewing every later row.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data);
        setParameters();
    }

    private static void setParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * A mask of 0 means no second texture; only the masked program reads uMask on unit 1, and unit
     * 0 is made active again before returning so later binds go there.
     */
    private static void draw(int program, int texture, int mask, float[] area, FloatBuffer coords) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        if (mask != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMask"), 1);
        }
        FloatBuffer vertices = toBuffer(area);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        // The coordinate buffers are shared between calls, so their position is reset before GL
        // reads them.
        coords.position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    private static int buildProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders after linking only flags them; the linked program keeps working,
        // and they are freed along with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // glVertexAttribPointer needs direct, native-order storage for client-side arrays;
        // position 0 makes reading start at the first float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
