package app.geometry;

/**
 * Filter kernels of the face swap. kernel is a 3x3 box blur, row by row, that softens the edges
 * of a warped triangle before it is masked into the face.
 */
public final class Kernels {
    public static final float[] kernel = {
            1 / 9f, 1 / 9f, 1 / 9f,
            1 / 9f, 1 / 9f, 1 / 9f,
            1 / 9f, 1 / 9f, 1 / 9f};

    private Kernels() {
    }
}
