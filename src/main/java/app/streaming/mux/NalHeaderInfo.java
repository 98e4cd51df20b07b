package app.streaming.mux;

/**
 * NAL单元头部信息类
 * 用于存储NAL单元的类型、偏移量和是否找到等信息
 */
public final class NalHeaderInfo {
    /**
     * 偏移量，表示NAL单元起始标记后的数据偏移位置
     */
    public int offset = 0;
    
    /**
     * NAL单元类型
     */
    public int nalType = 0;
    
    /**
     * 是否找到NAL单元标记
     */
    public boolean found = false;
}
