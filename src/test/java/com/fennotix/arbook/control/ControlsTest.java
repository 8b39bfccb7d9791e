/*
 * Drives each request control of the app against BackendServer, which setUp starts, and checks the
 * status code in Message.what and the payload in Message.obj that each control posts back. Every
 * test goes through run: it builds a main-looper Handler, hands it to a lambda that constructs and
 * starts the control, then pumps the main looper until the first message arrives. The login and
 * vifCode helpers wrap run for the steps other tests chain, such as fetching a code before
 * registering. Server state built up inside a test carries from call to call, so the calls within
 * each method depend on their order.
 */
package com.fennotix.arbook.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.Bean.login.VifCodeBean;
import com.fennotix.arbook.Bean.market.ChannelBean;
import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.Bean.pay.AliPreOrder;
import com.fennotix.arbook.Bean.pay.PayResultBean;
import com.fennotix.arbook.Bean.pay.WXPreOrder;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.login.FindPwdControl;
import com.fennotix.arbook.control.login.GetVifCodeControl;
import com.fennotix.arbook.control.login.LoginControl;
import com.fennotix.arbook.control.login.ModifyPwdControl;
import com.fennotix.arbook.control.login.RegistControl;
import com.fennotix.arbook.control.login.ShareLoginControl;
import com.fennotix.arbook.control.market.GetBookControl;
import com.fennotix.arbook.control.market.GetBookstoreControl;
import com.fennotix.arbook.control.market.GetCategoryControl;
import com.fennotix.arbook.control.market.GetSearchHotControl;
import com.fennotix.arbook.control.market.SearchBookControl;
import com.fennotix.arbook.control.pay.AliGetPrepayControl;
import com.fennotix.arbook.control.pay.QueryControl;
import com.fennotix.arbook.control.pay.WXGetPrepayControl;
import com.fennotix.arbook.db.dao.ChannelDao;
import com.fennotix.arbook.db.dao.ScDao;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackendServer;

