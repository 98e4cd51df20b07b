/*
 * Opens and closes an SRT socket through JNISrt, keeping the handle in srt.sockHandle and the
 * state in connected. connect starts the library through the static JNISrt.startup flag, shared by
 * all instances, and reports the result to rtmpHandler when one is set. close(false) marks the
 * session closed by the user. When ownsLibrary is true, it also clears the flag and cleans up the
 * library, which forces the next connect from any instance to start it again. srt must be assigned
 * before connect, which uses it without a null check.
 */
package app.streaming.mux;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.lansatec.liteplayer.JNISrt;

/**
 * SRT连接类
 * 负责打开和关闭SRT连接
 */
public final class SrtPublisher {
    
    /**
     * JNI SRT接口对象
     */
    public JNISrt srt;
    
    /**
     * 目标URL地址
     */
    public String url;
    
    /**
     * 连接状态标志
     */
    public boolean connected;
    
    /**
     * 关闭标志，非重连关闭时置位
     */
    public boolean closedByUser;
    
    public int retryCount;
    
    public long startTime;
    
    public long lastTimestamp;
    
    /**
     * RTMP处理程序引用
     * 用于通知连接状态变化
     */
    public RtmpHandler rtmpHandler;
    
    /**
     * 关闭时是否同时清理SRT库
     */
    public boolean ownsLibrary;

    /**
     * 关闭SRT连接
     * 
     * @param reconnect 为false时标记关闭，并在需要时清理SRT库
     */
    public void close(boolean reconnect) {
        // Exceptions from the native calls are printed and swallowed, so callers learn the outcome
        // only from connected.
        try {
            // 检查SRT对象是否存在
            if (srt != null) {
                boolean closeResult = true;
                
                if (reconnect == false)
                    this.closedByUser = true;
                // 判断是否需要清理库
                boolean cleanup = (reconnect == false) && (ownsLibrary == true);
                
                // Handle checks and updates run under srt.userData's monitor.
                Object lock = srt.userData;
                int rc=0;
                synchronized(lock) {
                    long handle = srt.sockHandle;
                    // 检查socket句柄是否有效
                    if (handle != -1L) {
                        // 关闭SRT连接
                        rc = srt.srtClose(handle);
                        // A non-zero result keeps the handle and leaves connected true, so a later
                        // close can try again.
                        if (rc != 0)
                            closeResult = false;
                        
                        if (closeResult == true) {
                            // 需要时清理库
                            if (cleanup == true) {
                                // The flag is cleared before cleanup so that the next connect
                                // calls srtStartup again.
                                JNISrt.startup = false;
                                JNISrt.srtCleanup();
                            }
                            // 重置socket句柄
                            srt.sockHandle = -1L;
                        }
                    }
                }
                
                // 如果关闭成功则更新连接状态
                if (closeResult == true) {
                    // When srt is null, nothing changes, including closedByUser.
                    connected = false;
                }
            }
        }
        catch(Exception ex) {
            // 捕获并打印异常信息
            ex.printStackTrace();
        }
    }


    /**
     * 连接到SRT服务器
     * 
     * @param url 服务器URL地址
     * @return 连接是否成功
     */
    public boolean connect(String url) {
        // 保存URL
        this.url=url;
        // 如果当前未连接
        if (connected == false) {
            // 如果库未初始化
            if (JNISrt.startup == false) {
                // 先清理再初始化SRT库
                JNISrt.srtCleanup();
                // 设置库初始化状态
                JNISrt.startup = (JNISrt.srtStartup() == 0);
            }
            // 如果库初始化成功
            if (JNISrt.startup == true)
                // 打开SRT连接
                srt.sockHandle = srt.srtOpen(url, 1);
            
            // 设置连接状态
            connected = (srt.sockHandle != 0L) && (srt.sockHandle != -1L);
            
            // 如果设置了RTMP处理程序，则通知连接状态变化
            if (rtmpHandler != null) {
                // connected is true only for a handle other than 0 and -1. If srtStartup fails,
                // srtOpen is skipped and the old handle decides, which is -1 after an earlier
                // successful close.
                if (connected == true)
                    rtmpHandler.notifyRtmpConnected("Connected");
                else
                    rtmpHandler.notifyRtmpDisconnected("srt");
            }
        }
        
        // 返回连接状态
        return connected;
    }

}
