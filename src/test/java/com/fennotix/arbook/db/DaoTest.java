/*
 * Exercises the SQLite DAOs and UserInfoSp directly on Robolectric's application context, with no
 * network involved. Each DAO is built with a user id, and the count helper reads rows through
 * BaseDao's opendb, db and closedb to check the user_id column in each table. The tests cover
 * upsert of books keyed by URL, wholesale replacement of a user's channel list, per-channel
 * replacement of store items, a search history capped at nine entries, clearAll across all four
 * tables, and logout in preferences.
 */
package com.fennotix.arbook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.Bean.market.ChannelBean;
import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.BaseDao;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.db.dao.ChannelDao;
import com.fennotix.arbook.db.dao.ScDao;
import com.fennotix.arbook.db.dao.SearchDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Opens the DAO's database, counts the user's rows in table and closes the database again. The
     * table name is joined into the SQL text, while the user is bound as a query argument.
     */
    private static int count(BaseDao dao, String table, String user) {
        dao.opendb();
        Cursor c = dao.db.rawQuery("select count(*) from " + table + " where user_id=?", new String[]{user});
        // count(*) always yields exactly one row, so moveToFirst lands on it.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        dao.closedb();
        return n;
    }

    @Test
    public void bookSaveIsUpsertAndStatesUpdateByUrl() {
        BookDao dao = new BookDao(ctx, "1");
        // Both saves use URL u7, and one row remains: the second save overwrites the name, the
        // face URL, both paths and the state.
        dao.save(new BookBean("旧", "7", "f1", "u7", null, null, BookDao.PRIMITIVE));
        dao.save(new BookBean("新", "7", "f2", "u7", "/sd/AR_BOOK/b7", "/sd/AR_BOOK", BookDao.FAIL));
        assertEquals(1, count(dao, "book_tb", "1"));
        BookBean b = dao.getBean("u7");
        assertEquals("新", b.getBook_Name());
        assertEquals("f2", b.getFace_url());
        assertEquals(BookDao.FAIL, dao.getBookState("u7"));

        // The two-argument setBookState changes only the state; the four-argument form also
        // rewrites the parent path and the sdcard path.
        dao.setBookState("u7", BookDao.SUCCESS);
        assertEquals(BookDao.SUCCESS, dao.getBookState("u7"));
        dao.setBookState("u7", "/p", "/p/b7", BookDao.PRIMITIVE);
        b = dao.getBean("u7");
        assertEquals(BookDao.PRIMITIVE, b.getState());
        assertEquals("/p", b.getParentPath());
        assertEquals("/p/b7", b.getSdcard_path());
        // Another user's DAO sees no row for u7, and an unknown URL gives null instead of a
        // default state.
        assertNull(new BookDao(ctx, "2").getBookState("u7"));
        assertNull(dao.getBookState("nope"));
    }

    @Test
    public void channelsReplacedPerUserAndScItemsKeptPerChannel() {
        ChannelDao ch = new ChannelDao(ctx, "1");
        // saveList replaces the user's whole channel list: after saving two channels and then one,
        // only 童话 remains.
        ch.saveList(Arrays.asList(new ChannelBean("1", "绘本", "hb", "1"), new ChannelBean("2", "科普", "kp", "2")));
        ch.saveList(Arrays.asList(new ChannelBean("3", "童话", "th", "3")));
        List<ChannelBean> channels = new ArrayList<>();
        ch.getList(channels);
        assertEquals(1, channels.size());
        assertEquals("童话", channels.get(0).getName());
        assertEquals("th", channels.get(0).getCall_name());
        assertEquals("3", channels.get(0).getSort_id());

        ScDao sc = new ScDao(ctx, "1");
        // Replacement happens per channel: the second c1 save drops a and b but leaves c2's c
        // untouched.
        sc.saveList("c1", Arrays.asList(new ScBean("a", "ia", "1.00", "A"), new ScBean("b", "ib", "2.00", "B")));
        sc.saveList("c2", Arrays.asList(new ScBean("c", "ic", "3.00", "C")));
        sc.saveList("c1", Arrays.asList(new ScBean("d", "id", "4.00", "D")));
        List<ScBean> c1 = new ArrayList<>(), c2 = new ArrayList<>();
        sc.getListByChannel("c1", c1);
        sc.getListByChannel("c2", c2);
        assertEquals(Arrays.asList("d"), ids(c1));
        assertEquals("4.00", c1.get(0).getPrice());
        assertEquals("id", c1.get(0).getImage());
        assertEquals(Arrays.asList("c"), ids(c2));
    }

    private static List<String> ids(List<ScBean> l) {
        List<String> r = new ArrayList<>();
        for (ScBean b : l) r.add(b.getId());
        return r;
    }

    @Test
    public void searchKeepsNineNewestAndRepeatMovesToTop() {
        SearchDao dao = new SearchDao(ctx, "1");
        // Ten keys are saved with increasing time strings; the history keeps the nine newest,
        // newest first, so k9 leads and k0 is gone.
        for (int i = 0; i < 10; i++) dao.save(new SearchBean("k" + i, "2024010100000" + i));
        List<SearchBean> list = dao.getList(new ArrayList<SearchBean>());
        assertEquals(9, list.size());
        assertEquals("k9", list.get(0).getSearch_key());
        assertFalse(list.contains(new SearchBean("k0", null)));

        // Saving k3 again with a later time moves it to the top without a duplicate. The list
        // stays at nine: k3, then k9 down to k4, then k2 and k1, so k1 is last.
        dao.save(new SearchBean("k3", "20240101000010"));
        list = dao.getList(new ArrayList<SearchBean>());
        assertEquals(9, list.size());
        assertEquals("k3", list.get(0).getSearch_key());
        assertEquals(1, Collections.frequency(list, new SearchBean("k3", null)));
        assertEquals("k1", list.get(8).getSearch_key());
    }

    @Test
    public void clearAllRemovesOnlyThatUsersRowsInEveryTable() {
        // Both users get one row in every table; clearAll on A's BookDao must empty all four
        // tables for A while B keeps its single row in each.
        for (String u : new String[]{"A", "B"}) {
            new BookDao(ctx, u).save(new BookBean("书", "1", "f", "u1", null, null, BookDao.PRIMITIVE));
            new ChannelDao(ctx, u).saveList(Arrays.asList(new ChannelBean("1", "绘本", "hb", "1")));
            new ScDao(ctx, u).saveList("c1", Arrays.asList(new ScBean("a", "ia", "1.00", "A")));
            new SearchDao(ctx, u).save(new SearchBean("恐龙", "20240101000000"));
        }
        BookDao a = new BookDao(ctx, "A");
        a.clearAll();
        for (String t : new String[]{"book_tb", "channel_tb", "sc_tb", "search_tb"}) {
            assertEquals(t, 0, count(a, t, "A"));
            assertEquals(t, 1, count(a, t, "B"));
        }
    }

    @Test
    public void userInfoDeleteKeepsDownloadRoot() {
        // delete blanks every user field to an empty string rather than null, while the download
        // root, stored on its own, survives the delete.
        UserInfoSp sp = new UserInfoSp(ctx);
        UserInfo u = new UserInfo("12", "小明", "13800000000", "http://img/1.png");
        u.setType("self");
        sp.save(u);
        sp.putDownload_root("/storage/sd1");
        assertEquals("12", sp.get().getUser_id());
        sp.delete();
        UserInfo got = sp.get();
        assertEquals("", got.getUser_id());
        assertEquals("", got.getUser_name());
        assertEquals("", got.getMobile());
        assertEquals("", got.getImage());
        assertEquals("", got.getType());
        assertEquals("/storage/sd1", sp.getDownload_root());
    }
}
