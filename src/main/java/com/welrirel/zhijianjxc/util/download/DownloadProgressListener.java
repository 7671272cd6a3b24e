package com.welrirel.zhijianjxc.util.download;

/**
 * Receives progress from DownloadProgressInterceptor during a download.
 */
public interface DownloadProgressListener {
    /**
     * @param read   已经写入的字节数
     * @param count  一共需要接收的字节数
     * @param isDone 是否结束
     */
    void update(long read, long count, boolean isDone);
}
