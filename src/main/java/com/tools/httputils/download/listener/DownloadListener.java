/*
 * Abstract callbacks for one download's progress or state change, completion and error, each
 * handed the DownloadInfo concerned; userTag is a free slot a caller can set and read back.
 */
package com.tools.httputils.download.listener;

import com.tools.httputils.download.download.DownloadInfo;

/**
 * 下载监听，所有回调都在主线程
 */
public abstract class DownloadListener {

    private Object userTag;

    /** 进度或状态改变 */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /** 下载完成 */
    public abstract void onFinish(DownloadInfo downloadInfo);

    /** 下载出错 */
    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
