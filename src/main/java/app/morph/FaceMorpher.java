package app.morph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * Face swap on bitmaps: the source face, given by its key points (FaceMeshUtils.computeFacePoints,
 * in order around the face), is warped onto the points of a face in the target frame and drawn
 * inside that face's outline. Callers lock on the morpher while swapping.
 */
public final class FaceMorpher {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public int lastFrameIndex = -1;

    /**
     * Draws source's face (sourcePoints) over target's face (targetPoints) on target itself. Up
     * to four point pairs, spread over the lists, fix the warp; the face outline clips it. A
     * mutable target is required; with fewer than three points in either list nothing is drawn.
     */
    public void swap(Bitmap source, Bitmap target, List sourcePoints, List targetPoints, int frameIndex) {
        int count = Math.min(sourcePoints.size(), targetPoints.size());
        if (count < 3 || !target.isMutable()) {
            return;
        }
        int pairs = Math.min(4, count);
        float[] src = new float[pairs * 2];
        float[] dst = new float[pairs * 2];
        for (int i = 0; i < pairs; i++) {
            int index = i * count / pairs;
            PointF s = (PointF) sourcePoints.get(index);
            PointF d = (PointF) targetPoints.get(index);
            src[i * 2] = s.x;
            src[i * 2 + 1] = s.y;
            dst[i * 2] = d.x;
            dst[i * 2 + 1] = d.y;
        }
        Matrix warp = new Matrix();
        if (!warp.setPolyToPoly(src, 0, dst, 0, pairs)) {
            return;
        }
        Path outline = new Path();
        for (int i = 0; i < targetPoints.size(); i++) {
            PointF p = (PointF) targetPoints.get(i);
            if (i == 0) {
                outline.moveTo(p.x, p.y);
            } else {
                outline.lineTo(p.x, p.y);
            }
        }
        outline.close();
        Canvas canvas = new Canvas(target);
        canvas.save();
        canvas.clipPath(outline);
        canvas.drawBitmap(source, warp, paint);
        canvas.restore();
        lastFrameIndex = frameIndex;
    }
}
