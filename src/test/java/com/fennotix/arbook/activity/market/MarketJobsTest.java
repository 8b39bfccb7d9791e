/*
 * Exercises the book market and search screens under Robolectric, reaching them each time by the
 * real path: splash, password login, shelf, then Mine. openMine runs before every test and leaves
 * the Mine screen in a field, and openMarket and openSearch start fresh screens from it. Paging is
 * driven by synthetic finger drags on the pull-to-refresh grids. Results are judged by item
 * counts, the loading overlay and whether the refresh header and footer have collapsed. Many
 * checks poll with waitUntil because data arrives from the server asynchronously.
 */
package com.fennotix.arbook.activity.market;

import static com.fennotix.arbook.AppTestSupport.openNext;
import static com.fennotix.arbook.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.login.HtmlActivity;
import com.fennotix.arbook.activity.login.LoadingActivity;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.SearchDao;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshGridView;
import com.tools.httputils.OkHttpUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.BackendServer;

/** The market and search jobs, from the splash through login, shelf and Mine, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
    /**
     * Mine screen of the logged-in user; every test starts its market or search screens from here.
     */
    private Activity mine;

    @Before
    public void openMine() {
        BackendServer.startForTests();
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 1.5 seconds of main-looper time lets the splash's delayed launch fire without polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        final Activity login = openNext(splash);
        ((EditText) login.findViewById(R.id.etv_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etv_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login waits on the server reply, so the next started screen is polled for.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity shelf = openNext(login);
        shelf.findViewById(R.id.btn_forward).performClick();
        // The shelf and Mine open without waiting; the forward button on the shelf starts Mine.
        mine = openNext(shelf);
    }

    private MarketActivity openMarket() {
        mine.findViewById(R.id.rl_shangcheng).performClick();
        return openNext(mine);
    }

    private static int tabs(Activity market) {
        // Number of tab views in the first child of the tab indicator, one per category shown.
        return ((ViewGroup) ((ViewGroup) market.findViewById(R.id.tpi)).getChildAt(0)).getChildCount();
    }

    /** The grid of the pager's current page. */
    private static PullToRefreshGridView page(Activity market) {
        ViewPager vp = (ViewPager) market.findViewById(R.id.vp_market);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The pager also keeps neighbouring pages as children, so the current page is the
            // child whose left edge equals the current index times the pager width; for example,
            // index 1 on a 480-wide pager sits at left 480.
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                return (PullToRefreshGridView) vp.getChildAt(i).findViewById(R.id.gv_market);
            }
        }
        // Null when no child sits at that offset.
        return null;
    }

    private static int count(PullToRefreshGridView gv) {
        // -1 stands for no current page, so waits on a count keep polling instead of throwing a
        // NullPointerException.
        return gv == null ? -1 : gv.getRefreshableView().getCount();
    }

    private static boolean loading(Activity market) {
        return market.findViewById(R.id.rl_loading).getVisibility() == View.VISIBLE;
    }

    /** A finger drag on the pull-to-refresh grid: down (to the top) or up (to the bottom first). */
    private static void pull(PullToRefreshGridView gv, boolean down) {
        GridView grid = gv.getRefreshableView();
        // Scrolls to the first or last item first, so the grid sits at the edge where a pull
        // begins.
        grid.setSelection(down ? 0 : grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A 300-pixel drag in five moves of 60; an up pull passes y = 350, 290, 230, 170, 110, 50.
        float from = down ? 50 : 350, to = down ? 350 : 50;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 5; i++) {
            gv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
        }
        // Lifting the finger after the full drag ends the gesture.
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** The refresh ended: header and footer are closed again. */
    private static boolean refreshed(PullToRefreshGridView gv) {
        // The children at index 0 and 2 must both be back to zero height; the loading overlay
        // alone would not show this collapse.
        return gv.getChildAt(0).getLayoutParams().height == 0 && gv.getChildAt(2).getLayoutParams().height == 0;
    }

    private static String shopUrlOfFirst(Activity from, PullToRefreshGridView gv) {
        GridView grid = gv.getRefreshableView();
        // Clicks the first visible item. The started intent is peeked to read its extras, then
        // opened to confirm it creates an HtmlActivity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("商品详情", intent.getStringExtra("title"));
        assertTrue(openNext(from) instanceof HtmlActivity);
        return intent.getStringExtra("url");
    }

    @Test
    public void marketTabsPageBooksAndOpenShop() {
        final MarketActivity market = openMarket();
        // Waits for three tabs, a first page of 8 books and the overlay hidden, all of which come
        // from the server.
        waitUntil(() -> tabs(market) == 3 && count(page(market)) == 8 && !loading(market));
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) market.findViewById(R.id.tpi)).getChildAt(0);
        assertEquals("绘本", ((TextView) tabRow.getChildAt(0)).getText().toString());
        final PullToRefreshGridView gv = page(market);
        // Kept to show later that page 2 is added after page 1 and not in place of it.
        Object first = gv.getRefreshableView().getItemAtPosition(0);

        pull(gv, false);// 第2页
        // The overlay shows right after the pull, so a request has started.
        assertTrue(loading(market));
        waitUntil(() -> !loading(market) && refreshed(gv));
        // 8 books from page 1 plus 2 from page 2 gives 10.
        assertEquals(10, count(gv));
        pull(gv, false);// 已是最后一页
        waitUntil(() -> !loading(market) && refreshed(gv));
        // Pulling past the last page leaves the count at 10 and still closes the footer.
        assertEquals(10, count(gv));
        pull(gv, true);// 第1页
        assertTrue(loading(market));
        waitUntil(() -> !loading(market) && refreshed(gv));
        // After a refresh from the top the count is still 10.
        assertEquals(10, count(gv));
        pull(gv, false);// 又是第2页：排在第1页之后
        waitUntil(() -> !loading(market) && refreshed(gv));
        // After the refresh and another up pull, the first item is unchanged.
        assertEquals(first, gv.getRefreshableView().getItemAtPosition(0));

        assertTrue(shopUrlOfFirst(market, gv).contains("/shop/book.aspx?id="));
        tabRow.getChildAt(2).performClick();// 英语
        // The third tab holds 2 books; tapping it switches the pager and loads that category.
        waitUntil(() -> count(page(market)) == 2 && !loading(market));
        market.findViewById(R.id.btn_market_backward).performClick();
        assertTrue(market.isFinishing());
    }

    @Test
    public void offlineMarketShowsCachedCategoriesAndFirstPage() throws Exception {
        final MarketActivity online = openMarket();
        waitUntil(() -> count(page(online)) == 8 && !loading(online));
        online.findViewById(R.id.btn_market_backward).performClick();

        // Evicting pooled connections keeps the next request from reusing a live connection to the
        // server.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        // A socket that is bound and then closed yields a port with no listener, and
        // http.proxyPort is pointed at it while the network still reports connected.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        final MarketActivity failed = openMarket();// 有网络但请求失败
        // Even though requests fail, 3 tabs and 8 books still show, as on the earlier visit.
        waitUntil(() -> tabs(failed) == 3 && count(page(failed)) == 8 && !loading(failed));
        BackendServer.startForTests();

        ConnectivityManager cm = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MarketActivity market = openMarket();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs(market));
        assertEquals(8, count(page(market)));
        // Offline, the tabs and books show at once while the loading overlay is still up.
        assertTrue(loading(market));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the overlay is hidden.
        assertFalse(loading(market));
    }

    /** Opens the search screen from the market with history k0 (oldest) .. k8 (newest) stored. */
    private SearchActivity openSearch() {
        // History is stored per user id, so it is written under the logged-in user's id.
        SearchDao dao = new SearchDao(mine, new UserInfoSp(mine).get().getUser_id());
        for (int i = 0; i < 9; i++) {
            // Each key's timestamp ends in its own digit, so a higher number sorts newer and k8 is
            // the newest.
            dao.save(new SearchBean("k" + i, "2020010100000" + i));
        }
        MarketActivity market = openMarket();
        market.findViewById(R.id.btn_market_search).performClick();
        final SearchActivity search = openNext(market);
        // Waits until hot-label rows arrive from the server, then idles so layout completes.
        waitUntil(() -> ((ListView) search.findViewById(R.id.lv_rcv)).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** The clickable area of the hot label cell showing text ("" for the search-label cell). */
    private static View label(Activity search, String text) {
        ListView rows = (ListView) search.findViewById(R.id.lv_rcv);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Matches a cell by its tv_resou text; the search-label cell has empty text, so ""
                // finds it.
                if (((TextView) row.getChildAt(c).findViewById(R.id.tv_resou)).getText().toString().equals(text)) {
                    return row.getChildAt(c).findViewById(R.id.rl_sousuo_neirong);
                }
            }
        }
        // Fails, naming the text, when no visible cell shows it.
        throw new AssertionError(text);
    }

    private static List<String> history(Activity search) {
        ListView lv = (ListView) search.findViewById(R.id.lv_search);
        List<String> keys = new ArrayList<>();
        // Starts at position 1 and skips position 0, so only stored keys are returned.
        for (int i = 1; i < lv.getCount(); i++) {
            keys.add(((SearchBean) lv.getItemAtPosition(i)).getSearch_key());
        }
        return keys;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)// 热搜词按文字的实际宽度分行
    public void searchScreenShowsHotLabelRowsAndHistory() {
        SearchActivity search = openSearch();
        ListView rows = (ListView) search.findViewById(R.id.lv_rcv);
        List<String> labels = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            int width = 0;
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                // Measured without constraints so each cell reports its natural width; a row's sum
                // must fit within the list width.
                cell.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                width += cell.getMeasuredWidth();
                boolean first = r == 0 && c == 0;
                // Only the very first cell of the first row shows rl_sousuo_first; every other
                // cell keeps it invisible.
                assertEquals(first ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.rl_sousuo_first).getVisibility());
                if (!first) {
                    labels.add(((TextView) cell.findViewById(R.id.tv_resou)).getText().toString());
                }
            }
            assertTrue("row " + r + " fits", width <= rows.getWidth());
        }
        assertTrue(rows.getChildCount() > 1);
        // Five hot labels from the server, in order, after the search-label cell.
        assertEquals(Arrays.asList("恐龙", "动物", "宇宙", "字母", "童话"), labels);

        // All nine keys, newest first.
        assertEquals(Arrays.asList("k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1", "k0"), history(search));
        // Clearing hides the history list and deletes the rows from the database as well.
        search.findViewById(R.id.tv_header_clear).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.lv_search).getVisibility());
        assertEquals(0, history(search).size());
        assertEquals(0, new SearchDao(search, new UserInfoSp(search).get().getUser_id()).getList(new ArrayList<>()).size());

        // The server's label list is reached by reflection, and one label 300 characters long is
        // appended for this check only.
        List<String[]> served = ReflectionHelpers.getField(BackendServer.startForTests(), "labels");
        String wide = String.join("", Collections.nCopies(300, "长"));
        served.add(new String[]{"label", "6", wide});
        try {// 比一行还宽的热搜词单独占一行
            // The row holding the wide label contains only that cell.
            assertEquals(1, ((ViewGroup) label(openSearch(), wide).getParent().getParent()).getChildCount());
        } finally {
            // Removed again, so later searches get the usual five labels.
            served.remove(served.size() - 1);
        }
    }

    @Test
    public void searchSavesHistoryAndPagesResults() throws Exception {
        final SearchActivity search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.tv_qingshuru);
        // An empty keyword starts nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);// 空关键字
        assertNull(shadowOf(search).peekNextStartedActivity());
        // Tapping the search-label cell starts no search.
        label(search, "").performClick();// “热搜”格
        assertNull(shadowOf(search).peekNextStartedActivity());

        input.setText("动物");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new key goes first and the oldest, k0, drops off, keeping nine entries.
        assertEquals(Arrays.asList("动物", "k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1"), history(search));
        final SearchResultActivity result = openNext(search);
        final PullToRefreshGridView gv = (PullToRefreshGridView) result.findViewById(R.id.lv_search_result);
        // The first result page has 8 items; the second adds 1, giving 9.
        waitUntil(() -> count(gv) == 8);
        Object first = gv.getRefreshableView().getItemAtPosition(0);
        pull(gv, false);// 第二页
        waitUntil(() -> refreshed(gv));
        assertEquals(9, count(gv));
        pull(gv, false);// 已是最后一页
        waitUntil(() -> refreshed(gv));
        assertEquals(9, count(gv));
        pull(gv, true);
        waitUntil(() -> refreshed(gv));
        assertEquals(9, count(gv));
        pull(gv, false);// 又是第二页
        waitUntil(() -> refreshed(gv));
        // After the refresh and a second page, the first item is unchanged, so later pages are
        // added after the first.
        assertEquals(first, gv.getRefreshableView().getItemAtPosition(0));
        assertTrue(shopUrlOfFirst(result, gv).contains("/shop/book.aspx?id="));

        // Timestamps have one-second resolution, so the pause makes the next search sort newer.
        Thread.sleep(1000);// 历史按秒排序
        label(search, "童话").performClick();
        assertEquals("童话", shadowOf(search).getNextStartedActivity().getStringExtra(SearchActivity.KEY_WORD));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) search.findViewById(R.id.lv_search);
        // Position 4 is k7 because position 0 is skipped and the list then runs 童话, 动物, k8, k7.
        lv.performItemClick(lv.getChildAt(4), 4, 0);// 历史第4行 k7
        assertEquals("k7", shadowOf(search).getNextStartedActivity().getStringExtra(SearchActivity.KEY_WORD));
        // k7 moves to the top instead of being stored twice; k1 was dropped when 童话 was added.
        assertEquals(Arrays.asList("k7", "童话", "动物", "k8", "k6", "k5", "k4", "k3", "k2"), history(search));

        input.setText("恐龙");// 实体键盘的回车：按下和抬起只搜一次
        // Both DOWN and UP of Enter are sent, yet exactly one search intent may start.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("恐龙", shadowOf(search).getNextStartedActivity().getStringExtra(SearchActivity.KEY_WORD));
        // After the one intent is taken, nothing else is queued.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
