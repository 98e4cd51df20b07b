package com.gallevik;

/**
 * Stand-in for VNN, the native vision SDK (segmentation, toon and game styles, object tracking,
 * face reenactment) whose JNI library the app loads. That library is not here: no model can be
 * created, so create answers -1 and apply fills no output (VNN_ERR), and callers take their
 * no-effect paths.
 */
public final class VNN {
    public static final int VNN_OK = 0;
    public static final int VNN_ERR = -1;
    public static final int VNN_MAX_IMAGES = 8;

    /** An image handed to or returned by the SDK: data is the pixel bytes, rect x0,y0,x1,y1 in 0..1. */
    public static class VNN_Image {
        public int width;
        public int height;
        public int channels;
        public int ori_fmt;
        public int pix_fmt;
        public int mode_fmt;
        public byte[] data;
        public float[] rect = new float[4];
    }

    /** Up to VNN_MAX_IMAGES results of one apply; imgsNum says how many are filled. */
    public static class VNN_ImageArr {
        public int imgsNum;
        public VNN_Image[] imgsArr = new VNN_Image[VNN_MAX_IMAGES];
    }

    private VNN() {
    }

    /** Loads the models of an effect mode from modelDir; -1 without the native library. */
    public static int create(int effectMode, String modelDir) {
        return -1;
    }

    /** Runs handle id on in; fills outputs and answers VNN_OK, or VNN_ERR without the native library. */
    public static int apply(int id, int effectMode, VNN_Image in, VNN_ImageArr... outputs) {
        for (VNN_ImageArr out : outputs) {
            if (out != null) {
                out.imgsNum = 0;
            }
        }
        return VNN_ERR;
    }

    public static int destroy(int id) {
        return id == -1 ? VNN_ERR : VNN_OK;
    }

    public static int setClearImageObjectTracking(int id) {
        return VNN_ERR;
    }

    public static int setImageObjectTracking(int id, String key, VNN_Image image) {
        return VNN_ERR;
    }

    public static int setRectObjectTracking(int id, String key, float[] rect) {
        return VNN_ERR;
    }
}
