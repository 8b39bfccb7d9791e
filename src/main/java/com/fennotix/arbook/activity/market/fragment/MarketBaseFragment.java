/*
 * Shows one bookstore channel as a pull-to-refresh grid of ScBean items and opens an item's shop
 * URL in HtmlActivity when it is tapped. onCreate reads the arguments packed by getInstance and
 * builds a user-scoped ScDao. It also builds a GetBookstoreControl that is handed this fragment's
 * handler and the same list the grid adapter shows. The first time the page becomes visible, the
 * dao is given the list for this channel and page 1 is requested; a pull-down asks again for page
 * 1 and a pull-up asks for the next page. Every handler message ends a load: it redraws the grid,
 * reports onload(false) to the host activity and closes the refresh indicator.
 */
package com.fennotix.arbook.activity.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.login.HtmlActivity;
import com.fennotix.arbook.adapter.market.MarketGvAdapter;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.market.GetBookstoreControl;
import com.fennotix.arbook.db.dao.ScDao;
import com.fennotix.arbook.widget.pulltorefresh.ILoadingLayout;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshBase;
import com.fennotix.arbook.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城频道的界面
 */
public class MarketBaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys shared by getInstance, which writes them, and onCreate, which reads them back.
     */
    public static final String TYPE_ID = "type_id";// 频道Id
    public static final String CHANNEL_ID = "channel_id";// 每一页的子频道id
    public static final String CALL_NAME = "call_name";// 请求网络用到的参数，用来区分调用的是哪个控制

    private String type_id;
    private String channel_id;
    private String call_name;
    private String user_id;

    private GetBookstoreControl getBookstoreInfo;// 获取书城信息

    private Context context;
    private PullToRefreshGridView gv;
    private MarketGvAdapter adapter;

    private List<ScBean> list = new ArrayList<>();
    /**
     * Handed to GetBookstoreControl once in onCreate as an int, so changing this field later does
     * not reach the control.
     */
    private int pageSize = 8;// 每页请求几条
    /**
     * Only the pull callbacks change it: a pull-up increments it before requesting and a pull-down
     * resets it to 1. The first-visible load asks for page 1 without touching it.
     */
    private int page = 1;// 请求第几页
    private String is_pageing = "y";

    private ScDao dao;

    public static MarketBaseFragment getInstance(String type_id, String channel_id, String call_name) {
        MarketBaseFragment fragment = new MarketBaseFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_ID, type_id);
        bundle.putString(CHANNEL_ID, channel_id);
        bundle.putString(CALL_NAME, call_name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The host activity must implement onLoadListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        onLoadListener = (onLoadListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Needs the bundle set by getInstance; without it getArguments returns null and these
        // reads throw.
        type_id = bundle.getString(TYPE_ID);
        channel_id = bundle.getString(CHANNEL_ID);
        call_name = bundle.getString(CALL_NAME);

        UserInfoSp userInfoSp = new UserInfoSp(context);
        user_id = userInfoSp.get().getUser_id();

        dao = new ScDao(context, user_id);

        // 获取书城信息实例
        getBookstoreInfo = new GetBookstoreControl(handler, call_name, channel_id, pageSize, is_pageing, list, dao);

    }

    private final String tag = "MarketBaseFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marketbase, null);

        initView(view);

        return view;
    }

    private void initView(View view) {
        gv = (PullToRefreshGridView) view.findViewById(R.id.gv_market);
        adapter = new MarketGvAdapter(context, list);
        gv.setAdapter(adapter);
        gv.setPullToRefreshEnabled(true);
        // BOTH turns on pull-down and pull-up, which drive the two callbacks of the listener
        // below.
        gv.setMode(PullToRefreshBase.Mode.BOTH);
        gv.setScrollingWhileRefreshingEnabled(true);// 设置上拉加载的时候，可以滑动
        gv.getRefreshableView();// 获取可加载的视图
        gv.setScrollbarFadingEnabled(true);

        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String lastupdate = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastupdate);
                // The arguments (true, false) pick only the header layout, so these labels do not
                // touch the footer labels set in the pull-up callback.
                ILoadingLayout startLabels = gv.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel("下拉刷新...");
                startLabels.setRefreshingLabel("下拉刷新...");
                startLabels.setReleaseLabel("正在刷新...");
                // Pull-down asks for page 1 and resets the page field, so the next pull-up asks for
                // page 2.
                requestData(page = 1);// 1是刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                ILoadingLayout endLabels = gv.getLoadingLayoutProxy(false, true);
                endLabels.setPullLabel("加载数据...");
                endLabels.setRefreshingLabel("正在加载...");
                endLabels.setReleaseLabel("正在加载数据...");
                // Example: after the first load page is 1, so pull-ups ask for 2, then 3; a
                // pull-down in between sets it back to 1, so the next pull-up asks for 2 again.
                requestData(++page);// page加1是为了第一次时page等于2，以加载第二页
            }
        });

        gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, HtmlActivity.class);
        // The grid adapter was built on this same list, so the clicked position indexes it
        // directly.
        intent.putExtra("url", list.get(position).getShop_url());
        intent.putExtra("title", "商品详情");
        context.startActivity(intent);
    }

    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cleared in setUserVisibleHint after the first load, so later visibility changes keep the
     * current list instead of reloading it.
     */
    private boolean is_first_into = true;// 第一次进入时加载

    public interface onLoadListener {
        void onload(boolean is_load);
    }

    private onLoadListener onLoadListener;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && is_first_into) {// 第一次进入
            dao.getListByChannel(channel_id, list);
            requestData(1);// 获取第1页数据
            is_first_into = false;
        }
    }

    private void requestData(int page) {
        // Tells the host that a load started; the handler's onload(false) closes it, and without
        // network the delayed message below is what ends it.
        onLoadListener.onload(true);

        if (Config.checkNet(context)) {// 有网络
            getBookstoreInfo.get((Activity) context, page + "");// 请求获取信息
        } else {
            handler.sendEmptyMessageDelayed(504, 1000);// 延迟1秒，没有网络
        }
    }

    // 请求结束后刷新列表并结束加载状态
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No message value has its own case: every one, including the 504 sent without
            // network, takes the default branch.
            switch (msg.what) {
                default:
                    notifyDataSetChanged();
                    onLoadListener.onload(false);
                    gv.onRefreshComplete();
                    break;
            }
        }
    };
}
