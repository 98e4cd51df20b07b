/*
 * Overlays an extra image on the camera picture inside a GPU filter. A single texture is created
 * lazily on the GL thread and receives either a bitmap or a raw RGBA buffer; it is bound to
 * texture unit frameIndex for the shader. Producers hand over a GraphicFrame through feedData or
 * setFrame. On each draw, onDrawArraysPre binds the texture and uploads the latest frame, and
 * onDrawArraysAfter unbinds it again. onInit must run before drawing: it fetches the uniform
 * locations and loads the default beauty, tone and brightness values into the params and
 * brightness uniforms.
 */
package com.ixnono.magicfilter.base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.huawei.hms.activity.StringFormatter;
import com.ixnono.magicfilter.advanced.MagicBeautyFilter;
import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;
import com.ixnono.magicfilter.utils.MagicFilterType;
import androidx.constraintlayout.motion.widget.a_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.midezo.yasea.SrsCameraView;

public class GraphicFilter extends GPUImageFilter {
    public static final Lock lock = new ReentrantLock(false);
    private float beautyLevel;
    private float brightLevel;
    private int brightnessLocation;
    /**
     * Texture names for the overlay, where -1 means not created yet. There is only one entry, so
     * every loop over it runs at most once, and onDestroy puts it back to -1 so the next draw
     * recreates it.
     */
    private int[] inputTextureHandles = {-1};
    /**
     * Sampler uniform location for each texture, filled in onInit. Its length must match
     * inputTextureHandles, because the bind loops index both arrays with the same i.
     */
    private int[] inputTextureUniformLocations = {-1};
    private int paramsLocation;
    private int singleStepOffsetLocation;
    private float toneLevel;
    /**
     * First texture unit used for the overlay. Entry i goes to unit frameIndex + i, so the single
     * texture ends up on GL_TEXTURE3.
     */
    int frameIndex = 3;
    /**
     * Latest frame to upload; volatile so that a frame set from another thread is seen by the GL
     * thread. It is never cleared, so the same frame is uploaded again on every draw until it is
     * replaced.
     */
    volatile GraphicFrame frame = null;

    public GraphicFilter(SrsCameraView srsCameraView) {
        // Fragment shader depends on which camera is active
        super(MagicFilterType.GRAPHIC, 2131886135, srsCameraView.isCameraFront() ? 2131886104 : 2131886103);
        setDataListener(srsCameraView.getDataListener());
    }

