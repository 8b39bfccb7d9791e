/*
 * Hands out download managers per user id through DownloadManager.getInstance, and tears down all
 * of them at once: tasks stopped, each pool's executor shut down, the shared map emptied.
 */
package com.tools.httputils.download.download;

import android.content.Context;

/**
 * 按用户取下载管理器；退出登录时销毁
 */
public class DownloadService {

    public static DownloadManager getDownloadManager(Context context, int userId) {
        return DownloadManager.getInstance(context, userId);
    }

    /** 停止所有任务并丢弃所有管理器，下次从磁盘重新读取 */
    public static void destoryInstance() {
        // Holds the DownloadManager class lock while the shared managers map is walked and then
        // cleared.
        synchronized (DownloadManager.class) {
            for (DownloadManager manager : DownloadManager.managers.values()) {
                manager.stopAllTask();
                manager.getThreadPool().getExecutor().shutdown();
            }
            DownloadManager.managers.clear();
        }
    }
}
