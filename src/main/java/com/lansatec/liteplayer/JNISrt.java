/*
 * Binds Java to native SRT functions in two libraries that are loaded once, when the class
 * initializes. Callers pass the long handle from srtOpen to the send, state and close calls, and
 * sockHandle supplies the handle for buffer queries.
 */
package com.lansatec.liteplayer;

public class JNISrt {
    static {
        System.loadLibrary("srt");
        System.loadLibrary("srtplayer");
    }

    public static boolean startup;

    public long sockHandle;

    public Object userData;

    public static native int srtStartup();
    public native long srtOpen(String url, int timeout);
    public native int srtGetSockState(long handler);
    public native int srtSend(long handler, byte[] data);
    public native int srtClose(long srt_sock_handle);
    public static native int srtCleanup();
    private native long getSendBufInBytes(long srt_socket_handle);

    /**
     * A handle of -1 returns 0 without making a native call.
     */
    public final long getSendBufSize() {
        if (sockHandle == -1) return 0;
        return getSendBufInBytes(sockHandle);
    }
}