/** Each control against the stand-in back end (reached through the JVM proxy setting). */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Besides serving requests, the server is queried for the code it issued and the last order it
     * made, and is told to mark orders paid, so tests can compare what a control reports with what
     * the server recorded.
     */
    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = BackendServer.startForTests();
        // The created and started Activity is the Context every control and DAO here takes, for
        // preferences and databases alike.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts a control with a Handler and returns a copy of the first message it hands that Handler. */
    private Message run(Consumer<Handler> start) throws InterruptedException {
        // One-slot array so the anonymous Handler can hand the message back to this method's
        // local.
        final Message[] got = new Message[1];
        start.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the fields because the looper recycles the original
                // once handleMessage returns; keeping msg itself could leave fields reset by the
                // time the test reads them.
                got[0] = Message.obtain(msg);
            }
        });
        // Up to 1000 rounds of idling the main looper, so posted messages get dispatched, and
        // sleeping 10 ms, so background network work can finish; that is roughly 10 s of sleep
        // before giving up. Only the first message is kept, and any later ones are ignored.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer", got[0]);
        return got[0];
    }

    private int login(String mobile, String pwd) throws InterruptedException {
        // Only the status code comes back; the tests below expect 200 for a correct password and
        // 500 for a wrong one.
        return run(h -> new LoginControl(activity, h, mobile, pwd).login(activity)).what;
    }

    private VifCodeBean vifCode(String mobile) throws InterruptedException {
        Message m = run(h -> new GetVifCodeControl(h, mobile).get(activity));
        assertEquals(200, m.what);
        VifCodeBean code = (VifCodeBean) m.obj;
        // The code the control parsed must equal the one the server issued for this mobile, so
        // callers get a matching id and code pair.
        assertEquals(server.vifCode(mobile), code.getCode());
        return code;
    }

    @Test
    public void loginSavesTheUserOnlyWithTheRightPassword() throws Exception {
        // The wrong password fails first, and preferences are read only after the successful
        // login; user_id 1001 and type self are the server's values for this mobile.
        assertEquals(500, login("13800000001", "wrong"));
        assertEquals(200, login("13800000001", "123456"));
        assertEquals("1001", new UserInfoSp(activity).get().getUser_id());
        assertEquals("self", new UserInfoSp(activity).get().getType());
    }

    @Test
    public void registerFindAndModifyPasswordWithAVerificationCode() throws Exception {
        // One mobile goes through registration, password recovery and password change in turn, so
        // each step relies on the password the previous step left.
        String mobile = "13900000001";
        VifCodeBean c = vifCode(mobile);
        // Prefixing "x" makes the code wrong; the control reports 500 and puts the server's
        // message in obj.
        Message m = run(h -> new RegistControl(h, mobile, "pw1", c.getId(), "x" + c.getCode()).regist(activity));
        assertEquals(500, m.what);
        assertEquals("验证码错误", m.obj);
        assertEquals(200, run(h -> new RegistControl(h, mobile, "pw1", c.getId(), c.getCode()).regist(activity)).what);
        assertEquals(200, login(mobile, "pw1"));
        // Registering the same number again is refused even with a valid code; only the message in
        // obj is checked.
        assertEquals("该手机号已注册", run(h -> new RegistControl(h, mobile, "pw2", c.getId(), c.getCode()).regist(activity)).obj);

        VifCodeBean f = vifCode(mobile);
        // FindPwdControl returns the new password in obj; after it runs the old password fails and
        // the returned one logs in.
        m = run(h -> new FindPwdControl(h, mobile, f.getId(), f.getCode()).find(activity));
        assertEquals(200, m.what);
        assertEquals(500, login(mobile, "pw1"));
        assertEquals(200, login(mobile, (String) m.obj));

        VifCodeBean u = vifCode(mobile);
        // The "bad" code is rejected with 500 and the correct one sets pw3, which login then
        // accepts.
        assertEquals(500, run(h -> new ModifyPwdControl(h, mobile, "pw3", u.getId(), "bad").modify(activity)).what);
        assertEquals(200, run(h -> new ModifyPwdControl(h, mobile, "pw3", u.getId(), u.getCode()).modify(activity)).what);
        assertEquals(200, login(mobile, "pw3"));
    }

    @Test
    public void thirdPartyLoginGivesOneIdPerAccount() throws Exception {
        // Logging in twice with the same platform uid yields the same id, and parseInt fails the
        // test if that id is not an integer; a different uid on another platform yields a
        // different id.
        Message a = run(h -> new ShareLoginControl(h, "qq-uid-1", "QQ").login(activity));
        assertEquals(200, a.what);
        Integer.parseInt((String) a.obj);
        assertEquals(a.obj, run(h -> new ShareLoginControl(h, "qq-uid-1", "QQ").login(activity)).obj);
        assertNotEquals(a.obj, run(h -> new ShareLoginControl(h, "wx-uid-1", "Wechat").login(activity)).obj);
    }

    @Test
    public void marketCategoriesPagesSearchAndHotLabels() throws Exception {
        List<ChannelBean> channels = new ArrayList<>();
        // The control fills the list passed in and gets a ChannelDao for user 1001; the server's
        // three channels come back with huiben first.
        assertEquals(200, run(h -> new GetCategoryControl(h, channels, new ChannelDao(activity, "1001")).get(activity)).what);
        assertEquals(3, channels.size());
        assertEquals("huiben", channels.get(0).getCall_name());

        List<ScBean> books = new ArrayList<>();
        ScDao dao = new ScDao(activity, "1001");
        // The same books list and dao serve both calls, so page "2" appends to page "1": 8 + 2 =
        // 10. A page holding fewer items than the size of 8 comes back as 505 instead of 200.
        assertEquals(200, run(h -> new GetBookstoreControl(h, "huiben", "1", 8, "y", books, dao).get(activity, "1")).what);
        assertEquals(8, books.size());
        assertEquals(505, run(h -> new GetBookstoreControl(h, "huiben", "1", 8, "y", books, dao).get(activity, "2")).what);
        assertEquals(10, books.size());
        List<ScBean> saved = new ArrayList<>();
        // Only the 8 first-page rows are stored under channel "1", not the 10 held in memory.
        dao.getListByChannel("1", saved);
        assertEquals(8, saved.size());

        List<ScBean> found = new ArrayList<>();
        // Three hits for a page size of 8 is a short page, so 505 again; the shop URLs point at
        // the server's host.
        assertEquals(505, run(h -> new SearchBookControl(h, "恐龙", 8, "1", "y", found).search(activity)).what);
        assertEquals(3, found.size());
        assertTrue(found.get(0).getShop_url().startsWith("http://203.0.113.10:9700/"));

        List<SearchBean> hot = new ArrayList<>();
        assertEquals(200, run(h -> new GetSearchHotControl(h, hot, "hot").get(activity)).what);
        assertEquals("恐龙", hot.get(0).getSearch_key());
    }

    @Test
    public void aBookIsBoughtOnlyAfterItsOrderIsPaid() throws Exception {
        // A uid made fresh with nanoTime gives a buyer with no purchases, so the book's buy flag
        // starts at False.
        String uid = (String) run(h -> new ShareLoginControl(h, "buyer-" + System.nanoTime(), "QQ").login(activity)).obj;
        assertEquals(500, run(h -> new GetBookControl(h, "nosuchbook", uid).get(activity)).what);
        Message m = run(h -> new GetBookControl(h, "hb003", uid).get(activity));
        assertEquals(200, m.what);
        BookBean book = (BookBean) m.obj;
        assertEquals("False", book.getBuy());
        assertEquals("http://203.0.113.10:9700/upload/book/hb003.zip", book.getDownload_url());

        // Each prepay call creates a new order on the server, so the order number returned by
        // WeChat and by Alipay must each equal server.lastOrder right after that call.
        m = run(h -> new WXGetPrepayControl(h, uid, book.getS_id(), book.getBook_id(), "127.0.0.1").getPrepay(activity));
        assertEquals(200, m.what);
        String wx = ((WXPreOrder) m.obj).getOut_trade_no();
        assertEquals(server.lastOrder(), wx);
        m = run(h -> new AliGetPrepayControl(h, uid, book.getS_id(), book.getBook_id(), "127.0.0.1").getPrepay(activity));
        assertEquals(200, m.what);
        String ali = ((AliPreOrder) m.obj).getOut_trade_no();
        assertEquals(server.lastOrder(), ali);

        // Querying the unpaid WeChat order gives a non-200 code and a null obj, and the book stays
        // unbought.
        m = run(h -> new QueryControl(h, wx, "weixin").query(activity));
        assertNotEquals(200, m.what);
        assertNull(m.obj);
        assertEquals("False", ((BookBean) run(h -> new GetBookControl(h, "hb003", uid).get(activity)).obj).getBuy());

        // Only after the server marks the Alipay order paid does the query return SUCCESS and the
        // book read True for this buyer; user 1002 still sees False, so a purchase belongs to one
        // user.
        server.markPaid(ali);
        m = run(h -> new QueryControl(h, ali, "zhifubao").query(activity));
        assertEquals(200, m.what);
        assertEquals("SUCCESS", ((PayResultBean) m.obj).getTrade_state());
        assertEquals("True", ((BookBean) run(h -> new GetBookControl(h, "hb003", uid).get(activity)).obj).getBuy());
        assertEquals("False", ((BookBean) run(h -> new GetBookControl(h, "hb003", "1002").get(activity)).obj).getBuy());
    }
}
