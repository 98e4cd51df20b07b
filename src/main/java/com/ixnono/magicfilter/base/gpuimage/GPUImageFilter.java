package com.ixnono.magicfilter.base.gpuimage;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ixnono.magicfilter.utils.MagicFilterType;
import com.ixnono.magicfilter.utils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import net.midezo.yasea.SrsPublisher;

/**
 * The base GL filter of the camera preview: draws the camera's external texture through a vertex
 * and a fragment shader (raw resources), with hooks before and after the draw for subclasses. The
 * texture interceptor (an overlay that draws into the picture) is fed between doBeforeInterceptor
 * and doAfterInterceptor; isGraphicFilterCanFeed says whether the filter takes such a picture now.
 */
public class GPUImageFilter {
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final MagicFilterType type;
    private final int vertexShaderId;
    private final int fragmentShaderId;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    protected Context context;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mGLTextureTransformMatrixLocation;
    protected int mInputWidth;
    protected int mInputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mIsInitialized;
    protected float[] mTextureTransformMatrix = new float[16];
    protected final FloatBuffer mGLCubeBuffer;
    protected final FloatBuffer mGLTextureBuffer;
    private SrsPublisher.IDataListener dataListener;
    // set between doBeforeInterceptor and doAfterInterceptor, while an overlay is being drawn in
    private volatile boolean intercepting;

    public GPUImageFilter(MagicFilterType type, int vertexShaderId, int fragmentShaderId) {
        this.type = type;
        this.vertexShaderId = vertexShaderId;
        this.fragmentShaderId = fragmentShaderId;
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TEXTURE).position(0);
    }

    public MagicFilterType getFilterType() {
        return type;
    }

    /** Builds the program on the GL thread. */
    public void init(Context context) {
        this.context = context;
        onInit();
        onInitialized();
    }

    public void onInit() {
        String vertex = OpenGLUtils.readShaderFromRawResource(context, vertexShaderId);
        String fragment = OpenGLUtils.readShaderFromRawResource(context, fragmentShaderId);
        mGLProgId = vertex == null || fragment == null ? 0 : OpenGLUtils.loadProgram(vertex, fragment);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLTextureTransformMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
        mIsInitialized = mGLProgId != 0;
    }

    public void onInitialized() {
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public void onDisplaySizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void setTextureTransformMatrix(float[] matrix) {
        mTextureTransformMatrix = matrix;
    }

    /** Draws the camera's external texture; false when the filter has no program. */
    public boolean onDrawFrame(int textureId) {
        if (!mIsInitialized) {
            return false;
        }
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        mGLCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        mGLTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        if (mGLTextureTransformMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(mGLTextureTransformMatrixLocation, 1, false, mTextureTransformMatrix, 0);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return true;
    }

    public void onDrawArraysPre() {
    }

    public void onDrawArraysAfter() {
    }

    public void onDestroy() {
        if (mGLProgId != 0) {
            GLES20.glDeleteProgram(mGLProgId);
            mGLProgId = 0;
        }
        mIsInitialized = false;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public void setDataListener(SrsPublisher.IDataListener listener) {
        this.dataListener = listener;
    }

    public SrsPublisher.IDataListener getDataListener() {
        return dataListener;
    }

    /** An overlay is about to be drawn into the picture. */
    public void doBeforeInterceptor() {
        intercepting = true;
    }

    /**
     * The overlay is done; skipped is true when nothing was drawn. Either way the filter's own
     * program is in use again afterwards.
     */
    public void doAfterInterceptor(boolean skipped) {
        intercepting = false;
        if (mGLProgId != 0) {
            GLES20.glUseProgram(mGLProgId);
        }
    }

    /** True while the filter is set up and no other overlay is being drawn in. */
    public boolean isGraphicFilterCanFeed() {
        return mIsInitialized && !intercepting;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(() -> GLES20.glUniform1i(location, intValue));
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(() -> GLES20.glUniform1f(location, floatValue));
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }
}
