/*
 * Checks for a start code at an encoder buffer's current position and reports whether one was
 * found, its length from that position, and the NAL type from the next byte. One NalHeaderInfo is
 * reused and returned by every call. found and offset are reset each time, but nalType keeps its
 * old value when nothing is found. codecType 0 selects the three-byte H.264 scan, and any other
 * value selects the four-byte H.265 scan.
 */
package app.streaming.mux;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * NAL单元查找器类
 * 用于从媒体流中解析H.264或H.265视频的NAL单元
 */
public final class NalUnitFinder {

    /**
     * 所属的复用器
     */
    private final TsFlvMuxer app;
    
    /**
     * 用于存储解析结果的信息
     */
    private final NalHeaderInfo info;

    /**
     * 编码类型，0为H.264，其他为H.265
     */
    private final int codecType;


    /**
     * NalUnitFinder的构造函数
     *
     * @param app 所属的复用器
     * @param codecType 编码类型
     */
    public NalUnitFinder(TsFlvMuxer app, int codecType) {
        this.codecType = codecType;
        this.app = app;
        this.info = new NalHeaderInfo();
    }

    /**
     * 在ByteBuffer开头查找NAL单元起始码并返回头部信息
     * 
     * @param src 源数据缓冲区
     * @param bufferInfo 缓冲区信息
     * @return NAL单元头部信息
     */
    public NalHeaderInfo findNalUnit(ByteBuffer src, MediaCodec.BufferInfo bufferInfo) {
        switch (codecType) {
            case 0 -> findH264NalUnit(src, bufferInfo);
            default -> findHevcNalUnit(src, bufferInfo);
        }
        return info;
    }

    /**
     * 查找H.264 NAL单元（起始码 00 00 01）
     * 
     * @param src 源数据缓冲区
     * @param bufferInfo 缓冲区信息
     */
    private void findH264NalUnit(ByteBuffer src, MediaCodec.BufferInfo bufferInfo) {
        info.found = false;
        info.offset = 0;
        int position = src.position();
        // 只在开头的连续零字节中查找
        while (position < bufferInfo.size - 3 && src.get(position) == 0) {
            int next = position + 1;
            if (src.get(next) != 0) {
                break;
            }
            if (src.get(position + 2) != 1) {
                // A longer zero run moves forward one byte at a time. For 00 00 00 01 it matches
                // at position 1, so offset becomes 4.
                position = next;
                continue;
            }
            // NAL类型位于起始码之后的字节
            info.found = true;
            position += 3;
            info.offset = position - src.position();
            // The type is the low five bits of the header byte. For example, 0x65 gives 5.
            info.nalType = src.get(position) & 0x1F;
            break;
        }
    }

    /**
     * 查找H.265 NAL单元（起始码 00 00 00 01）
     * 
     * @param src 源数据缓冲区
     * @param bufferInfo 缓冲区信息
     */
    private void findHevcNalUnit(ByteBuffer src, MediaCodec.BufferInfo bufferInfo) {
        info.found = false;
        info.offset = 0;
        int position = src.position();
        // 只在开头的连续零字节中查找
        while (position < bufferInfo.size - 4 && src.get(position) == 0) {
            int next = position + 1;
            if (src.get(next) != 0 || src.get(position + 2) != 0) {
                break;
            }
            // Five or more zeros step forward one byte, so 00 00 00 00 01 still matches at its
            // last three zeros.
            if (src.get(position + 3) != 1) {
                position = next;
                continue;
            }
            // NAL类型位于起始码之后的字节
            info.found = true;
            position += 4;
            info.offset = position - src.position();
            // The type is bits 1 to 6 of the first header byte. For example, 0x40 & 0x7E is 0x40,
            // and shifting right gives 32.
            info.nalType = (src.get(position) & 0x7E) >> 1;
            break;
        }
    }
}
