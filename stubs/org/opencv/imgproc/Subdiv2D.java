package org.opencv.imgproc;

/**
 * Stand-in for org.opencv.imgproc.Subdiv2D from OpenCV for Android. The served org.opencv:opencv AAR does not
 * fit: the app calls OpenCV through the shrinker's short member names (Imgproc.d, Core.f, Mat.q,
 * ...) and its own geometry types, and the native library opencv_java4 is not here anyway. Like the
 * real class without its library, every operation throws UnsatisfiedLinkError; AppUtils only starts
 * the face swap once opencv_java4 has loaded.
 */
public class Subdiv2D {
    public Subdiv2D(Object rect) {
    }

    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("no opencv_java4 in java.library.path");
    }

    /** insert(point) */
    public int b(Object point) {
        throw missing();
    }

    /** getTriangleList(list) */
    public void a(Object triangleList) {
        throw missing();
    }
}
