/*
 * Builds the 4x4 column-major float matrix used to draw the camera preview, combining the surface
 * texture's per-frame transform with a fixed scale about the texture centre that fits the preview
 * aspect ratio into the view's. getResultMatrix computes that scale matrix once and keeps it in
 * drawMatrix until setDrawMatrix replaces it. On every call it reduces the current 4x4 texture
 * transform to a 3x3 android Matrix, pre-concatenates the scale, and expands the product back to
 * 4x4 in a reused array. The view passed to getResultMatrix supplies only the measured size;
 * preview size and surface texture come from the constructor's view.
 */
package net.midezo.yasea;

import app.util2.StringMathUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class CameraMatrix {
    SrsCameraView cameraView;
    /**
     * Reused buffer that getTransformMatrix refills on each call, in column-major order.
     */
    float[] mSurfaceMatrix = new float[16];
    Matrix drawMatrix;
    Matrix renderMatrix;
    /**
     * Allocated once and returned from every call, so a caller's array is overwritten by the next
     * call.
     */
    float[] resultMatrix;

    public CameraMatrix(SrsCameraView cameraView){
        this.cameraView = cameraView;
    }

    /**
     * Drops the z row and column of a column-major 4x4 matrix to give the row-major 3x3 values
     * android Matrix expects. For example, the first 3x3 row takes elements 0, 4 and 12: x scale,
     * x skew and x translation. renderMatrix must already exist; getResultMatrix creates it first.
     */
    private void convertMatrixToRenderMatrix(float[] surfaceMatrix) {
        float[] mRenderMatrix = new float[9];
        mRenderMatrix[0] = surfaceMatrix[0];
        mRenderMatrix[1] = surfaceMatrix[4];
        mRenderMatrix[2] = surfaceMatrix[12];
        mRenderMatrix[3] = surfaceMatrix[1];
        mRenderMatrix[4] = surfaceMatrix[5];
        mRenderMatrix[5] = surfaceMatrix[13];
        mRenderMatrix[6] = surfaceMatrix[3];
        mRenderMatrix[7] = surfaceMatrix[7];
        mRenderMatrix[8] = surfaceMatrix[15];
        renderMatrix.reset();
        renderMatrix.setValues(mRenderMatrix);
    }

    /**
     * Swaps width and height when not in portrait, so a 2400x1080 real size in landscape comes
     * back as 1080x2400.
     */
    private Point getFullScreenSize(Context context) {
        Point fullScreenSize = new Point();
        int orientation = context.getResources().getConfiguration().orientation;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize  = new Point();
        display.getRealSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreenSize.x = width;
            fullScreenSize.y = height;
        } else {
            fullScreenSize.x = height;
            fullScreenSize.y = width;
        }
        return fullScreenSize;
    }

    /**
     * alphaFrame chooses the target aspect ratio: zero, negative or NaN uses the view ratio, so no
     * scaling happens; exactly 1 uses the preview ratio; any other value takes the result of
     * mapRangeFloat. Any exception is printed and null is returned.
     */
    public float[] getResultMatrix(float alphaFrame , SrsCameraView cameraView) {

        try {
            float xScale;
            float yScale;
            if (drawMatrix == null) {

                int viewWidth;
                int viewHeight;
                // A view that has not been laid out yet measures 0, so the full display size is
                // used instead.
                if (cameraView.getMeasuredWidth() == 0 || cameraView.getMeasuredHeight() == 0) {
                    Point dm = getFullScreenSize(this.cameraView.getContext());
                    viewWidth = dm.x;
                    viewHeight = dm.y;
                } else {
                    viewWidth = cameraView.getMeasuredWidth();
                    viewHeight = cameraView.getMeasuredHeight();
                }

                float viewRatio;
                // Both ratios are long side over short side, always at least 1, so portrait and
                // landscape compare alike.
                if (viewWidth > viewHeight) {
                    viewRatio = viewWidth / (float) viewHeight;
                } else {
                    viewRatio = viewHeight / (float) viewWidth;
                }

                float previewRatio;
                if (this.cameraView.getmPreviewWidth() > this.cameraView.getmPreviewHeight()) {
                    previewRatio = this.cameraView.getmPreviewWidth() / (float) this.cameraView.getmPreviewHeight();
                } else {
                    previewRatio = this.cameraView.getmPreviewHeight() / (float) this.cameraView.getmPreviewWidth();
                }
                float actualRatio = previewRatio;
                // Written as a negation so that NaN also falls into the view-ratio case.
                if (!(alphaFrame > 0)) {
                    actualRatio = viewRatio;
                } else if (alphaFrame != 1) {
                    actualRatio = StringMathUtils.mapRangeFloat(previewRatio, viewRatio, alphaFrame, viewRatio);
                }
                // The axis with less room is shrunk. Example: view 1080x2400 gives 2.222, preview
                // 1920x1080 with alphaFrame 1 gives 1.778; 2.222 > 1.778, so yScale is 1 and
                // xScale is 1.778 / 2.222 = 0.8.
                if (viewRatio > actualRatio) {
                    yScale = 1f;
                    xScale = actualRatio / viewRatio;
                } else {
                    xScale = 1f;
                    yScale = viewRatio / actualRatio;
                }
                // Pre-operations apply to points in reverse order, so a coordinate is shifted by
                // -0.5, scaled, then shifted back, scaling about the centre (0.5, 0.5). With
                // xScale 0.8, x = 0 maps to 0.1 and x = 1 maps to 0.9.
                drawMatrix = new Matrix();
                drawMatrix.preTranslate(0.5f, 0.5f);
                drawMatrix.preScale(xScale, yScale);
                drawMatrix.preTranslate(-0.5f, -0.5f);
            }

            if (renderMatrix == null) {
                renderMatrix = new Matrix();
            }
            // The texture transform can change from frame to frame, so it is fetched on every
            // call, unlike drawMatrix.
            this.cameraView.getSurfaceTexture().getTransformMatrix(mSurfaceMatrix);
            convertMatrixToRenderMatrix(mSurfaceMatrix);
            // preConcat makes the scale apply to coordinates before the surface transform.
            renderMatrix.preConcat(drawMatrix);
            float[] mRenderMatrix = new float[9];
            renderMatrix.getValues(mRenderMatrix);
            if (resultMatrix == null) {
                resultMatrix = new float[16];
            }
            // Writes the 3x3 result back in column-major order: its rows go to elements 0/4/12,
            // 1/5/13 and 3/7/15, and the z row and column become identity.
            resultMatrix[0] = mRenderMatrix[0];
            resultMatrix[1] = mRenderMatrix[3];
            resultMatrix[2] = 0f;
            resultMatrix[3] = mRenderMatrix[6];
            resultMatrix[4] = mRenderMatrix[1];
            resultMatrix[5] = mRenderMatrix[4];
            resultMatrix[6] = 0f;
            resultMatrix[7] = mRenderMatrix[7];
            resultMatrix[8] = 0f;
            resultMatrix[9] = 0f;
            resultMatrix[10] = 1f;
            resultMatrix[11] = 0f;
            resultMatrix[12] = mRenderMatrix[2];
            resultMatrix[13] = mRenderMatrix[5];
            resultMatrix[14] = 0f;
            resultMatrix[15] = mRenderMatrix[8];
            return resultMatrix;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the cached scale; passing null makes the next getResultMatrix call compute it
     * again.
     */
    public void setDrawMatrix(Matrix matrix) {
        drawMatrix = matrix;
    }
}
