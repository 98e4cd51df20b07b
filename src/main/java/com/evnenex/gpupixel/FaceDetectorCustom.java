/*
 * Owns one native face detector handle: the constructor creates it from a model type, detect
 * forwards frames to it, and destroy or finalization releases it and zeroes the handle.
 */
package com.evnenex.gpupixel;

public class FaceDetectorCustom {

  public FaceDetectorCustom(int modelTypeInt) {
    mNativeClassID = nativeFaceDetectorCreate(modelTypeInt);
  }

  @Override
  public void finalize() throws Throwable {
    try {
      if (mNativeClassID != 0) {
        nativeFaceDetectorDestroy(mNativeClassID);
        mNativeClassID = 0;
      }
    } finally {
      super.finalize();
    }
  }

  public void destroy() {
    // Zeroing the handle makes release happen once even when destroy is followed by finalization.
    if (mNativeClassID != 0) {
      nativeFaceDetectorDestroy(mNativeClassID);
      mNativeClassID = 0;
    }
  }

  public float[] detect(byte[] data, int width, int height, int rowStride, int format, int orientation, int mode) {
    // A released detector yields an empty array rather than reaching native code.
    if (mNativeClassID == 0) {
      return new float[0];
    }
    return nativeFaceDetectorDetect(mNativeClassID, data, width, height, rowStride, format, orientation, mode);
  }

  /**
   * Codes for the format argument of detect.
   */
  public static final int GPUPIXEL_FRAME_TYPE_YUVI420 = 0;
  public static final int GPUPIXEL_FRAME_TYPE_RGBA = 1;
  public static final int GPUPIXEL_FRAME_TYPE_BGRA = 2;

  /**
   * Codes for the mode argument of detect.
   */
  public static final int GPUPIXEL_MODE_FMT_VIDEO = 0;
  public static final int GPUPIXEL_MODE_FMT_PICTURE = 1;

  private long mNativeClassID = 0;

  private static native long nativeFaceDetectorCreate(int modelTypeInt);
  private static native void nativeFaceDetectorDestroy(long classID);
  private static native float[] nativeFaceDetectorDetect(long classID, byte[] data, int width, int height, int rowStride, int format, int orientation, int mode);
}
