package org.opencv.photo;

import org.opencv.core.Mat;

/**
 * Stand-in for org.opencv.photo.Photo from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Photo {
    /** seamlessClone(src, dst, mask, center, blend, flags) */
    public static void a(Mat src, Mat dst, Mat mask, Object center, Mat blend, int flags) {
        throw new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }
}
