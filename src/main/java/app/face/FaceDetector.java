/*
 * Turns camera frames and bitmaps into lists of FaceInfo by running a lazily created native face
 * detector and converting its landmark floats. detectFrame converts NV21 bytes to RGBA and detects
 * in place. While VideoFrameDecoder.endOfStream is false, detectBitmap hands a FaceDetectTask to
 * the native side and returns null, and the faces then arrive through the task's callback;
 * otherwise it detects in place. lock serialises native use among FaceDetectTask, the locked
 * detectFrame path and releaseNative. busy lets callers skip a frame while a still-image detection
 * runs. toFaces derives each face's box, eight landmarks, visibility flag and rotation in degrees.
 */
package app.face;

import app.galberio.FaceInfo;
import app.galberio.FaceLandmark;
import app.galberio.VideoFrameDecoder;
import app.gifts.ActionDispatcher;
import app.ui4.ActivityTracker;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.common.nativecall.YuvNative;
import com.evnenex.gpupixel.FaceNative;
import com.evnenex.gpupixel.FaceNative.DetectionSource;
import com.evnenex.gpupixel.FaceNative.FaceData;

import java.util.ArrayList;

public final class FaceDetector
{
    public FaceNative faceNative;
    public static FaceDetector instance;

    /**
     * Taken by FaceDetectTask, by detectFrame before end of stream, and by releaseNative; the
     * other detection paths run without it.
     */
    public final Object lock = new Object();
    /**
     * Set only while a FaceDetectTask runs a still-image detection. detectFrame and the
     * end-of-stream path of detectBitmap return null while it is set.
     */
    public boolean busy;

    /**
     * Creates the shared instance on the first call; later calls return the same one.
     */
    public static FaceDetector getInstance()
    {
        if (instance == null)
        {
            instance = new FaceDetector();
        }
        return instance;
    }

    public final FaceNative getFaceNative()
    {
        if(faceNative == null)
        {
            // Built against whatever activity is on top at the first call after creation or after
            // releaseNative.
            faceNative = new FaceNative(ActivityTracker.getTopActivity());
        }
        return faceNative;
    }

    /**
     * Frees the native detectors; the next getFaceNative makes them again.
     */
    public final void releaseNative()
    {
        synchronized(lock)
        {
            if(faceNative != null)
            {
                faceNative.destroy();
                faceNative = null;
            }
        }
    }

    public ArrayList<FaceInfo> detectBitmap(Bitmap bitmap, boolean isBgra, DetectionSource source1, ActionDispatcher video)
    {
        // Returns null, with no detection, when YuvNative.b() is true or there is no bitmap.
        if(YuvNative.b() || bitmap == null) return null;
        byte[] rgba = FrameConverter.bitmapToBytes(bitmap);
        FaceData fr1;
        if(!VideoFrameDecoder.endOfStream)
        {
            // isBgra is passed as the task's video flag, which picks the retry count and the busy
            // handling in FaceDetectTask.run.
            FaceDetectTask rn1 = new FaceDetectTask(this, isBgra, rgba, bitmap, source1, video);

            // Detection is handed to the native side along with the task; this call then returns
            // null, and the faces reach the callback instead of the caller.
            this.getFaceNative().getFaceDetector(source1, rn1);
            fr1 = null;
        }
        else
        {
            if(busy)
            {
                return null;
            }

            // Synchronous path, taken without the lock.
            fr1 = this.getFaceNative().detectFaceRgba(rgba, bitmap.getWidth(), bitmap.getHeight(), isBgra, source1);
        }

        if(fr1 != null)
        {
            float[] fa1 = fr1.getResult();
            return toFaces(bitmap.getWidth(), bitmap.getHeight(), fa1);
        }
        return null;
    }

    public ArrayList<FaceInfo> detectFrame(byte[] frame, int width, int height, DetectionSource source)
    {
        // A null frame, an empty frame or a true YuvNative.b() gives null.
        if(YuvNative.b() || frame == null || frame.length <= 0) return null;
        FaceData fr;
        // While a still-image detection holds busy, the frame is dropped instead of waiting on the
        // lock.
        if(!busy)
        {
            final byte[] rraw = YuvNative.a().yuvlib_NV21toRGBA(frame, width, height);
            if(!VideoFrameDecoder.endOfStream)
            {
                synchronized(lock)
                {
                    fr = getFaceNative().detectFaceRgba(rraw, width, height, true, source);
                }
            }
            else
            {
                fr = getFaceNative().detectFaceRgba(rraw, width, height, true, source);
            }
        }
        else
        {
            fr = null;
        }

        // A null result array yields null; an empty array yields an empty list.
        if(fr != null && fr.getResult() != null)
        {
            final float[] fa = fr.getResult();
            return toFaces(width, height, fa);
        }
        return null;
    }

    // each face takes 222 floats: 111 landmark (x, y) pairs
    public static float landmarkX(float[] points, float scale, int face, int index)
    {
        // Example: for face 1, landmark 104, x is read from points[430] and y from points[431].
        // toFaces passes the image width or height as scale to turn the stored value into pixels.
        index = (index * 2) + (face * 222);
        return scale * points[index];
    }

