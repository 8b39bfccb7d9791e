/*
 * Walks the purchase flow through the app's activities. BookrackActivity opens the scanner, the
 * test answers with an ar_book-<code> scan for a book user 1001 has not bought, accepts the buy
 * prompt, and builds OrderActivity from the intent the shelf starts. tapPay presses pay and waits
 * for the server to record a new order, while the test setters on WXAPIFactory and PayTask choose
 * whether a WeChat client is present and what each payment returns. On success the flow sends
 * check_has_buy back to the shelf, which must then offer the download. The @After method drains
 * HTTP calls still running and restores the SDK defaults, so callbacks and settings from one test
 * do not reach the next.
 */
package com.fennotix.arbook.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fennotix.arbook.AppTestSupport;
import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.tools.httputils.OkHttpUtils;

import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** Buying a book: from the shelf's scan of a book not bought, through the buy prompt, to the order screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {
    private BackendServer server;
    /**
     * Both screens are kept as controllers so tests can deliver newIntent to the shelf and pause
     * and resume the order screen.
     */
    private ActivityController<BookrackActivity> shelf;
    private ActivityController<OrderActivity> orderScreen;

    @Before
    public void setUp() {
        server = BackendServer.startForTests();
        UserInfo user = new UserInfo("1001", "", "13800000001", ""); // 目录里的第一个用户
        user.setType("self");
        new UserInfoSp(RuntimeEnvironment.getApplication()).save(user);
    }

    @After
    public void resetStandIns() {
        // 等本测试发出的请求都回来，免得回调落到下一个测试里
        AppTestSupport.waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Idling after the wait runs the callbacks those calls posted, so they land in this test.
        shadowOf(Looper.getMainLooper()).idle();
        // These are the defaults each test assumes at its start: no WeChat client, a WeChat result
        // of -2 and an Alipay status of 6001.
        WXAPIFactory.setClientForTests(false);
        WXAPIFactory.setPayResultForTests(-2);
        PayTask.setStatusForTests("6001");
    }

    /** Shelf, scan of ar_book-code, accept the buy prompt: the order screen. */
    private OrderActivity order(String code) {
        shelf = Robolectric.buildActivity(BookrackActivity.class).setup();
        BookrackActivity rack = shelf.get();
        // The back button starts the scanner; its intent is answered with RESULT_OK and the
        // scan_result extra the shelf reads.
        rack.findViewById(R.id.btn_backward).performClick();
        Intent scan = shadowOf(rack).getNextStartedActivity();
        shadowOf(rack).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", "ar_book-" + code));
        // The shelf looks the book up on the server before it asks, so this wait covers the
        // network round trip until the not-bought prompt shows.
        AppTestSupport.waitUntil(() -> prompt("您尚未购买该资源"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the shelf start OrderActivity, whose intent then
        // builds the screen.
        shadowOf(Looper.getMainLooper()).idle();
        orderScreen = Robolectric.buildActivity(OrderActivity.class, shadowOf(rack).getNextStartedActivity()).setup();
        return orderScreen.get();
    }

    private static boolean prompt(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", which never contains the wanted
        // text.
        return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps pay and waits, without running the screen, for the order the replacement makes; returns its number. */
    private String tapPay(Activity screen) throws InterruptedException {
        // Compares server.lastOrder before and after the click, polling up to 3000 × 5 ms without
        // idling the main looper, so the screen's own callbacks stay queued until a later wait
        // runs them. The test fails with "no order" if the number never changes.
        String before = server.lastOrder();
        screen.findViewById(R.id.btn_okpay).performClick();
        for (int i = 0; i < 3000 && Objects.equals(before, server.lastOrder()); i++) {
            Thread.sleep(5);
        }
        assertNotEquals("no order", before, server.lastOrder());
        return server.lastOrder();
    }

    private static boolean waiting() {
        // A visible latest dialog is taken to mean the screen is still waiting on a payment.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** After 支付成功 the screen sends the shelf check_has_buy; the shelf looks the book up again and offers the download. */
    private void shelfRechecks(Activity screen) {
        Intent back = shadowOf(screen).getNextStartedActivity();
        // The started intent must carry check_has_buy and target BookrackActivity. Delivering it
        // to the existing shelf through newIntent makes the shelf look the book up again; the
        // server now reports it bought, so the download prompt appears.
        assertEquals("check_has_buy", back.getAction());
        assertEquals(BookrackActivity.class.getName(), back.getComponent().getClassName());
        shelf.newIntent(back);
        AppTestSupport.waitUntil(() -> prompt("是否下载图书资源"));
    }

    @Test
    public void orderScreenShowsBookSelectsAndIgnoresSecondTap() throws Exception {
        OrderActivity screen = order("hb001");
        // Name, blurb and price come from the server's record for hb001.
        assertEquals("恐龙王国", ((TextView) screen.findViewById(R.id.tv_bookname)).getText().toString());
        assertEquals("跟着小恐龙走进侏罗纪。", ((TextView) screen.findViewById(R.id.tv_jianjie)).getText().toString());
        assertEquals("12.00", ((TextView) screen.findViewById(R.id.tv_jine)).getText().toString());
        ImageView cover = (ImageView) screen.findViewById(R.id.imv_bookface);
        // The cover loads in the background, so the test waits for a drawable before the
        // screenshot.
        AppTestSupport.waitUntil(() -> cover.getDrawable() != null);
        AppTestSupport.screenshot(screen, "pay-order");
        ImageView wx = (ImageView) screen.findViewById(R.id.imv_zhifu_weixin);
        ImageView ali = (ImageView) screen.findViewById(R.id.imv_zhifu_zhifubao);
        // WeChat is selected at start; tapping the Alipay row swaps the two selected backgrounds.
        assertEquals(R.mipmap.bt_1_xuanzhong, shadowOf(wx.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.bt_1, shadowOf(ali.getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.rl_alizhifu).performClick();
        assertEquals(R.mipmap.bt_1, shadowOf(wx.getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.bt_1_xuanzhong, shadowOf(ali.getBackground()).getCreatedFromResId());
        // 支付宝付款未成功后按钮仍不可用，直到界面重新回到前台
        tapPay(screen);
        AppTestSupport.waitUntil(() -> toast("支付失败"));
        assertFalse(waiting());
        screen.findViewById(R.id.btn_okpay).performClick();
        // waiting stays false after the extra tap, which shows that click started nothing.
        assertFalse(waiting());
        orderScreen.pause().resume();
        tapPay(screen);
        AppTestSupport.waitUntil(() -> toast("支付失败"));
    }

    @Test
    public void weixinPay() throws Exception {
        // 没有可用的微信客户端（替身的默认）：提示后按钮可再用
        OrderActivity screen = order("hb002");
        tapPay(screen);
        AppTestSupport.waitUntil(() -> toast("当前微信版本不支持支付,请下载最新客户端"));
        // With no client nothing is started, and the second tapPay still produces a new order, so
        // the button came back without a pause and resume.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tapPay(screen);
        AppTestSupport.waitUntil(() -> !waiting());

        // 客户端：取消则关闭
        WXAPIFactory.setClientForTests(true);
        orderScreen.pause().resume();
        tapPay(screen);
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // With a client and the default result of -2, the WeChat result activity the screen opens
        // finishes at once.
        assertTrue(AppTestSupport.<WXPayEntryActivity>openNext(screen).isFinishing());

        // 成功但订单未付（NOTPAY）：不再有下文
        WXAPIFactory.setPayResultForTests(0);
        // Toasts are reset so the null check below sees only what this step shows.
        ShadowToast.reset();
        orderScreen.pause().resume();
        tapPay(screen);
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        WXPayEntryActivity result = AppTestSupport.openNext(screen);
        AppTestSupport.waitUntil(() -> !waiting());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With result 0 but the order unpaid on the server, no toast appears and no further
        // activity starts.
        assertNull(shadowOf(result).getNextStartedActivity());

        // 成功且测试把订单标为已付（SUCCESS）
        orderScreen.pause().resume();
        String no = tapPay(screen);
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The order is marked paid after it exists but before the result activity opens, so that
        // activity's query finds it paid.
        server.markPaid(no);
        WXPayEntryActivity paid = AppTestSupport.openNext(screen);
        AppTestSupport.waitUntil(() -> toast("支付成功"));
        shelfRechecks(paid);
    }

    @Test
    public void alipay() throws Exception {
        OrderActivity screen = order("hb003");
        screen.findViewById(R.id.rl_alizhifu).performClick();
        tapPay(screen);
        // With the default status the payment fails and the toast says so.
        AppTestSupport.waitUntil(() -> toast("支付失败"));

        PayTask.setStatusForTests("8000");
        orderScreen.pause().resume();
        tapPay(screen);
        // Status 8000 shows the pending-confirmation toast and starts nothing.
        AppTestSupport.waitUntil(() -> toast("支付结果确认中"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        PayTask.setStatusForTests("9000");
        orderScreen.pause().resume();
        // Marked paid right after the order appears; with status 9000 the order screen itself
        // sends the shelf recheck, whereas for WeChat the result activity sends it.
        server.markPaid(tapPay(screen));
        AppTestSupport.waitUntil(() -> toast("支付成功"));
        shelfRechecks(screen);
    }
}
