/*
 * Runs one camera frame through VNN model inference and GLRender to produce an effect Bitmap.
 * applyEffect prepares GL state and frame size, then calls onDrawFrame, which creates models for
 * the current mode once, runs inference through applyVNN and, depending on the mode, uploads the
 * helper's result images to textures, blends them over the camera frame and reads a framebuffer
 * back. Textures are created on first use and reused across frames until deleteTextures or close
 * drops them. mCameraData is set only for the length of one onDrawFrame call. All GLES20 calls
 * need a current GL context on the calling thread.
 */
package com.gallevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;
import com.gallevik.glutils.GLRender;
import com.ixnono.magicfilter.utils.OpenGLUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VnnDrawer {
    private GLRender mGLRender;
    /**
     * Each array holds one GL texture name, created on first use in onDrawFrame and reused
     * afterwards; null means not created yet or already deleted by deleteTextures.
     */
    private int[] mSegmentTexture, mDisneyTexture, m3dGameTexture;
    private int[] mColorMaskTexture;
    /**
     * Selects which branches of applyVNN and onDrawFrame run; close resets it to -1.
     */
    private int mEffectMode;

    Context mContext;
    int mPreviewWidth, mPreviewHeight;
    int mDisplayWidth, mDisplayHeight;
    private float[] mObjBox;
    private Paint mPaint;
    private int mCameraOrientation = 270;
    private int mScreenOrientation = 0;
    private boolean mMirrorFlag = true;

    /**
     * Together with mReadyTrack, drives mode 6 in applyVNN: a pending box is handed to the tracker
     * on one frame, and only frames after that run inference.
     */
    private boolean mGetBox = false;
    private boolean mReadyTrack = false;
    /**
     * Holds the frame only while onDrawFrame runs; its finally block clears it.
     */
    byte[] mCameraData;

    VNNHelper vnnHelper;
    /**
     * Size of the solid-color mask built by toRgbData and of mColorMaskTexture, which is created
     * at this size.
     */
    int colorMaskWidth = 256, colorMaskHeight = 256;
    byte[] colorMaskData;

    /**
     * Modes whose models already exist, so applyModelEffect creates each mode's models at most
     * once until close clears this list.
     */
    List<Integer> effectModelList = new ArrayList<>();

    public VnnDrawer(Context context) {
        mContext = context;
        vnnHelper = new VNNHelper(context);
        mGLRender = new GLRender();
    }


    /**
     * Texture ids returned by GLRender for each frame; -1 means none is held. inputTextureId is
     * passed back into drawBlendMaskImageTexture, so each pass builds on the previous one.
     */
    int inputTextureId = -1;
    int midTextureId = -1;

    /**
     * Deletes the per-frame textures and resets them to -1; dropping midTextureId also tells
     * GLRender to reset its mask texture.
     */
    private void deleteTemporaryTextures() {
        if (inputTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
            inputTextureId = -1;
        }

        if (midTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{midTextureId}, 0);
            mGLRender.resetMaskTexture();
            midTextureId = -1;
        }
    }
    /**
     * close runs first, so models and textures made for the old size are torn down; the preview
     * and display sizes, the GL viewport and GLRender's texture coordinates are then all set to w
     * by h.
     */
    private void setCoordinates(int w, int h) {
        close();
        mPreviewWidth = w;
        mPreviewHeight = h;
        mDisplayWidth = w;
        mDisplayHeight = h;
        GLES20.glViewport(0, 0, w, h);
        mGLRender.setViewPortWH(w, h);

        mGLRender.setTextureCoordBuffer(mCameraOrientation, mMirrorFlag);
    }


        /**
         * A size change goes through setCoordinates, so switching from 640x480 to 1280x720 drops
         * all models and textures, and onDrawFrame rebuilds them. Mode 15 rebuilds the color mask
         * on every call, and a segColor of -1 selects the default color. After drawing, a non-null
         * filter's program is made current and its doBeforeInterceptor hook is run.
         */
        public Bitmap applyEffect(GPUImageFilter filter, byte[] data, int width, int height, int effectMode, int segColor) {
            Bitmap bitmap = null;
            if (width != mPreviewWidth || height != mPreviewHeight)
                setCoordinates(width, height);
            this.mEffectMode = effectMode;
            if (effectMode == 15) {
                int inputColor = segColor;
                if (segColor == -1) {
                    inputColor = 0xFFFF0000;
                }
                colorMaskData = vnnHelper.toRgbData(inputColor, colorMaskWidth, colorMaskHeight);
            }
            // Resets the array-buffer and framebuffer bindings to 0, so GLRender starts from the
            // default targets.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // 必须绑定一下 0 号纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            bitmap = onDrawFrame(data);
            if (filter != null) {
                GLES20.glUseProgram(filter.getProgram());
                filter.doBeforeInterceptor();
            }
            return bitmap;
        }

    /**
     * Only the first call for a given mode creates models; repeated calls with the same mode do
     * nothing.
     */
    public void applyModelEffect() {
        if(!effectModelList.contains(mEffectMode)){
            vnnHelper.createModels(mEffectMode);
            effectModelList.add(mEffectMode);
        }
    }

    /**
     * Wraps the current frame in a VNN_Image and runs inference for the current mode. This fills
     * the helper's result arrays that onDrawFrame reads.
     */
    public void applyVNN() {

        VNN.VNN_Image vnnImage = new VNN.VNN_Image();
        //要预处理的图片宽高
        vnnImage.width = mPreviewWidth;
        vnnImage.height = mPreviewHeight;
        //要预处理图片的data
        vnnImage.data = mCameraData;

        vnnImage.channels = 0;
        vnnImage.ori_fmt = 0;
        vnnImage.pix_fmt = 6;
        vnnImage.mode_fmt = 0;
        // In mode 6, the frame on which a box is pending clears the tracker and seeds it with this
        // image and mObjBox instead of running inference. Later frames run apply, and until a box
        // arrives nothing runs. mReadyTrack becomes true even when mVnnID is -1 and seeding is
        // skipped.
        if (mEffectMode == 6) {
            if (mGetBox) {
                mGetBox = false;
                mReadyTrack = true;
                if (vnnHelper.mVnnID != -1) {
                    VNN.setClearImageObjectTracking(vnnHelper.mVnnID);
                    VNN.setImageObjectTracking(vnnHelper.mVnnID, "_targetImage", vnnImage);
                    VNN.setRectObjectTracking(vnnHelper.mVnnID, "_objRect", mObjBox);
                }
            } else if (mReadyTrack) {
                vnnHelper.apply(mEffectMode, vnnImage, null);
            }
        } else {
            vnnHelper.apply(mEffectMode, vnnImage, null);
        }
    }


    /**
     * An exception stops the remaining steps and is only printed. Resetting the mode and the model
     * list makes the next draw create models again.
     */
    public void close() {
        try {
            mCameraData = null;
            if (vnnHelper != null) {
                vnnHelper.destroyVNN(mEffectMode);
                vnnHelper.resetIds();
            }

            if (mGLRender != null) {
                deleteTextures();
                mGLRender.destroyGLRender();
            }
            effectModelList.clear();
            mEffectMode = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each array is nulled after deletion so that onDrawFrame creates a fresh texture on its next
     * use.
     */
    public void deleteTextures() {
        if (mSegmentTexture != null) {
            GLES20.glDeleteTextures(1, mSegmentTexture, 0);
            mSegmentTexture = null;
        }
        if (mDisneyTexture != null) {
            GLES20.glDeleteTextures(1, mDisneyTexture, 0);
            mDisneyTexture = null;
        }
        if (mColorMaskTexture != null) {
            GLES20.glDeleteTextures(1, mColorMaskTexture, 0);
            mColorMaskTexture = null;
        }

        if (m3dGameTexture != null) {
            GLES20.glDeleteTextures(1, m3dGameTexture, 0);
            m3dGameTexture = null;
        }

        deleteTemporaryTextures();
    }


    public int getEffectMode() {
        return mEffectMode;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }



    /**
     * Synchronized so that concurrent draws on one drawer do not share mCameraData or texture ids.
     * Returns null when cameraData is null, when the mode matches no branch, when mode 15 has no
     * mask, or on any exception.
     */
    synchronized public Bitmap onDrawFrame(byte[] cameraData) {
        Bitmap bitmap = null;
       try
        {
            mCameraData = cameraData;
            applyModelEffect();
            if (mCameraData != null) {
                applyVNN();
                // For each result image i, the luminance mask and the color mask are composited
                // into midTextureId, which is then blended over the camera frame. i == 0 marks the
                // first pass, and the texture from pass i feeds pass i+1. The first image
                // framebuffer is read back afterwards.
                if (mEffectMode == 1 || mEffectMode == 10 || mEffectMode == 21 || mEffectMode == 11 || mEffectMode == 12 || mEffectMode == 13 || mEffectMode == 15 || mEffectMode == 14) {
                    if (mEffectMode == 15) {
                        if(colorMaskData == null){
                            // The finally block still clears mCameraData on this early return.
                            return null;
                        }
                    }
                    for (int i = 0; i < vnnHelper.imageArr.imgsNum; i++) {
                        // Sized from the first image that reaches here, then reused for every
                        // later image and frame.
                        if (mSegmentTexture == null) {
                            mSegmentTexture = new int[1];
                            OpenGLUtils.createLuminanceTexture(vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, mSegmentTexture, GLES20.GL_TEXTURE_2D);
                        }

                        if (mColorMaskTexture == null) {
                            mColorMaskTexture = new int[1];
                            OpenGLUtils.createRGBTexture(colorMaskWidth, colorMaskHeight, mColorMaskTexture, GLES20.GL_TEXTURE_2D);
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(vnnHelper.imageArr.imgsArr[i].data);
                        // Falls back to the default mask color when no color has been set.
                        if (colorMaskData == null) {
                            colorMaskData = vnnHelper.toRgbData(0xFFFF0000, colorMaskWidth, colorMaskHeight);
                        }
                        ByteBuffer vnnColorMaskData = ByteBuffer.wrap(colorMaskData);
                        midTextureId = mGLRender.drawImageAndMaskRectToTextureForSegments(mSegmentTexture[0], vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, buffer, mColorMaskTexture[0], colorMaskWidth, colorMaskHeight, vnnColorMaskData, vnnHelper.imageArr.imgsArr[i].rect, i == 0);
                        inputTextureId = mGLRender.drawBlendMaskImageTexture(mCameraData, inputTextureId, midTextureId, i);
                    }

                    if (getGLRender().getmImageFrameBuffers() != null) {
                        bitmap = getGLRender().readBitmap(getGLRender().getmImageFrameBuffers()[0]);
                    }
                }
                // Mode 2 follows the same pattern, but the second texture comes from
                // disneyDataArr[i] at that image's own size.
                if (mEffectMode == 2) {
                    for (int i = 0; i < vnnHelper.imageArr.imgsNum; i++) {
                        if (mSegmentTexture == null) {
                            mSegmentTexture = new int[1];
                            OpenGLUtils.createLuminanceTexture(vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, mSegmentTexture, GLES20.GL_TEXTURE_2D);
                        }

                        if (mDisneyTexture == null) {
                            mDisneyTexture = new int[1];
                            OpenGLUtils.createRGBTexture(vnnHelper.disneyDataArr.imgsArr[i].width, vnnHelper.disneyDataArr.imgsArr[i].height, mDisneyTexture, GLES20.GL_TEXTURE_2D);
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(vnnHelper.imageArr.imgsArr[i].data);
                        ByteBuffer vnnToonData = ByteBuffer.wrap(vnnHelper.disneyDataArr.imgsArr[i].data);
                        midTextureId = mGLRender.drawImageAndMaskRectToTexture(mSegmentTexture[0], vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, buffer, mDisneyTexture[0], vnnHelper.disneyDataArr.imgsArr[i].width, vnnHelper.disneyDataArr.imgsArr[i].height, vnnToonData, vnnHelper.imageArr.imgsArr[i].rect, i == 0);
                        inputTextureId = mGLRender.drawBlendMaskImageTexture(mCameraData, inputTextureId, midTextureId, i);
                    }
                    if (getGLRender().getmImageFrameBuffers() != null) {
                        bitmap = getGLRender().readBitmap(getGLRender().getmImageFrameBuffers()[0]);
                    }
                }
                // Mode 3 loops over game3dDataArr, takes its masks from game3dMaskDataArr and
                // reads the rect from the mask entry.
                if (mEffectMode == 3) {
                    for (int i = 0; i < vnnHelper.game3dDataArr.imgsNum; i++) {
                        if (mSegmentTexture == null) {
                            mSegmentTexture = new int[1];
                            OpenGLUtils.createLuminanceTexture(vnnHelper.game3dMaskDataArr.imgsArr[i].width, vnnHelper.game3dMaskDataArr.imgsArr[i].height, mSegmentTexture, GLES20.GL_TEXTURE_2D);
                        }
                        if (m3dGameTexture == null) {
                            m3dGameTexture = new int[1];
                            OpenGLUtils.createRGBTexture(vnnHelper.game3dDataArr.imgsArr[i].width, vnnHelper.game3dDataArr.imgsArr[i].height, m3dGameTexture, GLES20.GL_TEXTURE_2D);
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(vnnHelper.game3dMaskDataArr.imgsArr[i].data);
                        ByteBuffer vnnToonData = ByteBuffer.wrap(vnnHelper.game3dDataArr.imgsArr[i].data);
                        midTextureId = mGLRender.drawImageAndMaskRectToTexture(mSegmentTexture[0], vnnHelper.game3dMaskDataArr.imgsArr[i].width, vnnHelper.game3dMaskDataArr.imgsArr[i].height, buffer, m3dGameTexture[0], vnnHelper.game3dDataArr.imgsArr[i].width, vnnHelper.game3dDataArr.imgsArr[i].height, vnnToonData, vnnHelper.game3dMaskDataArr.imgsArr[i].rect, i == 0);
                        inputTextureId = mGLRender.drawBlendMaskImageTexture(mCameraData, inputTextureId, midTextureId, i);
                    }
                    if (getGLRender().getmImageFrameBuffers() != null) {
                        bitmap = getGLRender().readBitmap(getGLRender().getmImageFrameBuffers()[0]);
                    }
                }
                // Modes 16 and 17 upload each result image as RGB without blending over the camera
                // frame, and read back from the mask framebuffer instead.
                if (mEffectMode == 16 || mEffectMode == 17) {
                    for (int i = 0; i < vnnHelper.imageArr.imgsNum; i++) {
                        if (mSegmentTexture == null) {
                            mSegmentTexture = new int[1];
                            OpenGLUtils.createRGBTexture(vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, mSegmentTexture, GLES20.GL_TEXTURE_2D);
                        }
                        ByteBuffer buffer = ByteBuffer.wrap(vnnHelper.imageArr.imgsArr[i].data);
                        this.mGLRender.drawRGBImageToTexture(mSegmentTexture[0], vnnHelper.imageArr.imgsArr[i].width, vnnHelper.imageArr.imgsArr[i].height, buffer);
                    }
                    bitmap = getGLRender().readBitmap(getGLRender().getmMaskFrameBuffers()[0]);
                }
            }
        }catch (Exception e){
           e.printStackTrace();
           return null;
        }finally{
           // Runs on every exit path, so no frame reference outlives the draw.
           mCameraData = null;
        }
        return bitmap;
    }

    public void setEffectMode(int effectMode) {
        this.mEffectMode = effectMode;
    }

    /**
     * A value of -1 leaves the current mask unchanged.
     */
    public void setHairSegColor(int mHairColor) {
        if(mHairColor!=-1){
            colorMaskData = vnnHelper.toRgbData(mHairColor, colorMaskWidth, colorMaskHeight);
        }
    }
}
