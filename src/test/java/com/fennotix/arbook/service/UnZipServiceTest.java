/*
 * Runs UnZipService on a zip in a temporary folder and records its broadcasts in arrival order,
 * either as "current/max" progress strings or as the success or error action. setUp saves user 5
 * and a PRIMITIVE book row keyed by the download URL the service receives, so the service has a
 * row to update. The unzip helper starts the service and pumps the main looper until a terminal
 * broadcast arrives. Tests then check the extracted files, the exact broadcast sequence, and the
 * row's state and paths.
 */
package com.fennotix.arbook.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.BookDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnZipServiceTest {
    /**
     * TemporaryFolder deletes the zip and the extracted tree after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    private BookDao dao;

    @Before
    public void setUp() {
        // The saved current user and the DAO both use id 5, so the book row is the one the service
        // sees.
        new UserInfoSp(app).save(new UserInfo("5", "u", "m", "i"));
        dao = new BookDao(app, "5");
        // The URL matches the DOWN_URL extra, which is how the row is found again after unzipping.
        dao.save(new BookBean("书", "9", "f", "http://h/b1.zip", null, null, BookDao.PRIMITIVE));
        IntentFilter f = new IntentFilter(UnZipService.UNZIP_PROGRESS);
        f.addAction(UnZipService.UNZIP_SUCCESS);
        f.addAction(UnZipService.UNZIP_ERROR);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // A default of -9 makes a missing progress extra show up plainly in the recorded
                // string.
                got.add(i.getAction().equals(UnZipService.UNZIP_PROGRESS)
                        ? i.getIntExtra(UnZipService.UNZIP_PROGRESS, -9) + "/" + i.getIntExtra(UnZipService.UNZIP_MAX, -9)
                        : i.getAction());
            }
        }, f);
    }

    /** Starts the service on the zip and waits until its success or error broadcast arrives. */
    private void unzip(File zip, File root) throws Exception {
        Intent it = new Intent(app, UnZipService.class)
                .putExtra(UnZipService.DOWN_URL, "http://h/b1.zip")
                .putExtra(UnZipService.ZIP_PATH, zip.getPath())
                .putExtra(UnZipService.UNZIP_PATH, root.getPath())
                .putExtra(UnZipService.ZIP_FILE_NAME, "b1")
                .putExtra(UnZipService.PARENT, tmp.getRoot().getPath());
        // startCommand delivers the intent. The loop then sleeps and idles the main looper so
        // broadcasts arrive, stopping at success or error, or after 500 × 10 ms.
        Robolectric.buildService(UnZipService.class, it).create().startCommand(0, 1);
        for (int n = 0; n < 500 && !got.contains(UnZipService.UNZIP_SUCCESS) && !got.contains(UnZipService.UNZIP_ERROR); n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void unzipsBookWithProgressThenMarksSuccess() throws Exception {
        File zip = tmp.newFile("b1.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries, one directory and two files, give progress from 1/3 to 3/3, one step
            // for each entry.
            z.putNextEntry(new ZipEntry("b1/"));
            z.putNextEntry(new ZipEntry("b1/a.txt"));
            z.write("页".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("b1/img/p.dat"));
            z.write(new byte[]{1, 2, 3});
        }
        File root = new File(tmp.getRoot(), "AR_BOOK");
        unzip(zip, root);
        assertEquals(List.of("1/3", "2/3", "3/3", UnZipService.UNZIP_SUCCESS), got);
        assertEquals("页", new String(Files.readAllBytes(new File(root, "b1/a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(root, "b1/img/p.dat").length());
        BookBean b = dao.getBean("http://h/b1.zip");
        assertEquals(BookDao.SUCCESS, b.getState());
        // The sdcard path is the unzip root plus the ZIP_FILE_NAME "b1", and the parent path is
        // the PARENT extra.
        assertEquals(root.getPath() + "/b1", b.getSdcard_path());
        assertEquals(tmp.getRoot().getPath(), b.getParentPath());
    }

    @Test
    public void brokenZipMarksFail() throws Exception {
        File zip = tmp.newFile("b1.zip");
        // Content that is not a zip yields only the error broadcast, with no progress, sets the
        // row to FAIL and never creates AR_BOOK.
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        unzip(zip, new File(tmp.getRoot(), "AR_BOOK"));
        assertEquals(List.of(UnZipService.UNZIP_ERROR), got);
        assertEquals(BookDao.FAIL, dao.getBookState("http://h/b1.zip"));
        assertFalse(new File(tmp.getRoot(), "AR_BOOK").exists());
    }
}
