/*
 * Logs an uncaught exception with its thread name and stack trace, then kills the current process
 * rather than handing it to another handler.
 */
package com.fennotix.arbook.config;

import android.util.Log;

/**
 * 未捕获异常的处理：记录日志后结束进程
 */
public class ARCrashHandler implements Thread.UncaughtExceptionHandler {
    private String tag = ARCrashHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(tag, "程序崩溃：" + thread.getName(), ex);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
