/*
 * Collects 188-byte transport stream packets into one direct buffer. Type 2 sizes it for seven
 * packets (1316 bytes), and other types get 256 bytes, which holds one packet. putData appends by
 * advancing pack's position, and nothing here resets it, so the caller must flip or clear pack to
 * send or reuse it.
 */
package app.streaming.mux;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 传输流（Transport Stream）数据打包类
 * 将188字节的TS包收集到缓冲区中
 */
public final class TsMuxer {
    
    /**
     * 7个TS包的大小
     */
    private static final int SIZE = 188 * 7;

    /**
     * 数据包缓冲区
     */
    public final ByteBuffer pack;

    /**
     * TsMuxer类的构造函数
     * 按类型分配数据包缓冲区
     *
     * @param type 为2时分配7个TS包的空间，否则分配256字节
     */
    public TsMuxer(int type) {
        // 分配直接内存缓冲区
        switch (type) {
            // Type 1 and the default case both allocate 256 bytes.
            case 1:
                pack = ByteBuffer.allocateDirect(256);
                return;
            case 2:
                pack = ByteBuffer.allocateDirect(SIZE);
                return;
            default:
                pack = ByteBuffer.allocateDirect(256);
                return;
        }
    }

    /**
     * 将数据写入包缓冲区
     * 
     * @param src 源数据缓冲区，必须是188字节的TS包
     * @return 是否成功写入数据
     */
    public boolean putData(ByteBuffer src) {
        // 检查源数据长度是否为188字节
        if (src.remaining() == 188) {
            // 检查包缓冲区剩余空间是否足够
            if (pack.remaining() >= 188) {
                // 将源数据写入包缓冲区
                pack.put(src);
                // With 1316 bytes, the eighth put fails because 1316 - 7 × 188 leaves 0 bytes.
                return true; // 写入成功
            } else {
                // 包缓冲区空间不足
                Log.i("SrsTSMuxer", String.format("PutData error, ts_udp_pack.remainder len = %d, < 188.", pack.remaining()));
            }
        } else {
            // 源数据长度不正确
            Log.i("SrsTSMuxer", String.format("PutData error, ByteBuffer src len = %d, not 188.", src.remaining()));
        }
        return false; // 写入失败
    }

}
