package com.common.nativecall;

import java.nio.ByteBuffer;

/**
 * Stand-in for com.common.nativecall.YuvNative, the Java face of the app's native YUV library
 * (libyuv-based, not served anywhere). b() is the app's x86 check (its callers' isX86: effects and
 * filters are "not available for x86 devices"), answered by the device's ABI (isX86), so the filter
 * panels run on the GPUPixel stand-in; that native library is not here, so a conversion throws
 * UnsatisfiedLinkError, as the real class does when its library failed to load.
 */
public class YuvNative {
    private static final YuvNative INSTANCE = new YuvNative();

    public static YuvNative a() {
        return INSTANCE;
    }

    public static YuvNative getInstance() {
        return INSTANCE;
    }

    /** The callers' x86 check: true on x86, where the native library is never shipped. */
    public static boolean b() {
        return isX86();
    }

    private static UnsatisfiedLinkError missing() {
        return new UnsatisfiedLinkError("native library yuv is not available");
    }

    /** The app's own architecture check: true on x86, where the native library is never shipped. */
    public static boolean isX86() {
        String abi = android.os.Build.SUPPORTED_ABIS.length > 0 ? android.os.Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("x86");
    }

    public byte[] yuvlib_NV420ToRGBA(byte[] src, int width, int height, int dstWidth, int dstHeight, boolean mirror,
            int rotation, int format) {
        throw missing();
    }

    public byte[] yuvlib_NV420ToRGBA2(byte[] src, int width, int height, int dstWidth, int dstHeight, boolean mirror,
            int rotation, int format) {
        throw missing();
    }

    public byte[] yuvlib_NV420ToI420(byte[] src, int width, int height, int dstWidth, int dstHeight, boolean mirror,
            int rotation, int format) {
        throw missing();
    }

    public byte[] yuvlib_NV21toRGBA(byte[] src, int width, int height) {
        throw missing();
    }

    public int yuvlib_ARGBToI420(ByteBuffer argb, int width, int height, ByteBuffer dstY, int strideY, ByteBuffer dstU,
            int strideU, ByteBuffer dstV, int strideV) {
        throw missing();
    }

    public int yuvlib_I420toNV21(ByteBuffer srcY, ByteBuffer srcU, ByteBuffer srcV, int srcWidth, int srcHeight,
            int width, int height, int cropX, int cropY, boolean mirror, int rotation, byte[] scratch, byte[] dst) {
        throw missing();
    }

    public int yuvlib_I420toRGBA(ByteBuffer srcY, ByteBuffer srcU, ByteBuffer srcV, int srcWidth, int srcHeight,
            int width, int height, int cropX, int cropY, boolean mirror, int rotation, byte[] scratch, byte[] dst) {
        throw missing();
    }

    public int yuvlib_rotateFlipRGBA(ByteBuffer rgba, int width, int height, int dstWidth, int dstHeight, boolean flip,
            int rotation) {
        throw missing();
    }

    public void magicJni_glReadPixels(int x, int y, int width, int height, int format, int type) {
        throw missing();
    }
}
