package com.fennotix.arbook.Utils;

/**
 * 解压进度回调：max 为条目总数，progress 为已解压的条目数，dirName 为当前条目名
 */
public interface UnzipCallBack {
    /**
     * Called once per entry, directories included, on the thread that runs the unzip.
     */
    void run(int max, int progress, String dirName);
}
