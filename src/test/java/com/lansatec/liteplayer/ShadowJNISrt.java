package com.lansatec.liteplayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native SRT libraries behind JNISrt (libsrt and libsrtplayer, not served for this
 * machine), as a Robolectric shadow since JNISrt's own methods are native: srtOpen opens a UDP
 * socket to the srt:// address's host and port, and each srtSend goes out as one datagram, as one
 * SRT message carries the chunk of TS packets. No SRT handshake, retransmission or encryption.
 */
@Implements(JNISrt.class)
public class ShadowJNISrt {
    // SRT_SOCKSTATUS: connected, and a socket that does not exist
    private static final int SRTS_CONNECTED = 5;
    private static final int SRTS_NONEXIST = 9;
    private static final Map<Long, DatagramSocket> sockets = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(1);

    @Implementation
    protected static int srtStartup() {
        return 0;
    }

    @Implementation
    protected static int srtCleanup() {
        return 0;
    }

    /** The socket's handle, or 0 when the address can't be reached. */
    @Implementation
    protected long srtOpen(String url, int timeout) {
        try {
            URI uri = URI.create(url);
            DatagramSocket socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
            long handle = handles.getAndIncrement();
            sockets.put(handle, socket);
            return handle;
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected int srtGetSockState(long handle) {
        return sockets.containsKey(handle) ? SRTS_CONNECTED : SRTS_NONEXIST;
    }

    /** The bytes sent, or -1 (SRT_ERROR). */
    @Implementation
    protected int srtSend(long handle, byte[] data) {
        DatagramSocket socket = sockets.get(handle);
        try {
            socket.send(new DatagramPacket(data, data.length));
            return data.length;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected int srtClose(long handle) {
        DatagramSocket socket = sockets.remove(handle);
        if (socket == null) {
            return -1;
        }
        socket.close();
        return 0;
    }

    @Implementation
    protected long getSendBufInBytes(long handle) {
        return 0;
    }
}
