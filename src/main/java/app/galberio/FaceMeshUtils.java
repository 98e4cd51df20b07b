/*
 * Turns detected faces into per-face lists of key points and damps jitter between calls.
 * computeFacePoints compares the incoming faces with the static previousFaces by face count,
 * landmark counts and a summed integer difference of box size, rotation and landmark positions.
 * Only a count change or a difference above 7 replaces previousFaces, so small movement reuses the
 * older faces. Points are then built from previousFaces and each is passed through clampAndScale.
 * Because previousFaces is shared static state, any caller that clears it forces the next
 * non-empty input to be taken as is.
 */
package app.galberio;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.util2.StringMathUtils;

public abstract class FaceMeshUtils {
    /**
     * Holds the last accepted face list itself, stored by reference from the caller, and is read
     * on every non-empty call.
     */
    public static List previousFaces = new ArrayList();

    public static ArrayList computeFacePoints(List faces, float scaleX, float scaleY) {
        ArrayList result = new ArrayList();
        // Empty input returns an empty result and leaves previousFaces untouched.
        if (faces.size() != 0) {
            boolean changed = faces.size() != previousFaces.size();
            int difference = 0;
            if (!changed) {
                int index = 0;
                for (FaceInfo faceBox : (List<FaceInfo>) faces) {
                    if (index < previousFaces.size()) {
                        FaceInfo faceBox2 = (FaceInfo) previousFaces.get(index);
                        index++;
                        // Any face whose landmark count differs marks the set as changed and stops
                        // the comparison early.
                        changed = faceBox.landmarks.size() != faceBox2.landmarks.size();
                        if (changed) {
                            break;
                        }
                        // Each addition is truncated to int. For example, width off by 3, height
                        // by 2 and rotation by 0 gives 5, then a landmark off by 1.5 in x gives
                        // (int)6.5 = 6, and by 1.5 in y gives (int)7.5 = 7, which is not above 7,
                        // so the old faces are kept.
                        difference = (int) (difference + Math.abs(faceBox.bounds.width() - faceBox2.bounds.width())
                                + Math.abs(faceBox.bounds.height() - faceBox2.bounds.height())
                                + Math.abs(faceBox.rotation - faceBox2.rotation));
                        int landmarkIndex = 0;
                        for (FaceLandmark landmark : (ArrayList<FaceLandmark>) faceBox.landmarks) {
                            // Landmarks are paired by list position, which relies on the equal
                            // counts checked above.
                            FaceLandmark landmark2 = (FaceLandmark) faceBox2.landmarks.get(landmarkIndex);
                            difference = (int) (difference + Math.abs(landmark.position.x - landmark2.position.x));
                            difference = (int) (difference + Math.abs(landmark.position.y - landmark2.position.y));
                            landmarkIndex++;
                        }
                    }
                }
            }
            // Take the new faces only when their layout changed or they moved noticeably
            if (changed || difference > 7) {
                previousFaces = faces;
            }
            // Iterates previousFaces rather than faces, so when the new faces were not taken, the
            // points come from the older ones.
            for (FaceInfo faceInfo : (List<FaceInfo>) previousFaces) {
                ArrayList importantPoints = new ArrayList();
                float width = faceInfo.bounds.width();
                float height = faceInfo.bounds.height();
                // Converts degrees to radians; perpendicular is that angle plus π/2.
                float rotation = faceInfo.rotation * 3.1415927F / 180.0F;
                float perpendicular = 1.5707964F + rotation;
                // Each sum collects the raw points of the landmark types in its name. When each
                // type occurs once, halving a sum gives their midpoint; a repeated or missing type
                // skews it.
                float pair4And10X = 0.0F;
                float pair4And10Y = 0.0F;
                float point4Y = 0.0F;
                float point4X = 0.0F;
                float point10Y = 0.0F;
                float point10X = 0.0F;
                float pair0And5X = 0.0F;
                float pair0And5Y = 0.0F;
                float pair0And11X = 0.0F;
                float pair0And11Y = 0.0F;
                float pair7And10X = 0.0F;
                float pair7And10Y = 0.0F;
                float pair1And4X = 0.0F;
                float pair1And4Y = 0.0F;
                for (FaceLandmark landmark : (ArrayList<FaceLandmark>) faceInfo.landmarks) {
                    float x = landmark.position.x;
                    float y = landmark.position.y;
                    float pointX;
                    float pointY;
                    double radians;
                    // Each handled type places a point at the landmark plus an offset along the
                    // face rotation plus a fixed angle. x adds cos of that angle times a fraction
                    // of the box width, and y comes from sinScaleOffset with a fraction of the box
                    // height.
                    switch (landmark.type) {
                        case 0:
                            radians = perpendicular;
                            pointX = (float) (Math.cos(radians) * (0.15F * width) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, 0.120000005F * height, y);
                            pair0And5X += pointX;
                            pair0And11X += pointX;
                            pair0And5Y += pointY;
                            pair0And11Y += pointY;
                            break;
                        case 1:
                            radians = rotation;
                            pointX = (float) (Math.cos(radians) * (width * 0.58000004F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.4F, y);
                            pair1And4X += pointX;
                            pair1And4Y += pointY;
                            break;
                        case 4:
                            radians = rotation + -0.6283185307179586;
                            pointX = (float) (Math.cos(radians) * (width * 0.55F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.35F, y);
                            pair1And4X += pointX;
                            pair1And4Y += pointY;
                            pair4And10X += pointX;
                            pair4And10Y += pointY;
                            point4X += pointX;
                            point4Y += pointY;
                            break;
                        case 5:
                            radians = rotation + 0.39269908169872414;
                            pointX = (float) (Math.cos(radians) * (width * 0.4F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.32000002F, y);
                            pair0And5X += pointX;
                            pair0And5Y += pointY;
                            break;
                        case 7:
                            radians = rotation + 3.141592653589793;
                            pointX = (float) (Math.cos(radians) * (width * 0.58000004F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.4F, y);
                            pair7And10X += pointX;
                            pair7And10Y += pointY;
                            break;
                        case 10:
                            radians = rotation + 3.7699111843077517;
                            pointX = (float) (Math.cos(radians) * (width * 0.55F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.35F, y);
                            pair7And10X += pointX;
                            pair7And10Y += pointY;
                            pair4And10X += pointX;
                            pair4And10Y += pointY;
                            point10X += pointX;
                            point10Y += pointY;
                            break;
                        case 11:
                            radians = rotation + 2.748893571891069;
                            pointX = (float) (Math.cos(radians) * (width * 0.4F) + x);
                            pointY = (float) StringMathUtils.sinScaleOffset(radians, height * 0.32000002F, y);
                            pair0And11X += pointX;
                            pair0And11Y += pointY;
                            break;
                        default:
                            // Other landmark types add no point and feed no sum.
                            continue;
                    }
                    // The sums already hold the unclamped, unscaled values, so the derived points
                    // below are built from raw coordinates.
                    PointF importantPoint = new PointF(pointX, pointY);
                    clampAndScale(faceInfo, importantPoint, scaleX, scaleY);
                    importantPoints.add(importantPoint);
                }
                // For example, type 4 at y 100, type 10 at y 110 and a box height of 200 give
                // centerY = 105 − 14 = 91.
                float centerX = pair4And10X / 2.0F;
                float centerY = pair4And10Y / 2.0F - height * 0.07F;
                // The weights sit just off one half, so an x sum of 200 gives 102 here and 98 for
                // the point below.
                PointF importantPoint2 = new PointF(pair0And5X * 0.51F, pair0And5Y * 0.51F);
                PointF importantPoint3 = new PointF(pair0And11X * 0.49F, pair0And11Y * 0.51F);
                PointF importantPoint4 = new PointF(centerX, centerY);
                // Lies near the midpoint of the type 4 point and the center, with weights 0.51 and
                // 0.48.
                PointF importantPoint5 = new PointF(0.51F * (point4X + centerX), (point4Y + centerY) * 0.48F);
                PointF importantPoint6 = new PointF(0.49F * (point10X + centerX), 0.48F * (point10Y + centerY));
                PointF importantPoint7 = new PointF(0.45F * pair7And10X, pair7And10Y * 0.5F);
                PointF importantPoint8 = new PointF(pair1And4X * 0.55F, 0.5F * pair1And4Y);
                // The seven derived points are appended after the per-landmark points, in this
                // order.
                clampAndScale(faceInfo, importantPoint2, scaleX, scaleY);
                importantPoints.add(importantPoint2);
                clampAndScale(faceInfo, importantPoint3, scaleX, scaleY);
                importantPoints.add(importantPoint3);
                clampAndScale(faceInfo, importantPoint4, scaleX, scaleY);
                importantPoints.add(importantPoint4);
                clampAndScale(faceInfo, importantPoint5, scaleX, scaleY);
                importantPoints.add(importantPoint5);
                clampAndScale(faceInfo, importantPoint6, scaleX, scaleY);
                importantPoints.add(importantPoint6);
                clampAndScale(faceInfo, importantPoint7, scaleX, scaleY);
                importantPoints.add(importantPoint7);
                clampAndScale(faceInfo, importantPoint8, scaleX, scaleY);
                importantPoints.add(importantPoint8);
                result.add(importantPoints);
            }
        }
        return result;
    }

    // Keeps the point inside the face bounds, applies the scale and clamps negatives to zero
    public static void clampAndScale(FaceInfo faceInfo, PointF point, float scaleX, float scaleY) {
        // Only the right and bottom edges are checked, and before scaling. With right at 200, x
        // 205 becomes 199, then 99.5 at scaleX 0.5.
        Rect bounds = faceInfo.bounds;
        if (point.x >= bounds.right) {
            point.x = bounds.right - 1;
        }
        if (point.y >= bounds.bottom) {
            point.y = bounds.bottom - 1;
        }
        if (scaleX != 1.0F || scaleY != 1.0F) {
            point.x *= scaleX;
            point.y *= scaleY;
        }
        if (point.x < 0.0F) {
            point.x = 0.0F;
        }
        if (point.y < 0.0F) {
            point.y = 0.0F;
        }
    }
}
