/*
 * Draws a bitmap overlay, with any animation frames painted over it, as an alpha-blended
 * full-screen quad. Because it inherits the no-argument constructor it runs as variant 0.
 * initGeometry chooses a rotation matrix and creates the texture, prepareDraw re-uploads the
 * composite on each draw that has frames, and setViewport turns blending back off afterwards.
 */
package app.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.live.overlay.BitmapFrame;
import app.live.overlay.FrameSequence;
import app.json.AppUtils;

import java.util.Iterator;
import java.util.List;

public final class StaticBitmapRenderer extends ShaderProgram {
    public FrameSequence animation;
    public Paint paint;
    public int height2;
    public int rotation;
    public Bitmap bitmap;
    public int width2;

    @Override
    public final void initGeometry() {
        int angle = 90;
        super.initGeometry();
        int rotation = this.rotation;
        // Worked cases: rotation 90 gives a plain 90-degree turn. Rotation 0 gives 180 degrees and
        // then a -1 scale on both axes, which cancel to the identity. Any other value gives 90
        // degrees and then the -1 scale, a net 270-degree turn.
        int flip = rotation == angle ? 0 : 1;
        if(rotation == 0) {
            angle = 180;
        }

        float[] matrix = AppUtils.identityMatrix();
        Matrix.rotateM(matrix, 0, ((float)angle), 0f, 0f, 1f);
        if(flip != 0 || flip != 0) {
            Matrix.scaleM(matrix, 0, ((float)(flip != 0 ? -1 : 1)), ((float)(flip == 0 ? 1 : -1)), 1f);
        }

        this.uploadMatrix(matrix);
        // The texture takes its size from bitmap, and every later sub-image upload must fit inside
        // that size.
        this.textureId = AppUtils.createTexture(this.bitmap);
    }

    @Override
    public final void setViewport() {
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, this.width, this.height);
    }

    @Override
    public final void prepareDraw() {
        super.prepareDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if(this.animation != null) {
            if(this.animation.frameCount > 0) {
                GLES20.glViewport(0, 0, this.width, this.height);
                // texSubImage2D writes at offset 0,0 into the existing texture, so width2 by
                // height2 must not exceed the size of the bitmap the texture was created from, or
                // GL rejects the upload.
                Bitmap bmp = Bitmap.createBitmap(this.width2, this.height2, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(bmp);
                cv.drawColor(0);
                cv.save();
                cv.drawBitmap(this.bitmap, 0f, 0f, this.paint);
                cv.restore();
                List frames = this.animation.getFrames();
                if(frames != null) {
                    if(frames.size() <= 0) {
                    }
                    else {
                        Iterator iterator = frames.iterator();
                        while(iterator.hasNext()) {
                            BitmapFrame frame = (BitmapFrame) iterator.next();
                            cv.save();
                            cv.drawBitmap(frame.bitmap, ((float)frame.bounds.left), ((float)frame.bounds.top), this.paint);
                            cv.restore();
                        }
                    }
                }

                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
                // The upload copies the pixels into the texture, so the temporary bitmap can be
                // recycled at once.
                if(!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }
}