    public static float landmarkY(float[] points, float scale, int face, int index)
    {
        index = (index * 2 + 1) + (face * 222);
        return scale * points[index];
    }

    public static ArrayList<FaceInfo> toFaces(int width, int height, float[] points)
    {
        float width1 = (float)width;
        float height1 = (float)height;
        // Floats past the last full group of 222 are ignored, and fewer than 222 floats give an
        // empty list.
        int faceCount = points.length / 222;
        ArrayList<FaceInfo> arr = new ArrayList<FaceInfo>();
        int i = 0;
        while(i < faceCount)
        {
            FaceInfo dt = new FaceInfo();
            float lx = landmarkX(points, width1, i, 104);
            float rx = landmarkX(points, width1, i, 105);
            // Horizontal distance between landmarks 104 and 105; it sizes the box margins and
            // divides the rotation slope.
            float iod = rx - lx;
            float modx = iod / 4;
            // Box rule: left = x0 - iod/4, top = y35 - 1.1*iod, right = x32 + iod/4, bottom = y16
            // + iod/4. Example with x104 = 40 and x105 = 60: iod = 20 and the margin is 5, so x0 =
            // 20 gives left = 15 and y35 = 60 gives top = 38.
            int _x = Math.round(landmarkX(points, width1, i, 0) - modx);
            int _y = Math.round(landmarkY(points, height1, i, 35) - 1.1f * iod);
            int _right = Math.round(landmarkX(points, width1, i, 32) + modx);
            int _bottom = Math.round(landmarkY(points, height1, i, 16) + modx);
            dt.bounds = new Rect(_x, _y, _right, _bottom);
            dt.landmarks = new ArrayList<FaceLandmark>();
            FaceLandmark fl1 = new FaceLandmark();
            // Each landmark pairs a fixed type number with one source index (105, 104, 46, 100,
            // 84, 93), and its position is rounded to whole pixels.
            fl1.type = 10;
            fl1.position = new PointF((float)Math.round(landmarkX(points, width1, i, 105)), (float)Math.round(landmarkY(points, height1, i, 105)));

            dt.landmarks.add(fl1);
            FaceLandmark fl2 = new FaceLandmark();
            fl2.type = 4;
            fl2.position = new PointF((float)Math.round(landmarkX(points, width1, i, 104)), (float)Math.round(landmarkY(points, height1, i, 104)));

            dt.landmarks.add(fl2);
            FaceLandmark fl3 = new FaceLandmark();
            fl3.type = 6;
            fl3.position = new PointF((float)Math.round(landmarkX(points, width1, i, 46)), (float)Math.round(landmarkY(points, height1, i, 46)));

            dt.landmarks.add(fl3);
            FaceLandmark fl4 = new FaceLandmark();
            fl4.type = 11;
            fl4.position = new PointF((float)Math.round(landmarkX(points, width1, i, 100)), (float)Math.round(landmarkY(points, height1, i, 100)));

            dt.landmarks.add(fl4);
            FaceLandmark fl5 = new FaceLandmark();
            fl5.type = 5;
            fl5.position = new PointF((float)Math.round(landmarkX(points, width1, i, 84)), (float)Math.round(landmarkY(points, height1, i, 84)));

            dt.landmarks.add(fl5);
            FaceLandmark fl6 = new FaceLandmark();
            fl6.type = 0;
            fl6.position = new PointF((float)Math.round(landmarkX(points, width1, i, 93)), (float)Math.round(landmarkY(points, height1, i, 93)));

            dt.landmarks.add(fl6);
            FaceLandmark fl7 = new FaceLandmark();
            fl7.type = 1;
            // x is the midpoint of landmarks 5 and 80, with only the half-distance rounded, so it
            // may keep a fraction from x5; y is landmark 80's.
            fl7.position = new PointF(landmarkX(points, width1, i, 5) + (float)Math.round((landmarkX(points, width1, i, 80) - landmarkX(points, width1, i, 5)) / 2), (float)Math.round(landmarkY(points, height1, i, 80)));

            dt.landmarks.add(fl7);
            FaceLandmark fl8 = new FaceLandmark();
            fl8.type = 7;
            fl8.position = new PointF(landmarkX(points, width1, i, 81) + (float)Math.round((landmarkX(points, width1, i, 28) - landmarkX(points, width1, i, 81)) / 2), (float)Math.round(landmarkY(points, height1, i, 81)));

            dt.landmarks.add(fl8);

            float dist_mouth = landmarkY(points, height1, i, 102) - landmarkY(points, height1, i, 98);
            float dist_chin = landmarkY(points, height1, i, 93) - landmarkY(points, height1, i, 102);
            // visible is true when the gap from landmark 98 to 102 exceeds twice the gap from 102
            // to 93. For example, gaps of 30 and 12 give true, while 20 and 12 give false.
            dt.visible = dist_mouth > dist_chin * 2.0f;
            // Angle of the slope between the rounded points of 104 and 105 over iod. If iod is 0,
            // the float division gives an infinite or NaN slope, so the result is ±90 degrees or
            // NaN.
            dt.rotation = (float) Math.toDegrees(Math.atan((fl1.position.y - fl2.position.y) / iod));

            arr.add(dt);
            ++i;
        }

        return arr;
    }
}
