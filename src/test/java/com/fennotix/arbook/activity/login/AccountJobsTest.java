/*
 * Drives the login, registration, password, Mine-screen and exit flows end to end under
 * Robolectric by clicking real views and then reading toasts, started intents and saved
 * preferences. Before every test, setUp starts the back-end server and resets the download
 * service, so no download manager carries over between tests. All tests but the crash test enter
 * through start(), which runs the splash screen until it launches its next screen. seedUser writes
 * a user first when a test must land on the shelf instead of the login screen. The started, open
 * and getCode helpers poll with waitUntil because the app's requests finish asynchronously.
 */
package com.fennotix.arbook.activity.login;

import static com.fennotix.arbook.AppTestSupport.openNext;
import static com.fennotix.arbook.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.Bean.login.PathBean;
import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.activity.market.MarketActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.StorageList;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.SearchDao;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;

import java.io.File;
import java.security.Permission;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The account jobs, each from the launcher through the app's own screens against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Running server; getCode asks it for the verification code it issued to a phone number.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.startForTests();
        app = RuntimeEnvironment.getApplication();
        DownloadService.destoryInstance(); // managers are static: drop those of earlier tests
    }

    // ---- helpers ----

    /** Launcher screen, splash passes, the next screen opens. */
    private static <T extends Activity> T start() {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> {
            // Advancing the paused main looper by 100 ms on each poll lets the splash's delayed
            // launch fire; without idling, no started activity would ever appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // The generic return type lets callers assign the result straight to LoginActivity or
        // BookrackActivity, and a wrong type fails with a ClassCastException at that assignment.
        return openNext(splash);
    }

    /**
     * Opens Mine from the shelf: taps the forward button, then waits for and opens the screen it
     * starts.
     */
    private static MineActivity mine(BookrackActivity shelf) {
        shelf.findViewById(R.id.btn_forward).performClick();
        return open(shelf);
    }

    /**
     * Writes a logged-in user directly into preferences so that start() goes to the shelf. The
     * type is "self" for phone accounts and "other" for third-party ones, matching what the login
     * tests check.
     */
    private void seedUser(String id, String mobile, String type) {
        UserInfo u = new UserInfo(id, "robolectric", mobile, "");
        u.setType(type);
        new UserInfoSp(app).save(u);
    }

    /**
     * Gives tests the Instrumentation so they can deliver onNewIntent and onResume to an activity
     * that is already running.
     */
    private static Instrumentation instrumentation() {
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the most recent toast, so a toast left over from an earlier step would still match;
     * steps that need a server reply poll for the expected text instead.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next screen started and takes its intent. */
    private static Intent started(Activity a) {
        // Peeking leaves the intent queued until it appears, then it is consumed without creating
        // the target, which is enough when a test only checks where navigation goes.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the next screen started and opens it. */
    private static <T extends Activity> T open(Activity a) {
        // Same wait as started, but openNext then creates the target screen so the test can keep
        // clicking on it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return openNext(a);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names because the intent holds a component name, not a Class object.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps "get code", waits until the button counts down, returns the code the server sent. */
    private String getCode(RegistActivity reg, String phone) {
        click(reg, R.id.btn_get_vcode);
        // A label such as "59s" appears only once the countdown has started, so the code is read
        // from the server only after that point.
        waitUntil(() -> text(reg, R.id.btn_get_vcode).matches("\\d+s"));
        return server.vifCode(phone);
    }

    // ---- jobs ----

    @Test
    public void loginWithPassword_andNextStartGoesToShelf() {
        LoginActivity login = start();
        click(login, R.id.btn_login);
        // With both fields empty, login is refused at once with a toast, so nothing is waited for.
        assertEquals("请输入帐号密码", toast());
        type(login, R.id.etv_username, "13800000001");
        type(login, R.id.etv_password, "654321");
        click(login, R.id.btn_login);
        // A wrong password needs the server's reply, so the toast is polled for rather than
        // asserted immediately.
        waitUntil(() -> "帐号或密码错误".equals(toast()));
        type(login, R.id.etv_password, "123456");
        click(login, R.id.btn_login);
        assertOpens(BookrackActivity.class, started(login));
        // Password logins are stored with type "self", which the change-password job relies on.
        assertEquals("self", new UserInfoSp(app).get().getType());
        // A second start with the saved user skips login and lands on the shelf.
        assertTrue(start() instanceof BookrackActivity);
    }

    @Test
    public void thirdPartyLogins_storeServerIdAsOther() {
        LoginActivity login = start();
        Set<String> ids = new HashSet<>();
        // Each of the three icons logs in without typing. After every login a fresh login screen
        // is built directly, because the previous one has navigated away.
        for (int icon : new int[]{R.id.imv_weibo, R.id.imv_qq, R.id.imv_weixin}) {
            click(login, icon);
            assertOpens(BookrackActivity.class, started(login));
            UserInfo u = new UserInfoSp(app).get();
            assertEquals("other", u.getType());
            // The stored id must be all digits, as returned by the server.
            assertTrue(u.getUser_id().matches("\\d+"));
            ids.add(u.getUser_id());
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        // Three distinct ids show that each provider produced its own account.
        assertEquals(3, ids.size());
    }

    @Test
    public void register_fillsLoginScreen() {
        LoginActivity login = start();
        click(login, R.id.btn_register);
        RegistActivity reg = open(login);
        // The same RegistActivity serves registration, recovery and password change; the title
        // shows which mode it was opened in.
        assertEquals("注册", text(reg, R.id.tv_title));
        String phone = "13900000003";
        type(reg, R.id.etv_pnum, phone);
        String code = getCode(reg, phone);
        // Tapping again while the countdown runs leaves the sent-code message as the latest toast.
        click(reg, R.id.btn_get_vcode);
        assertEquals("短信已发送请注意接收", toast());
        // Appending a digit makes the code wrong (for example, 1234 becomes 12340), and the app
        // must refuse it before moving on.
        type(reg, R.id.etv_vcode, code + "0");
        click(reg, R.id.btn_next);
        assertEquals("验证码错误", toast());
        type(reg, R.id.etv_vcode, code);
        click(reg, R.id.btn_next);
        SetPwdActivity set = open(reg);
        type(set, R.id.etv_pwd, "pw1234");
        // A confirmation that differs from the password is rejected with a toast.
        type(set, R.id.etv_ensure_pwd, "pw1235");
        click(set, R.id.btn_complete);
        assertEquals("两次密码输入不一致", toast());
        type(set, R.id.etv_ensure_pwd, "pw1234");
        click(set, R.id.btn_complete);
        // The intent back to login carries the phone number and password, and it is handed to the
        // existing login screen instead of creating a new one.
        Intent back = started(set);
        assertOpens(LoginActivity.class, back);
        instrumentation().callActivityOnNewIntent(login, back); // singleTask: the running login screen
        // onNewIntent fills both fields, so the new user can log in immediately.
        assertEquals(phone, text(login, R.id.etv_username));
        assertEquals("pw1234", text(login, R.id.etv_password));
    }

    @Test
    public void findPassword_sendsSmsAndReturnsToLogin() {
        LoginActivity login = start();
        click(login, R.id.tv_forget);
        RegistActivity reg = open(login);
        assertEquals("找回密码", text(reg, R.id.tv_title));
        // In recovery mode the phone field is typed in, unlike in the change-password mode.
        type(reg, R.id.etv_pnum, "13800000002");
        type(reg, R.id.etv_vcode, getCode(reg, "13800000002"));
        click(reg, R.id.btn_next);
        // Recovery sets no new password: once the code is accepted, the app returns straight to
        // login and reports the result with a toast.
        assertOpens(LoginActivity.class, started(reg));
        assertEquals("短信已发送到您的手机，请注意查收", toast());
    }

    @Test
    public void changePasswordFromMine_onlyForOwnAccount() {
        // A "self" user with a phone number, so Mine allows changing the password.
        seedUser("1002", "13800000002", "self");
        MineActivity mine = mine(start());
        click(mine, R.id.rl_findpwd);
        RegistActivity reg = open(mine);
        assertEquals("修改密码", text(reg, R.id.tv_title));
        // In change mode the phone number comes from the saved user and is read-only, so the code
        // is requested for that number.
        assertFalse(reg.findViewById(R.id.etv_pnum).isEnabled());
        type(reg, R.id.etv_vcode, getCode(reg, text(reg, R.id.etv_pnum)));
        click(reg, R.id.btn_next);
        SetPwdActivity set = open(reg);
        type(set, R.id.etv_pwd, "new888");
        type(set, R.id.etv_ensure_pwd, "new888");
        click(set, R.id.btn_complete);
        // After the new password is saved, login opens with the account already filled in.
        LoginActivity login = open(set);
        assertEquals("13800000002", text(login, R.id.etv_username));
        type(login, R.id.etv_password, "new888");
        click(login, R.id.btn_login);
        assertOpens(BookrackActivity.class, started(login));

        // Once the saved user is switched to "other", the same row answers with a toast and opens
        // no screen.
        seedUser("1003", "", "other");
        click(mine, R.id.rl_findpwd);
        assertEquals("您当前使用的是第三方登录", toast());
    }

    @Test
    public void mine_showsAccountAndOpensPages() {
        seedUser("1001", "13800000001", "self");
        MineActivity mine = mine(start());
        assertEquals("13800000001", text(mine, R.id.tv_account));
        // Each pair is an expected page title and the URL tail, which carries the seeded user id
        // 1001.
        String[][] rows = {{"关于我们", "/about/AboutUs.aspx?id=1001&app=ar"}, {"意见反馈", "/about/feedback.aspx?id=1001&app=ar"}};
        int[] ids = {R.id.rl_aboutus, R.id.rl_advice};
        for (int i = 0; i < ids.length; i++) {
            click(mine, ids[i]);
            HtmlActivity page = open(mine);
            assertEquals(rows[i][0], text(page, R.id.tv_title));
            // Only the end of the URL is compared, so the check does not depend on the server
            // host.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_html)).getLastLoadedUrl().endsWith(rows[i][1]));
        }
        click(mine, R.id.rl_shangcheng);
        assertOpens(MarketActivity.class, started(mine));
    }

    /** Robolectric has one storage volume, and its default download root (the inner SD path) is another folder. */
    @Test
    public void downloadFolder_chosenInPopupIsUsedByShelf() {
        seedUser("1001", "13800000001", "self");
        BookrackActivity shelf = start();
        click(mine(shelf), R.id.rl_setting);
        // The setting row opens a popup that lists the storage volumes.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView lv = pop.getContentView().findViewById(R.id.lv_pop);
        assertEquals(1, lv.getAdapter().getCount());
        PathBean volume = (PathBean) lv.getAdapter().getItem(0);
        assertFalse(volume.isChecked());
        // Tapping the row checks it; the right button then saves the choice and closes the popup.
        lv.performItemClick(null, 0, 0);
        assertTrue(volume.isChecked());
        pop.getContentView().findViewById(R.id.btn_pop_right).performClick();
        assertFalse(pop.isShowing());
        assertEquals(volume.getPath(), new UserInfoSp(app).getDownload_root());

        // Resuming the shelf makes it pick up the saved root before the download manager is asked
        // for a task path.
        instrumentation().callActivityOnResume(shelf);
        DownloadManager dm = DownloadManager.getInstance(app, 1001);
        String url = "http://203.0.113.10:9700/upload/book/none.zip";
        dm.addTask(url, null);
        // The target path joins the chosen volume, AR_BOOK/download and the file name from the
        // URL, for example volume/AR_BOOK/download/none.zip.
        assertEquals(new File(volume.getPath(), "AR_BOOK/download/none.zip").getPath(), dm.getTaskByUrl(url).getTargetPath());
        // The task is removed so the manager holds nothing for the reopened popup below.
        dm.removeTask(url);

        click(mine(shelf), R.id.rl_setting); // the saved one comes checked
        assertTrue(((PathBean) ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pop)).getAdapter().getItem(0)).isChecked());
    }

    @Test
    public void clear_removesTasksRowsFoldersAndLogsOut() {
        // as on a device, the inner SD path is the primary volume (Robolectric gives them different folders)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(new StorageList(app).getVolumePaths()[0]));
        seedUser("1001", "13800000001", "self");
        MineActivity mine = mine(start());
        DownloadManager dm = DownloadManager.getInstance(app, 1001);
        dm.addTask("http://203.0.113.10:9700/upload/book/hb001.zip", null);
        // Waits until the task reaches state 4 before the file is looked for on disk.
        waitUntil(() -> dm.getAllTask().get(0).getState() == 4);
        // A search-history row for the same user, which the clear action must delete.
        new SearchDao(app, "1001").save(new SearchBean("恐龙", "20240101000000"));
        // AR_BOOK under the inner SD path holds the downloads; the override above makes that path
        // the primary volume.
        File arBook = new File(Config.getInnerSDCardPath(), "AR_BOOK");
        assertTrue(new File(arBook, "download/hb001.zip").exists());

        click(mine, R.id.rl_clear);
        // Confirming the dialog runs the clear, which ends by logging out to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpens(LoginActivity.class, started(mine));
        assertTrue(dm.getAllTask().isEmpty());
        assertEquals(0, new SearchDao(app, "1001").getsize());
        assertFalse(arBook.exists()); // Glide's disk cache lives in AR_BOOK/cache
        // An empty user id means nobody is logged in.
        assertEquals("", new UserInfoSp(app).get().getUser_id());
    }

    @Test
    public void logout_dropsUserAndDownloads() {
        seedUser("1001", "13800000001", "self");
        BookrackActivity shelf = start();
        MineActivity mine = mine(shelf);
        // Kept so the test can show that logout drops this user's manager and a later request
        // creates a new instance.
        DownloadManager before = DownloadManager.getInstance(app, 1001);
        click(mine, R.id.rl_exit);
        assertOpens(LoginActivity.class, started(mine));
        assertEquals("", new UserInfoSp(app).get().getUser_id());
        assertNotSame(before, DownloadManager.getInstance(app, 1001));
        // Both the shelf and Mine must be finishing after logout.
        assertTrue(shelf.isFinishing() && mine.isFinishing());
    }

    /** ARApplication.exit ends with System.exit(0): a SecurityManager (still allowed on Java 17) turns that into an exception here. */
    @Test
    public void backTwiceOnShelf_exitsApp() {
        seedUser("1001", "13800000001", "self");
        BookrackActivity shelf = start();
        MineActivity mine = mine(shelf);
        // An array lets the anonymous SecurityManager record the exit status; -1 means exit was
        // never requested.
        int[] status = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permits every other check, so installing this manager changes only exit handling.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing stops System.exit, so the test JVM survives and the exception surfaces
                // from the second key dispatch.
                throw new SecurityException("exit");
            }
        });
        try {
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            shelf.dispatchKeyEvent(back);
            // The first back press only warns with a toast and leaves the shelf open.
            assertEquals("请再按一次返回退出", toast());
            assertFalse(shelf.isFinishing());
            try {
                shelf.dispatchKeyEvent(back);
                fail("no exit");
            } catch (SecurityException expected) {
            }
        } finally {
            // Restored in finally so later tests run without the custom manager, even if an
            // assertion fails.
            System.setSecurityManager(old);
        }
        assertEquals(0, status[0]);
        // Both screens were finished before the exit call.
        assertTrue(shelf.isFinishing() && mine.isFinishing());
    }

    @Test
    public void crashHandler_takesUncaughtException() throws Exception {
        // An exception thrown on a plain thread goes to the default uncaught-exception handler,
        // which is expected to kill the process; ShadowProcess records the kill instead of ending
        // the JVM.
        Thread t = new Thread(() -> {
            throw new IllegalStateException("崩溃");
        });
        t.start();
        t.join();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
