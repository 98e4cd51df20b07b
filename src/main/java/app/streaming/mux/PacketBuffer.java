/*
 * Holds a 2 MB direct buffer and its filled length, plus packet fields such as PID, continuity
 * counter and PCR, PTS and DTS timestamps.
 */
package app.streaming.mux;

import java.nio.ByteBuffer;

/**
 * 数据包缓冲区类
 */
public final class PacketBuffer {
    /**
     * 2MB直接内存数据缓冲区
     */
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(2*1024*1024);
    
    /**
     * 已写入数据的长度
     */
    public int length=0;
    
    public boolean complete;
    
    public byte streamId;
    
    public byte continuityCounter;
    
    public short pid;
    
    public long pcr;
    
    public long pts;
    
    public long dts;
}
