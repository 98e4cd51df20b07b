package app.stream;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 流媒体发布器接口
 */
public interface Publisher {
    /**
     * 连接到流媒体服务器
     * 
     * @param path 服务器地址
     * @return 连接是否成功
     */
    boolean connect(String path);

    /**
     * Starts publishing with the given type string. Returns true on success, following the same
     * convention as connect.
     */
    boolean publish(String type);

    /**
     * 设置视频分辨率
     * 
     * @param width 视频宽度
     * @param height 视频高度
     */
    void setVideoResolution(int width, int height);

    /**
     * 发布视频数据
     * 
     * @param buffer 视频数据缓冲区
     * @param offset 数据偏移量
     * @param length 数据长度
     */
    void publishVideoData(byte[] buffer, int offset, int length);

    /**
     * 发布音频数据
     * 
     * @param buffer 音频数据缓冲区
     * @param offset 数据偏移量
     * @param length 数据长度
     */
    void publishAudioData(byte[] buffer, int offset, int length);

    /**
     * 关闭发布器
     */
    void close();

    /**
     * 获取视频帧缓存计数
     * 
     * @return AtomicInteger类型的视频帧缓存计数
     */
    AtomicInteger getVideoFrameCacheNumber();
}
