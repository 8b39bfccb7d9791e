/*
 * Robolectric tests of the shelf's jobs, run from the launcher against the back-end replacement.
 * They cover scanning by camera or by a faked scanner result, looking up and shelving a bought
 * book, and downloading through pause, resume, failure, restart and a rebuild of the managers.
 * They also cover deleting by long press and playing video. The static helpers, and the static
 * fields they fill, are shared with ArViewTest. startApp must run before any other helper, because
 * they all work on the shelf it launches.
 */
package com.fennotix.arbook.activity.bookrack;

import static com.fennotix.arbook.AppTestSupport.openNext;
import static com.fennotix.arbook.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.ar.MediaPlayer_Video;
import com.fennotix.arbook.activity.login.LoadingActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.pay.OrderActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.io.File;
import java.util.Arrays;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.BackendServer;

/** Shelf jobs from the launcher against the back-end replacement (installing and opening the AR view: ArViewTest). */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {
    /**
     * Filled by startApp and replaced before every test; static so that ArViewTest's helpers and
     * tests read the same values.
     */
    static BackendServer server;
    static String uid;
    static File root;
    static ActivityController<BookrackActivity> shelfController;
    static BookrackActivity shelf;

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    // ---- helpers (ArViewTest uses them too) ----

    /** A new reader (the replacement's third-party sign-in gives a fresh id) with a stored login, room on the card, the app from its launcher. */
    static void startApp() throws Exception {
        server = BackendServer.startForTests();
        // The user name differs on every call, so the replacement issues a fresh reader. The
        // greedy regex keeps the digits of the last "id":"..." in the reply, so {"id":"57"} yields
        // 57. With no such field, the whole reply is kept and parseInt in downloads fails.
        uid = call("action=wd_login&type=QQ&user_name=" + System.nanoTime()).replaceAll("(?s).*\"id\":\"(\\d+)\".*", "$1");
        // Stores a login with only the id set, which the splash reads at launch.
        new UserInfoSp(RuntimeEnvironment.getApplication()).save(new UserInfo(uid, "", "", ""));
        root = new File(Config.getInnerSDCardPath());
        root.mkdirs();
        // Reports 1000 total, free and available blocks for the card root, so space checks pass;
        // one test registers zeros to make them fail.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        launch();
    }

    static void launch() {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> {
            // Moves the fake clock 100 ms per round so the splash's delayed step comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
        // The shelf is built from the intent the splash started, so it gets whatever extras the
        // splash put in.
        shelfController = Robolectric.buildActivity(BookrackActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shelf = shelfController.get();
    }

    /** The test's own request to the replacement (through the proxy setting). */
    static String call(String query) throws Exception {
        // Reads the whole reply and decodes it as UTF-8.
        try (InputStream in = new URL("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The scanner hands the shelf this text. */
    static void scanned(String text) {
        // The add button starts the scanner. That intent is taken off the queue and answered at
        // once with scan_result, so no camera is involved.
        shelf.findViewById(R.id.btn_backward).performClick();
        Intent scan = shadowOf(shelf).getNextStartedActivity();
        shadowOf(shelf).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", text));
    }

    static boolean prompt(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // True only while the latest alert dialog is showing and its message contains text;
        // String.valueOf turns a null message into "null" instead of throwing.
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
    }

    static void answer(String text) {
        waitUntil(() -> prompt(text));
        // Clicks the positive button, then idles so that whatever the click posted has run before
        // the test continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void toast(String text) {
        // showedToast checks every toast shown since the last reset, not only the latest; that is
        // why the download test resets before expecting new ones.
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    static void wifi() {
        // Makes the shelf's connectivity report a connected wifi network; without this, the
        // download prompts in these tests mention that the network is not wifi.
        shadowOf(shelf.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static DownloadManager downloads() {
        // The manager is looked up by the numeric uid, so uid must be all digits.
        return DownloadService.getDownloadManager(shelf, Integer.parseInt(uid));
    }

    /** Buys the book through an order the test marks paid, scans it and accepts the download prompt. */
    static DownloadInfo shelve(String code, String bookId) throws Exception {
        // Creates an order for the book and has the replacement mark it paid, so the scan finds
        // the book bought and offers the download.
        call("action=new_wd_get_order&payment=zhifubao&user_id=" + uid + "&book_id=" + bookId);
        server.markPaid(server.lastOrder());
        scanned("ar_book-" + code);
        answer("是否下载图书资源");
        // The task is found by the zip URL the replacement serves for that code; it is null if the
        // prompt did not create one.
        return downloads().getTaskByUrl("http://203.0.113.10:9700/upload/book/" + code + ".zip");
    }

    /** The first book's tile on the shelf. */
    static View tile(int id) {
        // Idles first so pending list updates are applied before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return shelf.findViewById(id);
    }

    static int icon(View v) {
        // The resource the background was created from, compared with mipmap ids to tell the start
        // and pause icons apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // ---- jobs ----

    /** A camera preview frame holding a QR code, from the add button or a right fling, goes back as scan_result. */
    private void capture(String text) throws Exception {
        // The scanner is built from the intent the shelf last started; its preview surface
        // callbacks are fired by hand so it opens the camera.
        CaptureActivity scanner = openNext(shelf);
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One YUV 4:2:0 frame: width*height luma bytes plus half as many again for chroma, so
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame); // 没有二维码：继续取帧
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        // A square code as wide as the preview is tall, drawn into the left part of the luma
        // plane: set modules are 0, everything else 255. The chroma bytes stay zero.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
            }
        }
        // With the code now in the frame, the scanner decodes it and finishes. Its result code and
        // intent are then passed back to the shelf as the system would pass them.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        shadowOf(shelf).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scanFromAddButtonAndRightFling() throws Exception {
        shelf.findViewById(R.id.btn_backward).performClick();
        capture("ar_book-hb001");
        answer("您尚未购买该资源"); // 查到了书
        assertEquals(OrderActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // Four events 20 ms apart, moving right at a fixed y from x=20 through 110 and 200 to 290:
        // down, two moves, up. The shelf takes this as a right fling and opens the scanner again.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            shelf.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 90, 300, 0));
        }
        // A plain URL is not an ar_book- code, so the shelf answers with a hint toast instead of a
        // lookup.
        capture("http://example.com/book/hb001");
        toast("请扫描图书后面的二维码哦");
    }

    @Test
    public void lookUpPutsABoughtBookOnTheShelfOnce() throws Exception {
        call("action=new_wd_get_order&payment=zhifubao&user_id=" + uid + "&book_id=102");
        server.markPaid(server.lastOrder());
        // With no free space, the prompt still appears (not wifi, 0MB), but accepting it only
        // shows the low-space toast and creates no task.
        ShadowStatFs.registerStats(root, 0, 0, 0);
        scanned("ar_book-hb002");
        answer("当前网路环境不是wifi是否下载图书资源,0MB");
        toast("当前下载路径空间不足");
        assertTrue(downloads().getAllTask().isEmpty());

        // With space back and wifi on, the prompt no longer mentions wifi and a task is created in
        // state 0.
        ShadowStatFs.registerStats(root, 1000, 1000, 1000);
        wifi();
        scanned("ar_book-hb002");
        answer("是否下载图书资源,0MB");
        assertFalse(prompt("wifi"));
        DownloadInfo task = downloads().getAllTask().get(0);
        assertEquals(0, task.getState());
        // The book's row is stored under the task's URL.
        assertEquals("森林动物会", new BookDao(shelf, uid).getBean(task.getUrl()).getBook_Name());
        assertEquals(R.mipmap.kaishi_img_2x, icon(tile(R.id.btn_download_state)));

        // Scanning the same code again still prompts, but accepting reports the book as already
        // added. An unknown code finds nothing, and exactly one task remains.
        scanned("ar_book-hb002");
        answer("是否下载图书资源");
        toast("已添加该图书");
        scanned("ar_book-zz999");
        toast("抱歉，未找到资源");
        assertEquals(1, downloads().getAllTask().size());
    }

    @Test
    public void downloadPausesResumesFailsRestartsAndOutlivesARestart() throws Exception {
        DownloadInfo task = shelve("hb003", "103");
        View button = tile(R.id.btn_download_state);
        // Drops pooled connections so the next download opens a new one through the proxy port set
        // below, instead of reusing one to the replacement.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try (ServerSocket stall = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) { // 连上了却没有回应
            System.setProperty("http.proxyPort", "" + stall.getLocalPort());
            button.performClick();
            answer("当前不是wifi，确定下载？");
            // The silent socket keeps the download running in state 2 with the pause icon; a click
            // then pauses it to state 3 with the start icon.
            waitUntil(() -> task.getState() == 2);
            assertEquals(R.mipmap.zanting_img_2x, icon(tile(R.id.btn_download_state)));
            button.performClick();
            assertEquals(3, task.getState());
            assertEquals(R.mipmap.kaishi_img_2x, icon(button));
        }
        // After the block, the socket is closed but the proxy port still points at it, so resuming
        // fails. The reset clears earlier toasts, so the two below must come from this failure.
        wifi();
        ShadowToast.reset();
        button.performClick(); // 继续，网络不通：出错
        waitUntil(() -> task.getState() == 5);
        toast("下载出错");
        toast("所有下载线程结束，部分下载未完成");

        BackendServer.startForTests();
        button.performClick(); // 重新下载
        waitUntil(() -> task.getState() == 4);
        toast("所有下载任务完成");
        ProgressBar bar = (ProgressBar) tile(R.id.progressBar_download);
        // The bar's max, its progress and the saved file all equal the replacement's zip size, so
        // the whole file arrived.
        assertEquals(server.zip("hb003").length, bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals(View.GONE, tile(R.id.rl_book_downloadinfo).getVisibility());
        assertEquals(server.zip("hb003").length, new File(task.getTargetPath()).length());

        // Destroys the shelf, stops and drops every download manager, then launches again, so the
        // finished state has to come from what was stored.
        shelfController.pause().stop().destroy();
        DownloadService.destoryInstance();
        launch();
        assertEquals(4, downloads().getAllTask().get(0).getState());
        assertEquals(View.GONE, tile(R.id.rl_mohu).getVisibility());
    }

    @Test
    public void longPressDeletesTheBookItsTaskAndFile() throws Exception {
        wifi();
        DownloadInfo task = shelve("hb004", "104");
        // A second book is shelved so that the check below can tell one book's removal from the
        // other's.
        DownloadInfo other = shelve("hb005", "105");
        tile(R.id.btn_download_state).performClick();
        waitUntil(() -> task.getState() == 4);
        File zip = new File(task.getTargetPath());
        assertTrue(zip.exists());
        View overlay = tile(R.id.rl_book_mengban);
        // Holding the press for one second of fake time before release makes it a long press,
        // which brings up the delete confirmation.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        answer("确定删除该图书？");
        assertNull(shadowOf(shelf.getApplication()).getNextStartedService()); // 长按不会再点开（安装）图书
        // another book on the shelf does not keep this one's task and file
        assertEquals(Arrays.asList(other), downloads().getAllTask());
        assertFalse(zip.exists());
        assertNull(new BookDao(shelf, uid).getBean(task.getUrl()));
    }

    @Test
    public void videoPlaysAFileOrAnHttpUrlWithItsControls() throws Exception {
        // A local file, an HTTP URL with an extension, and one without; each must show the title
        // 恐龙, so folder and extension are left out of the shown name.
        for (String path : new String[]{root + "/AR_BOOK/hb001/恐龙.mp4", "http://203.0.113.10:9700/video/恐龙.mp4", "http://203.0.113.10:9700/video/恐龙"}) {
            ActivityController<MediaPlayer_Video> controller = Robolectric.buildActivity(MediaPlayer_Video.class,
                    new Intent().putExtra("path", path)).setup();
            MediaPlayer_Video player = controller.get();
            ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.surface));
            assertEquals(path, video.getVideoURIString());
            assertEquals("恐龙", ((TextView) player.findViewById(R.id.mediacontroller_file_name)).getText().toString());
            // With a 65000 ms duration, the total reads 01:05 and the seek bar max is 65000 after
            // the player gets 200 ms of fake time.
            video.setDuration(65000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("01:05", ((TextView) player.findViewById(R.id.mediacontroller_time_total)).getText().toString());
            assertEquals(65000, ((ProgressBar) player.findViewById(R.id.mediacontroller_seekbar)).getMax());
            controller.pause().stop().restart().start().resume(); // 离开再回来：控件照常可用

            View play = player.findViewById(R.id.mediacontroller_play_pause);
            play.performClick();
            assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
            assertEquals(R.mipmap.bofang_img_2x, shadowOf(((android.widget.ImageButton) play).getDrawable()).getCreatedFromResId());
            play.performClick();
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

            // Each arrow key moves the position 5000 ms, so right from 0 gives 5000 and left
            // returns to 0.
            player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(5000, ((android.widget.VideoView) player.findViewById(R.id.surface)).getCurrentPosition());
            player.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            assertEquals(0, ((android.widget.VideoView) player.findViewById(R.id.surface)).getCurrentPosition());
            SeekBar bar = (SeekBar) player.findViewById(R.id.mediacontroller_seekbar);
            // A tap at the bar's middle sets progress above zero, and the video is moved to that
            // same position.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
            assertTrue(bar.getProgress() > 0);
            assertEquals(bar.getProgress(), ((android.widget.VideoView) player.findViewById(R.id.surface)).getCurrentPosition());

            View controls = player.findViewById(R.id.layout_player_a);
            // Two seconds without input hide the controls and the top bar; a touch brings the
            // controls back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, controls.getVisibility());
            assertEquals(View.GONE, player.findViewById(R.id.rl_bar).getVisibility());
            player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertEquals(View.VISIBLE, controls.getVisibility());
        }
    }
}
