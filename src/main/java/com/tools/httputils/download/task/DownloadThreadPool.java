/*
 * Holds a single ExecutorWithListener, created with the pool object, which callers reach through
 * getExecutor.
 */
package com.tools.httputils.download.task;

/**
 * 下载线程池，同时最多3个下载
 */
public class DownloadThreadPool {

    private final ExecutorWithListener executor = new ExecutorWithListener(3);

    public ExecutorWithListener getExecutor() {
        return executor;
    }
}
