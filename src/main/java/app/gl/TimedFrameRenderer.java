/*
 * Draws a time-based overlay. On each draw it finds the TimedLayer whose window contains
 * positionMs, which TexturePipeline sets before drawing, paints that layer's bitmaps into a
 * width-by-height bitmap, uploads it into its texture and blends the quad over the framebuffer.
 * initGeometry chooses the rotation matrix the same way as the static overlay, and setViewport
 * turns blending off after the draw.
 */
package app.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.live.overlay.TimedLayer;
import app.json.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TimedFrameRenderer extends ShaderProgram {
    public Paint paint;
    /**
     * TimedLayer entries are searched in list order, so when two windows overlap the earlier entry
     * wins.
     */
    public ArrayList frames;
    public int rotation;
    public long positionMs;
    public long durationSeconds;

    @Override
    public final void initGeometry() {
        int angle = 90;
        super.initGeometry();
        int rotation = this.rotation;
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
        // The texture starts from an empty width-by-height bitmap, the exact size of every later
        // sub-image upload.
        this.textureId = AppUtils.createTexture(Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888));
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
        ArrayList frames = this.frames;
        TimedLayer timedLayer = null;
        // pick the first layer whose time window contains the current position
        if(frames != null) {
            Iterator iterator = frames.iterator();
            while(iterator.hasNext()) {
                TimedLayer candidate = (TimedLayer) iterator.next();
                // Both ends are inclusive: a layer with startMs 1000 and endMs 2000 is still
                // chosen at positionMs 2000.
                if(this.positionMs >= candidate.startMs && this.positionMs <= candidate.endMs) {
                    timedLayer = candidate;
                    break;
                }
            }
        }

        if(timedLayer != null) {
            GLES20.glViewport(0, 0, this.width, this.height);
            Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
            cv.drawColor(0);
            List bitmaps = timedLayer.sequence.bitmaps;
            if(bitmaps != null && bitmaps.size() > 0) {
                Iterator bitmapIterator = bitmaps.iterator();
                while(bitmapIterator.hasNext()) {
                    Bitmap layerBitmap = (Bitmap) bitmapIterator.next();
                    cv.save();
                    // Every bitmap in the sequence is drawn at the same area origin, so later
                    // bitmaps paint over earlier ones.
                    cv.drawBitmap(layerBitmap, ((float)timedLayer.area.left), ((float)timedLayer.area.top), this.paint);
                    cv.restore();
                }
            }

            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
            if(!bmp.isRecycled()) {
                bmp.recycle();
            }

            return;
        }

        // When no layer is active an empty bitmap is uploaded, so the previous layer's pixels do
        // not remain in the texture.
        Bitmap blank = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, blank);
        blank.recycle();
    }
}
