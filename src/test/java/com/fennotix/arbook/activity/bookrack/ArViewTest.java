/*
 * Robolectric tests of installing a downloaded book and opening its AR view, built on
 * ShelfJobsTest's static helpers and the state they share (shelf, root, uid). Each test starts the
 * app fresh and switches to wifi. downloadAndTap shelves and downloads a book, can replace the zip
 * with a damaged one, taps the tile, and runs UnZipService by hand from the intent the tap
 * started. The tests then check the install dialog, BookDao state, the unpacked files and the
 * extras given to MainActivity, as well as MainActivity's renderer calls and how it handles a
 * missing folder.
 */
package com.fennotix.arbook.activity.bookrack;

import static com.fennotix.arbook.AppTestSupport.openNext;
import static com.fennotix.arbook.AppTestSupport.waitUntil;
import static com.fennotix.arbook.activity.bookrack.ShelfJobsTest.root;
import static com.fennotix.arbook.activity.bookrack.ShelfJobsTest.shelf;
import static com.fennotix.arbook.activity.bookrack.ShelfJobsTest.shelve;
import static com.fennotix.arbook.activity.bookrack.ShelfJobsTest.tile;
import static com.fennotix.arbook.activity.bookrack.ShelfJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.ar.MainActivity;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.service.UnZipService;
import com.fennotix.arbook.view.Renderer;
import com.tools.httputils.download.download.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Install and AR view: every test that loads the engine stand-in stays in this class and configuration. */
@RunWith(RobolectricTestRunner.class)
public class ArViewTest {

    @Before
    public void setUp() throws Exception {
        // startApp must come first, since wifi works on the shelf activity it creates.
        ShelfJobsTest.startApp();
        ShelfJobsTest.wifi();
    }

    /** A downloaded book's tile tapped: the unzip service runs as the system would. */
    private static DownloadInfo downloadAndTap(String code, String id, boolean breakZip) throws Exception {
        DownloadInfo task = shelve(code, id);
        tile(R.id.btn_download_state).performClick();
        // Waits for the same state the other tests wait on before they use the downloaded zip.
        waitUntil(() -> task.getState() == 4);
        if (breakZip) { // 第二个文件的压缩数据坏了：解压到一半出错
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                // Two entries, each holding its own name as text; only the second is damaged
                // below, so unpacking gets through the first.
                for (String name : new String[]{code + "/a.txt", code + "/b.txt"}) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(name.getBytes(StandardCharsets.UTF_8));
                }
            }
            byte[] data = bytes.toByteArray();
            // ISO_8859_1 maps each byte to one char, so the string index equals the byte offset.
            // The first match is the name in the second entry's local header, and adding the
            // name's length lands on the byte just past it, where that entry's data begins; for
            // hb007 the name hb007/b.txt is 11 bytes.
            data[new String(data, StandardCharsets.ISO_8859_1).indexOf(code + "/b.txt") + code.length() + 6] = (byte) 0xFF;
            // Overwrites the downloaded file at the task's target path, so the unzip reads the
            // damaged archive.
            Files.write(new File(task.getTargetPath()).toPath(), data);
        }
        tile(R.id.rl_book_mengban).performClick();
        // The tap only asks for UnZipService to start; the test takes that intent and runs the
        // service itself, with start id 1.
        Intent unzip = shadowOf(shelf.getApplication()).getNextStartedService();
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        return task;
    }

    @Test
    public void tapInstallsUnderItsDialogThenOpensTheArView() throws Exception {
        DownloadInfo task = downloadAndTap("hb005", "105", false);
        // Waits until the shelf has started its next screen, which the checks below expect to be
        // MainActivity once the install is done.
        waitUntil(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在安装...", shadowOf(dialog).getTitle());
        assertEquals(2, dialog.getMax());
        assertEquals(2, dialog.getProgress());
        assertFalse(dialog.isShowing());
        assertEquals(BookDao.SUCCESS, new BookDao(shelf, ShelfJobsTest.uid).getBookState(task.getUrl()));
        // The archive is unpacked under AR_BOOK in the card root, in a folder named after the book
        // code.
        assertTrue(new File(root, "AR_BOOK/hb005/readme.txt").exists());
        MainActivity ar = openNext(shelf);
        // The AR screen gets the card root and the book code, and from these it finds the folder.
        assertEquals(root.getPath(), ar.getIntent().getStringExtra("sdpath"));
        assertEquals("hb005", ar.getIntent().getStringExtra("resource_name"));
        assertFalse(ar.isFinishing()); // 引擎接受了图书的文件夹

        tile(R.id.rl_book_mengban).performClick(); // 再点一次：直接打开
        // No service is started on the second tap, so the installed book is not unpacked again.
        assertNull(shadowOf(shelf.getApplication()).getNextStartedService());
        assertEquals(MainActivity.class, openNext(shelf).getClass());
    }

    @Test
    public void brokenZipShowsUnzipError() throws Exception {
        DownloadInfo task = downloadAndTap("hb007", "107", true);
        // Waiting for the toast lets the service reach the damaged entry and report the error.
        toast("解压出错");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在安装...", shadowOf(dialog).getTitle());// 第一个文件解压后显示过
        assertFalse(dialog.isShowing());
        // The failed install is recorded against the book's download URL, and no AR screen is
        // started.
        assertEquals(BookDao.FAIL, new BookDao(shelf, ShelfJobsTest.uid).getBookState(task.getUrl()));
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void arViewHandsTheFolderToTheEngineAndDrawsThroughRenderer() {
        // The engine is given a book folder that exists but is empty.
        new File(root, "AR_BOOK/hb006").mkdirs();
        Intent open = new Intent(shelf, MainActivity.class).putExtra("sdpath", root.getPath()).putExtra("resource_name", "hb006");
        ActivityController<MainActivity> ar = Robolectric.buildActivity(MainActivity.class, open).setup();
        // The content root's first child is taken to be the GLSurfaceView; its renderer is read by
        // reflection and its three callbacks are called by hand with a 720x1280 surface.
        GLSurfaceView gl = (GLSurfaceView) ((ViewGroup) ar.get().findViewById(android.R.id.content)).getChildAt(0);
        Renderer renderer = ReflectionHelpers.getField(gl, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        ar.get().onBackPressed();
        assertTrue(ar.get().isFinishing());
        ar.pause().stop().destroy();

        // The same intent with a code whose folder was never created makes the activity show the
        // missing-resource toast and finish.
        MainActivity missing = Robolectric.buildActivity(MainActivity.class, open.putExtra("resource_name", "hb000")).setup().get();
        toast("资源不存在，请重新下载");
        assertTrue(missing.isFinishing());
    }
}
