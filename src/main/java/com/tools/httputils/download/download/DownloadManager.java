/*
 * Keeps one download list per user id, saved as a binary file in the app's files directory, and
 * runs each download on a thread pool with OkHttp. Starting a task sets state 1 (waiting), its
 * runnable sets 2, and it ends at 4 or 5, or at 3 or 0 when paused or stopped. save rewrites the
 * whole list after each step. info.task marks the runnable that owns a download: halt clears it
 * and cancels the call, and the runnable checks it under the info lock before each write. A halted
 * or replaced runnable therefore exits without changing state, and listeners hear of changes on
 * the main thread through post.
 */
package com.tools.httputils.download.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.download.listener.DownloadListener;
import com.tools.httputils.download.task.DownloadThreadPool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理器，每个用户一个；任务保存在应用files目录下，重启后仍在
 */
public class DownloadManager {

    /**
     * One manager per user id, created by the synchronized getInstance and kept for the life of
     * the process.
     */
    static final Map<Integer, DownloadManager> managers = new HashMap<>();
    private static String sdcard;

    private final List<DownloadInfo> tasks = new CopyOnWriteArrayList<>();
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File store;

    public static synchronized DownloadManager getInstance(Context context, int userId) {
        DownloadManager manager = managers.get(userId);
        if (manager == null) {
            // For example, user 7 is stored in files/download_7.
            manager = new DownloadManager(new File(context.getApplicationContext().getFilesDir(), "download_" + userId));
            managers.put(userId, manager);
        }
        return manager;
    }

    /** 新任务下载到 root/AR_BOOK/download/ 下 */
    public static void setSdcard(String root) {
        sdcard = root;
    }

