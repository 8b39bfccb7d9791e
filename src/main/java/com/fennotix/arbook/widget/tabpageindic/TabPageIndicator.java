/*
 * Shows one clickable text tab per page of a ViewPager's adapter inside a horizontal scroll view
 * and keeps the highlighted tab in step with the pager. setViewPager takes the pager's page-change
 * listener slot and builds the tabs. The pager's callbacks are then forwarded to any listener
 * given through setOnPageChangeListener. Tab clicks and page selections both end in select, which
 * recolours every tab and scrolls the chosen one toward the middle. setViewPager must run before
 * setCurrentItem or notifyDataSetChanged, as both read the pager.
 */
package com.fennotix.arbook.widget.tabpageindic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the pager's adapter; the selected tab is coloured and
 * scrolled into the middle.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private static final int COLOR_SELECTED = 0xffff7f00;
    private static final int COLOR_NORMAL = 0xff666666;

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener set directly on the pager, so other code should register
        // through setOnPageChangeListener here instead.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // select also runs directly here, not only from onPageSelected.
        viewPager.setCurrentItem(item);
        select(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch; a pager with no adapter ends up with no tabs.
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Horizontal padding of 15 dp; for example, density 3 gives 45 px on each side.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // The click listener captures this final copy of the loop index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int item) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            // setSelected lets state-based backgrounds react, while the text colour is set
            // explicitly for the chosen and normal tabs.
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // getChildAt returns null for an index out of range, so there is no scroll when there are
        // no tabs or the item is past the end.
        View tab = tabLayout.getChildAt(item);
        if (tab != null) {
            // Centres the tab: a tab at left 400 and width 100 in a 300-wide view scrolls to 400 -
            // (300 - 100) / 2 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight updates before the forwarded listener runs.
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
