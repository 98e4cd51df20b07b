package com.common.nativecall;

/**
 * Stand-in for com.common.nativecall.MiscNative, the Java face of the app's native helper that reads
 * the installed APK's signing certificate and hash (not served anywhere). The native library is not
 * here, so each read throws, and the app's checks take their "unknown" path: not debug-signed, no
 * APK hash. Nothing is answered in the native code's place.
 */
public class MiscNative {
    private static final MiscNative INSTANCE = new MiscNative();

    public static MiscNative e() {
        return INSTANCE;
    }

    private static IllegalStateException missing() {
        return new IllegalStateException("native library misc is not available");
    }

    /** The signing certificate of the installed APK, DER-encoded. */
    public byte[] b() {
        throw missing();
    }

    /** The hash of the APK at the path. */
    public byte[] a(String apkPath) {
        throw missing();
    }

    /** The hash of the APK at the normalized path. */
    public byte[] c(String apkPath) {
        throw missing();
    }

    /** The hash of the running APK, found by the native code itself. */
    public byte[] d() {
        throw missing();
    }
}
