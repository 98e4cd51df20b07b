package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

/**
 * Stand-in for org.opencv.android.Utils from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Utils {
    /** bitmapToMat(bitmap, mat) */
    public static void a(Bitmap bitmap, Mat mat) {
        throw new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }

    /** matToBitmap, with the bitmap given first as the app calls it */
    public static void b(Bitmap bitmap, Mat mat) {
        throw new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }
}
