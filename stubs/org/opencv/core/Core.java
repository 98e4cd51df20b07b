package org.opencv.core;

/**
 * Stand-in for org.opencv.core.Core from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Core {
    public static String getBuildInformation() {
        throw Mat.missing();
    }

    /** add(src1, src2, dst) */
    public static void b(Mat src1, Mat src2, Mat dst) {
        throw Mat.missing();
    }

    /** multiply(src1, src2, dst) */
    public static void f(Mat src1, Mat src2, Mat dst) {
        throw Mat.missing();
    }

    /** subtract(scalar, src, dst) */
    public static void h(Mat src, Object scalar, Mat dst) {
        throw Mat.missing();
    }
}