    /**
     * Reads the layout save writes: an int count, then per task url, targetPath and fileName as
     * UTF strings, two longs and an int state. Loaded tasks keep their saved state and have no
     * task attached.
     */
    private DownloadManager(File store) {
        this.store = store;
        // With no file yet the list starts empty.
        if (!store.exists()) return;
        try (DataInputStream in = new DataInputStream(new FileInputStream(store))) {
            for (int n = in.readInt(); n > 0; n--) {
                DownloadInfo info = new DownloadInfo();
                info.url = in.readUTF();
                info.targetPath = in.readUTF();
                info.fileName = in.readUTF();
                info.totalLength = in.readLong();
                info.downloadLength = in.readLong();
                info.state = in.readInt();
                tasks.add(info);
            }
        } catch (IOException e) {
            // A read error keeps the tasks read so far.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so saves from the UI and worker threads don't write the file at the same time.
     */
    private synchronized void save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(store))) {
            out.writeInt(tasks.size());
            for (DownloadInfo info : tasks) {
                out.writeUTF(info.url);
                out.writeUTF(info.targetPath);
                out.writeUTF(info.fileName);
                out.writeLong(info.totalLength);
                out.writeLong(info.downloadLength);
                out.writeInt(info.state);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    public List<DownloadInfo> getAllTask() {
        // Returns the live list; being copy-on-write, it can be iterated while tasks are added or
        // removed.
        return tasks;
    }

    public DownloadInfo getTaskByUrl(String url) {
        for (DownloadInfo info : tasks) {
            // Returns the first task whose URL matches exactly.
            if (info.url.equals(url)) return info;
        }
        return null;
    }

    /** 没有则新建；等待中、下载中、已完成的不动，其余从已下载处继续 */
    public void addTask(String url, DownloadListener listener) {
        DownloadInfo info = getTaskByUrl(url);
        if (info == null) {
            info = new DownloadInfo();
            info.url = url;
            // The file name is everything after the last '/', so ".../a/b.zip" gives "b.zip", and
            // two URLs ending in the same name share one target path.
            info.fileName = url.substring(url.lastIndexOf('/') + 1);
            info.targetPath = new File(sdcard + "/AR_BOOK/download", info.fileName).getPath();
            tasks.add(info);
        }
        // A null listener leaves the existing one in place.
        if (listener != null) info.setListener(listener);
        // New tasks and states 0, 3 and 5 are started; a paused task resumes from its
        // downloadLength.
        if (info.state != 1 && info.state != 2 && info.state != 4) start(info);
    }

    private void start(DownloadInfo info) {
        // The new runnable becomes the owner, so any older runnable for this info that is still
        // queued finds it is no longer the owner and stops.
        DownloadTask task = new DownloadTask(info);
        synchronized (info) {
            info.task = task;
            info.state = 1;
        }
        // Saved before queuing, so the waiting state is on disk even if the process ends first.
        save();
        threadPool.getExecutor().execute(task);
    }

    private void halt(DownloadInfo info, int state) {
        Object task;
        synchronized (info) {
            task = info.task;
            info.task = null;
            // A negative state leaves the current state unchanged.
            if (state >= 0) info.state = state;
        }
        // Cancelling makes a blocking execute or read fail; the runnable then sees it no longer
        // owns the task and returns without setting state 5.
        if (task != null && ((DownloadTask) task).call != null) ((DownloadTask) task).call.cancel();
        save();
    }

    public void pauseTask(String url) {
        DownloadInfo info = getTaskByUrl(url);
        // Only waiting or running tasks can be paused; downloadLength is kept so a later addTask
        // resumes.
        if (info != null && (info.state == 1 || info.state == 2)) halt(info, 3);
    }

    /** 停下但不开始，之后可再开始 */
    public void stopTask(String url) {
        DownloadInfo info = getTaskByUrl(url);
        // Waiting or running tasks drop to 0; for any other state the task is halted but its
        // state, such as 4, stays.
        if (info != null) halt(info, info.state == 1 || info.state == 2 ? 0 : -1);
    }

    public void stopAllTask() {
        // Iterates a snapshot of the copy-on-write list.
        for (DownloadInfo info : tasks) stopTask(info.url);
    }

    /** 删除已下载部分，从头下载 */
    public void restartTask(String url) {
        DownloadInfo info = getTaskByUrl(url);
        if (info == null) return;
        // Halted first so the old runnable can't write into the file after it is deleted and the
        // lengths are reset.
        halt(info, -1);
        new File(info.targetPath).delete();
        info.downloadLength = 0;
        info.totalLength = 0;
        start(info);
    }

    /** 移除任务并删除文件 */
    public void removeTask(String url) {
        DownloadInfo info = getTaskByUrl(url);
        if (info == null) return;
        // Removed before halt, so the save inside halt writes the list without this task.
        tasks.remove(info);
        halt(info, -1);
        new File(info.targetPath).delete();
    }

    public void removeAllTask() {
        for (DownloadInfo info : tasks) removeTask(info.url);
    }

    /** 在主线程通知监听：先刷新进度，再完成(4)或出错(5) */
    private void post(final DownloadInfo info, final Exception e) {
        // Completion is read when post is called, not when the runnable runs, so a later state
        // change can't add or drop an onFinish.
        final boolean finished = info.state == 4;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery time; with none set, the update is dropped.
                DownloadListener listener = info.getListener();
                if (listener == null) return;
                listener.onProgress(info);
                if (finished) listener.onFinish(info);
                if (e != null) listener.onError(info, "下载出错", e);
            }
        });
    }

    private class DownloadTask implements Runnable {
        private final DownloadInfo info;
        /**
         * Volatile because the worker assigns it while halt may read it from another thread to
         * cancel it.
         */
        volatile Call call;

        DownloadTask(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            synchronized (info) {
                // Exits if the task was halted or restarted before this runnable got a thread.
                if (info.task != this) return;
                info.state = 2;
            }
            post(info, null);
            long start = info.downloadLength;
            Request.Builder builder = new Request.Builder().url(info.url);
            // Resumes from the saved length: 1000 bytes on disk sends "bytes=1000-".
            if (start > 0) builder.header("Range", "bytes=" + start + "-");
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build());
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // Only a 206 means the range was honoured; a 200 carries the whole body, so
                // writing restarts at 0.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) start = 0; // 服务器不支持断点，从头下
                // For example, a resume at 1000 with 4000 bytes remaining gives a total of 5000.
                info.totalLength = start + response.body().contentLength();
                File file = new File(info.targetPath);
                file.getParentFile().mkdirs();
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    // Truncates anything past the resume point; when starting from 0, this empties
                    // any old file.
                    raf.setLength(start);
                    raf.seek(start);
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    for (int len; (len = in.read(buffer)) != -1; ) {
                        // The ownership check, write and length update happen under one lock, so
                        // no byte is written after halt has returned.
                        synchronized (info) {
                            if (info.task != this) return;
                            raf.write(buffer, 0, len);
                            info.downloadLength = start += len;
                        }
                        // Progress is posted at most about every 200 ms, plus once at the start
                        // and once at the end.
                        if (System.currentTimeMillis() - lastPost > 200) {
                            lastPost = System.currentTimeMillis();
                            post(info, null);
                        }
                    }
                }
                synchronized (info) {
                    // Only the current owner marks the task finished.
                    if (info.task != this) return;
                    info.task = null;
                    info.state = 4;
                }
                save();
                post(info, null);
            } catch (Exception e) {
                synchronized (info) {
                    if (info.task != this) return;
                    info.task = null;
                    info.state = 5;
                }
                save();
                post(info, e);
            }
        }
    }
}
