package app.streaming.mux;

import java.nio.ByteBuffer;

/**
 * A byte buffer of the muxer. Kinds 0 and 1 keep a parameter set (SPS, PPS or VPS) of H.264 or
 * HEVC; kind 2 is a send chunk of seven 188-byte TS packets, the payload one SRT message carries.
 */
public final class DataBuffer {
    public static final int TS_PACKET_SIZE = 188;
    public static final int CHUNK_SIZE = 7 * TS_PACKET_SIZE;
    public static final int PARAMETER_SET_SIZE = 1024;

    public final int kind;
    public final ByteBuffer packet;

    public DataBuffer(int kind) {
        this.kind = kind;
        this.packet = ByteBuffer.allocate(kind == 2 ? CHUNK_SIZE : PARAMETER_SET_SIZE);
    }

    /** Copies the remaining bytes of data in, as far as there is room. */
    public void append(ByteBuffer data) {
        int count = Math.min(data.remaining(), packet.remaining());
        if (count <= 0) {
            return;
        }
        ByteBuffer part = data.duplicate();
        part.limit(part.position() + count);
        packet.put(part);
        data.position(data.position() + count);
    }
}
