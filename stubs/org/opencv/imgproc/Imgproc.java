package org.opencv.imgproc;

import org.opencv.core.Mat;

/**
 * Stand-in for org.opencv.imgproc.Imgproc from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Imgproc {
    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }

    /** boundingRect(points) */
    public static <T> T b(Object points) {
        throw missing();
    }

    /** convexHull(points, hull) */
    public static void c(Object points, Object hull) {
        throw missing();
    }

    /** cvtColor(src, dst, code) */
    public static void d(Mat src, Mat dst, int code) {
        throw missing();
    }

    /** fillConvexPoly(img, points, color) */
    public static void e(Mat img, Object points, Object color) {
        throw missing();
    }

    /** fillPoly-like fill of the face mask with color */
    public static void f(Mat src, Mat dst, Object color) {
        throw missing();
    }

    /** getAffineTransform(src, dst) */
    public static Mat g(Object src, Object dst) {
        throw missing();
    }

    /** warpAffine(src, dst, transform, size) */
    public static void i(Mat src, Mat dst, Mat transform, Object size) {
        throw missing();
    }
}
