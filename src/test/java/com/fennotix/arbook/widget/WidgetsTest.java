package com.fennotix.arbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshBase;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshGridView;
import com.fennotix.arbook.widget.tabpageindic.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownAtTopAndUpAtBottomRefreshUntilComplete() {
        final List<String> calls = new ArrayList<>();
        PullToRefreshGridView gv = new PullToRefreshGridView(activity, null);
        gv.setMode(PullToRefreshBase.Mode.BOTH);
        gv.setScrollingWhileRefreshingEnabled(true);
        gv.setAdapter(new ArrayAdapter<Integer>(activity, 0, new Integer[30]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
                return v;
            }
        });
        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                calls.add("up");
            }
        });
        activity.setContentView(gv);
        shadowOf(Looper.getMainLooper()).idle();

        drag(gv, 50, 350);
        drag(gv, 50, 350);// 刷新中
        assertEquals(Arrays.asList("down"), calls);
        gv.onRefreshComplete();
        drag(gv, 350, 50);// 不在底部：滚动
        assertEquals(Arrays.asList("down"), calls);
        gv.getRefreshableView().setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        drag(gv, 350, 50);
        assertEquals(Arrays.asList("down", "up"), calls);
    }

    @Test
    public void tabsFollowPagerAndTapMovesIt() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "T" + position;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        TabPageIndicator tpi = new TabPageIndicator(activity, null);
        tpi.setViewPager(pager);
        LinearLayout tabs = (LinearLayout) tpi.getChildAt(0);
        assertEquals("T2", ((TextView) tabs.getChildAt(2)).getText().toString());

        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void horizontalListFollowsAdapter() {
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        HorizontalListView lv = new HorizontalListView(activity, null);
        lv.setAdapter(adapter);
        LinearLayout row = (LinearLayout) lv.getChildAt(0);

        items.add("c");
        adapter.notifyDataSetChanged();
        assertEquals(3, row.getChildCount());
        assertEquals("c", ((TextView) row.getChildAt(2)).getText().toString());
        items.remove(0);
        adapter.notifyDataSetChanged();
        assertEquals(2, row.getChildCount());
        assertEquals("b", ((TextView) row.getChildAt(0)).getText().toString());
    }
}
