package app.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频流复用器接口
 */
public interface Muxer {
    /**
     * 添加音视频轨道
     * 
     * @param mediaFormat 媒体格式信息
     * @return 轨道索引
     */
    int addTrack(MediaFormat mediaFormat);

    /**
     * 开始复用会话
     * 
     * @param path 输出目标
     */
    void start(String path);

    /**
     * 写入样本数据
     * 
     * @param trackIndex 轨道索引
     * @param byteBuf 字节缓冲区，包含样本数据
     * @param bufferInfo 缓冲区信息
     * @param isVideo 是否为视频数据
     */
    void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, boolean isVideo);

    /**
     * 设置视频分辨率
     * 
     * @param width 视频宽度
     * @param height 视频高度
     */
    void setVideoResolution(int width, int height);

    /**
     * 停止复用
     */
    void stop();

    /**
     * 获取视频帧缓存计数
     * 
     * @return AtomicInteger类型的视频帧缓存计数
     */
    AtomicInteger getVideoFrameCacheNumber();
}
