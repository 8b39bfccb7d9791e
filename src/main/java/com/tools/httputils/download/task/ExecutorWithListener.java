/*
 * A fixed-size pool with an unbounded queue that counts its tasks: execute adds one before handing
 * off, afterExecute subtracts one after each run. When the count drops to zero, a pass over the
 * registered OnAllTaskEndListeners is posted to the main looper.
 */
package com.tools.httputils.download.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池，最后一个任务结束时在主线程通知所有监听
 */
public class ExecutorWithListener extends ThreadPoolExecutor {

    private final List<OnAllTaskEndListener> listeners = new ArrayList<>();
    /**
     * Tasks handed to execute that have not yet finished running.
     */
    private final AtomicInteger count = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExecutorWithListener(int threads) {
        super(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void execute(Runnable command) {
        // The count is raised before submission, so a task ending on another thread cannot see
        // zero while this one still waits in the queue.
        count.incrementAndGet();
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Zero here means nothing is queued or running at this moment; a later execute starts a
        // new round that can notify again.
        if (count.decrementAndGet() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Iterates over a copy, so a listener that adds or removes listeners from its
                    // callback does not disturb this loop.
                    for (OnAllTaskEndListener listener : new ArrayList<>(listeners)) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        listeners.remove(listener);
    }

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
