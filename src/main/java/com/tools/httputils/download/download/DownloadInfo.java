/*
 * Plain record of one download; DownloadManager writes its package-private fields, and other code
 * reads them through the getters.
 */
package com.tools.httputils.download.download;

import com.tools.httputils.download.listener.DownloadListener;

/**
 * 一个下载任务：state 0 无，1 等待，2 下载中，3 暂停，4 完成，5 出错
 */
public class DownloadInfo {

    String url;
    String targetPath;
    String fileName;
    /**
     * The resume offset plus the response's content length; reset to 0 on restart.
     */
    long totalLength;
    /**
     * Bytes written so far, which is also the offset a resumed download asks the server for.
     */
    long downloadLength;
    int state;
    /** 当前执行此任务的线程任务，为null时没有在执行 */
    volatile Object task;
    /**
     * Volatile so a listener set on one thread is seen when the main-thread notification reads it.
     */
    private volatile DownloadListener listener;

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
