/*
 * Shows the books found for the keyword passed in the intent, in a pull-to-refresh grid that loads
 * eight results per request. Pulling down resets page to 1 and requests it again; pulling up
 * requests the next page. SearchBookControl is given list, the list the grid adapter shows, and
 * reports through handler. For any message code, handler refreshes the adapter and ends the
 * refresh animation. Without a network, a delayed 504 message is posted instead, so the animation
 * still ends.
 */
package com.fennotix.arbook.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.activity.login.HtmlActivity;
import com.fennotix.arbook.adapter.market.MarketGvAdapter;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.control.market.SearchBookControl;
import com.fennotix.arbook.widget.pulltorefresh.ILoadingLayout;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshBase;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	
	private String keyword;
	private PullToRefreshGridView gv;
	
	private MarketGvAdapter adapter;
	private List<ScBean> list = new ArrayList<ScBean>();
	private int pageSize = 8;
	private int page = 1;
	private String is_pageing = "y";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		showBackwardView(true);
	    setTitle("搜索");
		initData();
		initView();
		
		requestData(1);
	}

	private void initData() {
		// Same string as SearchActivity.KEY_WORD.
		keyword = getIntent().getStringExtra("key_word");
	}

	private void initView() {
		gv = (PullToRefreshGridView) findViewById(R.id.lv_search_result);

		adapter = new MarketGvAdapter(activity, list);
		gv.setAdapter(adapter);
		
		gv.setPullToRefreshEnabled(true);
		// BOTH enables pull-down and pull-up, matching the two callbacks below.
		gv.setMode(PullToRefreshBase.Mode.BOTH);

		gv.setScrollingWhileRefreshingEnabled(true);
		gv.getRefreshableView();

		gv.setScrollbarFadingEnabled(true);
		gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				ILoadingLayout startLabels = gv.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel("下拉刷新...");
				startLabels.setRefreshingLabel("下拉刷新...");
				startLabels.setReleaseLabel("正在刷新...");
				// Assigning page = 1 resets the field, so a later pull-up continues from page 2.
				requestData(page = 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				ILoadingLayout endLabels = gv.getLoadingLayoutProxy(false, true);
				endLabels.setPullLabel("加载数据...");
				endLabels.setRefreshingLabel("正在加载...");
				endLabels.setReleaseLabel("正在加载数据...");
				// Pre-increment: after page 1 has loaded, this requests page 2 and leaves page at
				// 2.
				requestData(++page);
			}
		});

		gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, HtmlActivity.class);
		// The grid has no header, so position indexes list directly; the item's shop URL opens in
		// HtmlActivity.
		intent.putExtra("url", list.get(position).getShop_url());
		intent.putExtra("title", "商品详情");
		activity.startActivity(intent);

	}
	
	/**
	 * The parameter shadows the page field; the control receives it as a string.
	 */
	private void requestData(final int page) {
		if (Config.checkNet(activity)) {
			SearchBookControl control = new SearchBookControl(handler, keyword, pageSize, page + "",
					is_pageing, list);
			control.search(activity);
		} else {
			// The 504 message reaches the same handler after one second, so the grid still leaves
			// its refreshing state.
			handler.sendEmptyMessageDelayed(504, 1000);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
			// Runs for every message code, success or not.
			adapter.notifyDataSetChanged();
			gv.onRefreshComplete();
		};
	};
}
