package org.opencv.core;

/**
 * Stand-in for org.opencv.core.Mat from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Mat {
    public Mat() {
    }

    static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }

    /** zeros(rows, cols, type) */
    public static Mat s(int rows, int cols, int type) {
        throw missing();
    }

    /** submat(roi) */
    public Mat q(Object roi) {
        throw missing();
    }

    /** cols() */
    public int c() {
        throw missing();
    }

    /** rows() */
    public int o() {
        throw missing();
    }

    /** type() */
    public int r() {
        throw missing();
    }

    /** depth() */
    public int g() {
        throw missing();
    }

    /** size() */
    public <T> T p() {
        throw missing();
    }

    /** copyTo(dst) */
    public void e(Mat dst) {
        throw missing();
    }

    @Override
    public Mat clone() {
        throw missing();
    }

    /** convertTo(dst, type) */
    public void d(Mat dst, int type) {
        throw missing();
    }

    /** release() */
    public void n() {
        throw missing();
    }

    /** filter2D into dst with the kernel */
    public void d(Mat dst, Object kernel) {
        throw missing();
    }
}
