package com.tools.httputils.download;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;
import com.tools.httputils.download.listener.DownloadListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DownloadService.destoryInstance();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private static class Recorder extends DownloadListener {
        final List<String> calls = new ArrayList<>();
        public void onProgress(DownloadInfo info) { }
        public void onFinish(DownloadInfo info) { calls.add("finish " + info.getState()); }
        public void onError(DownloadInfo info, String msg, Exception e) { calls.add("error " + info.getState() + " " + msg); }
    }

    @Test
    public void downloadsFromReplacementKeepsTasksPerUserAndTellsAllTaskEnd() throws Exception {
        byte[] zip = BackendServer.startForTests().zip("hb002");
        String book = "http://203.0.113.10:9700/upload/book/hb002.zip", missing = "http://203.0.113.10:9700/upload/book/none.zip";
        DownloadManager.setSdcard(tmp.getRoot().getPath());
        final DownloadManager a = DownloadService.getDownloadManager(context, 1);
        assertSame(a, DownloadManager.getInstance(context, 1));
        final List<Integer> ends = new CopyOnWriteArrayList<>();
        a.getThreadPool().getExecutor().addOnAllTaskEndListener(
                () -> ends.add(a.getTaskByUrl(book).getState() * 10 + a.getTaskByUrl(missing).getState()));
        Recorder bookListener = new Recorder(), missingListener = new Recorder();
        a.addTask(book, bookListener);
        a.addTask(missing, missingListener);
        await(() -> ends.contains(45));
        assertEquals(Arrays.asList("finish 4"), bookListener.calls);
        assertEquals(Arrays.asList("error 5 下载出错"), missingListener.calls);
        DownloadInfo info = a.getTaskByUrl(book);
        File file = new File(tmp.getRoot(), "AR_BOOK/download/hb002.zip");
        assertEquals(file.getPath(), info.getTargetPath());
        assertEquals("hb002.zip", info.getFileName());
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));

        // stopTask: listed but not started
        String later = "http://203.0.113.10:9700/upload/book/hb003.zip";
        a.addTask(later, null);
        a.stopTask(later);
        Thread.sleep(300);
        assertEquals(0, a.getTaskByUrl(later).getState());
        // 线程可能已在停下前打开目标文件：不应有文件，或只有空文件
        File laterFile = new File(tmp.getRoot(), "AR_BOOK/download/hb003.zip");
        assertTrue(!laterFile.exists() || laterFile.length() == 0);

        assertTrue(DownloadService.getDownloadManager(context, 2).getAllTask().isEmpty());
        DownloadService.destoryInstance();
        DownloadManager again = DownloadManager.getInstance(context, 1);
        assertNotSame(a, again);
        assertEquals(3, again.getAllTask().size());
        DownloadInfo kept = again.getTaskByUrl(book);
        assertEquals(4, kept.getState());
        assertEquals(zip.length, kept.getTotalLength());
        assertEquals(file.getPath(), kept.getTargetPath());
        assertEquals(5, again.getTaskByUrl(missing).getState());
        assertEquals(0, again.getTaskByUrl(later).getState());
        again.removeTask(book);
        assertFalse(file.exists());
        assertNull(again.getTaskByUrl(book));
    }

    @Test
    public void pausedTaskResumesWithRangeAndRestartBeginsFromZero() throws Exception {
        final byte[] zip = BackendServer.startForTests().zip("hb001");
        final int half = zip.length / 2;
        final List<String> ranges = new CopyOnWriteArrayList<>();
        // 第一次请求只给一半字节后停住，等客户端暂停
        HttpServer stall = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stall.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, zip.length - from);
            ex.getResponseBody().write(zip, from, (ranges.size() == 1 ? half : zip.length) - from);
            ex.getResponseBody().flush();
            if (ranges.size() != 1) ex.close();
        });
        stall.start();
        try {
            String url = "http://127.0.0.1:" + stall.getAddress().getPort() + "/upload/book/hb001.zip";
            DownloadManager.setSdcard(tmp.getRoot().getPath());
            DownloadManager m = DownloadService.getDownloadManager(context, 3);
            m.addTask(url, null);
            DownloadInfo info = m.getTaskByUrl(url);
            await(() -> info.getDownloadLength() == half);
            m.pauseTask(url);
            assertEquals(3, info.getState());
            m.addTask(url, null);
            await(() -> info.getState() == 4);
            File file = new File(info.getTargetPath());
            assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
            m.restartTask(url);
            await(() -> info.getState() == 4);
            assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
            assertEquals(Arrays.asList("null", "bytes=" + half + "-", "null"), ranges);
        } finally {
            stall.stop(0);
        }
    }
}
