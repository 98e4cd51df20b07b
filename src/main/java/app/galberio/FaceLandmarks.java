package app.galberio;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Where a sticker or mask sits on a detected face: the face's landmarks as MaskRenderer copies them
 * from FaceInfo, the box the drawable takes (x, y, width, height, or left and top with the centre)
 * and the matrix that rotates it with the face.
 */
public final class FaceLandmarks {
    public PointF leftEye;
    public PointF rightEye;
    public PointF noseTip;
    public PointF chin;
    public PointF mouthLeft;
    public PointF mouthRight;
    public PointF leftCheek;
    public PointF rightCheek;
    public float x;
    public float y;
    public float width;
    public float height;
    public float left;
    public float top;
    public float centerX;
    public float centerY;
    public float anchorX;
    public float anchorY;
    public final Matrix matrix = new Matrix();
}