    /**
     * Sets linear filtering and edge clamping on the overlay texture and allocates its level-0
     * storage with no data, mInputHeight texels wide and mInputWidth tall. Later texSubImage2D
     * uploads write into this storage and must fit inside it. Does nothing until a texture exists.
     */
    private void configuraDrawableArea() {
        if (this.inputTextureHandles[0] != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.inputTextureHandles[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.mInputHeight, this.mInputWidth, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * Creates the texture only on the first call; later calls see a handle other than -1 and
     * return. The storage size is therefore fixed from the input size current at first use until
     * onDestroy.
     */
    private void initGraphicTexture() {
        if (this.inputTextureHandles[0] == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.inputTextureHandles[0] = textures[0];
            configuraDrawableArea();
        }
    }

    /**
     * Unbinds the texture from each unit that onDrawArraysPre used and makes GL_TEXTURE0 active
     * again, so the overlay does not stay bound after the draw.
     */
    private void resetGraphic() {
        int i = 0;
        while (true) {
            int[] locations = this.inputTextureUniformLocations;
            if (i < locations.length) {
                GLES20.glActiveTexture((this.frameIndex + i) + GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Pushes the current frame into the texture. A bitmap takes precedence; without one, the raw
     * RGBA bytes fill a rectangle at translatedX/Y of size translatedWidth by translatedHeight. A
     * bitmap that is already recycled is skipped, and one marked recycle is recycled right after
     * upload, so later draws of that frame upload nothing. Errors are printed and the draw goes
     * on.
     */
    private void writeGraphicFramesToTexture() {
        if (this.inputTextureHandles[0] != -1) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.inputTextureHandles[0]);
            // Reads the volatile field once, so a frame swapped in during the upload cannot mix
            // data from two frames.
            GraphicFrame graphicFrame = this.frame;
            if (graphicFrame != null) {
                try {
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    Bitmap bitmap = graphicFrame.getBitmap();
                    if (bitmap == null) {
                        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, graphicFrame.getTranslatedX(), graphicFrame.getTranslatedY(), graphicFrame.getTranslatedWidth(), graphicFrame.getTranslatedHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, graphicFrame.getByteBuffer());
                    } else if (!bitmap.isRecycled()) {
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, graphicFrame.getTranslatedX(), graphicFrame.getTranslatedY(), bitmap);
                        if (graphicFrame.isRecycle()) {
                            bitmap.recycle();
                        }
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the current frame; any exception is printed and swallowed.
     */
    public void drawGraphic() {
        try {
            writeGraphicFramesToTexture();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the overlay the same way as onDrawArraysPre, then writes the given bitmap at (x, y)
     * directly, without going through frame. The bitmap is not recycled here, so the caller keeps
     * ownership of it.
     */
    public void drawInterceptedFrame(Bitmap bitmap, int x, int y) {
        try {
            initGraphicTexture();
            int i = 0;
            while (true) {
                int[] handles = this.inputTextureHandles;
                // Stops at the end of the array or at the first handle that was never created.
                if (i >= handles.length || handles[i] == -1) {
                    break;
                } else {
                    GLES20.glActiveTexture((this.frameIndex + i) + GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.inputTextureHandles[i]);
                    GLES20.glUniform1i(this.inputTextureUniformLocations[i], this.frameIndex + i);
                    i++;
                }
            }
            if (this.inputTextureHandles[0] != -1) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.inputTextureHandles[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap);
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the frame uploaded on the next draw; does the same as setFrame.
     */
    public void feedData(GraphicFrame graphicFrame) {
        this.frame = graphicFrame;
    }

    /**
     * Scales a bitmap to exactly newWidth by newHeight using a filtered matrix; for example,
     * 200x100 to 100x100 gives scales of 0.5 and 1.0. When the size already matches, the same
     * instance is returned and recycleOriginal is ignored.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean recycleOriginal) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == newWidth && height == newHeight) {
            return bitmap;
        }
        float scaleX = ((float) newWidth) / ((float) width);
        float scaleY = ((float) newHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (recycleOriginal) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the texture and marks every handle -1, so a later draw builds a new one through
        // initGraphicTexture.
        GLES20.glDeleteTextures(1, this.inputTextureHandles, 0);
        int i = 0;
        while (true) {
            int[] handles = this.inputTextureHandles;
            if (i < handles.length) {
                handles[i] = -1;
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void onDisplaySizeChanged(int width, int height) {
        super.onDisplaySizeChanged(width, height);
        // The step offset is defaultStepoffset divided by each display dimension, which expresses
        // it in texture coordinates. For a display 1080 wide, the x value is defaultStepoffset /
        // 1080.
        setFloatVec2(this.singleStepOffsetLocation, new float[]{MagicBeautyFilter.defaultStepoffset / ((float) width), MagicBeautyFilter.defaultStepoffset / ((float) height)});
    }

    @Override
    public void onDrawArraysAfter() {
        resetGraphic();
    }

    @Override
    public void onDrawArraysPre() {
        try {
            initGraphicTexture();
            int i = 0;
            while (true) {
                int[] handles = this.inputTextureHandles;
                if (i >= handles.length || handles[i] == -1) {
                    break;
                } else {
                    GLES20.glActiveTexture((this.frameIndex + i) + GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.inputTextureHandles[i]);
                    GLES20.glUniform1i(this.inputTextureUniformLocations[i], this.frameIndex + i);
                    i++;
                }
            }
            drawGraphic();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        int i = 0;
        while (true) {
            int[] locations = this.inputTextureUniformLocations;
            if (i >= locations.length) {
                break;
            }
            int program = getProgram();
            // Fills the sampler location for entry i. This needs the program that super.onInit
            // sets up, so it runs after that call.
            locations[i] = a_2.d(i, 2, new StringBuilder("inputImageTexture"), program);
            i++;
        }
        this.paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        this.brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        this.singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
        // Loads the defaults without the step offset, which onDisplaySizeChanged sets later from
        // the display size.
        updateBeautySettings(false);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
    }

    public void setBeautyLevel(float level) {
        this.beautyLevel = level;
        // Tone keeps its last stored value.
        setParams(this.beautyLevel, this.toneLevel);
    }

    public void setBrightLevel(float level) {
        this.brightLevel = level;
        // Maps a level around 0.5 to a shift: 1.0 gives 0.3, 0.5 gives 0, and 0 gives -0.3.
        setFloat(this.brightnessLocation, (level + -0.5f) * 0.6f);
    }

    public void setFrame(GraphicFrame graphicFrame) {
        this.frame = graphicFrame;
    }

    /**
     * Packs beauty and tone into one vec4: beauty lowers the first two terms and tone raises the
     * last two. With beauty 0.5 and tone 0.5 the vector is (0.7, 0.85, 0.25, 0.25).
     */
    public void setParams(float beauty, float tone) {
        setFloatVec4(this.paramsLocation, new float[]{1.0f - (beauty * 0.6f), 1.0f - (beauty * 0.3f), (tone * 0.3f) + 0.1f, 0.1f + (tone * 0.3f)});
    }

    /**
     * Resets all three levels to the MagicBeautyFilter defaults and pushes them to the shader.
     * Passing true also refreshes the step offset from mOutputWidth and mOutputHeight, so only do
     * that once the output size is set.
     */
    public void updateBeautySettings(boolean updateStepOffset) {
        this.toneLevel = MagicBeautyFilter.defaultToneLevel;
        this.beautyLevel = MagicBeautyFilter.defaultBeautyLevel;
        this.brightLevel = MagicBeautyFilter.defaultBrightLevel;
        setParams(this.beautyLevel, this.toneLevel);
        setBrightLevel(this.brightLevel);
        if (updateStepOffset) {
            setFloatVec2(this.singleStepOffsetLocation, new float[]{MagicBeautyFilter.defaultStepoffset / ((float) this.mOutputWidth), MagicBeautyFilter.defaultStepoffset / ((float) this.mOutputHeight)});
        }
    }
}
