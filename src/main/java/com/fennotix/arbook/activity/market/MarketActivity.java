/*
 * Hosts the market screen: a ViewPager of category fragments with a tab indicator, a back button,
 * a search button and one shared loading overlay. The user's stored categories are read from
 * ChannelDao into list first. When the network is up, GetCategoryControl refreshes that same list
 * and reports through handler_category; otherwise fragments are built at once from the stored
 * entries. One MarketBaseFragment per category is added to fragments, the list handed to the
 * adapter in initView, and then the adapter and indicator are told to refresh. Fragments show or
 * hide the overlay through onload.
 */
package com.fennotix.arbook.activity.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennotix.arbook.ARApplication;
import com.fennotix.arbook.Bean.market.ChannelBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.market.fragment.MarketBaseFragment;
import com.fennotix.arbook.adapter.market.MarketFragmentPageAdapter;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.market.GetCategoryControl;
import com.fennotix.arbook.db.dao.ChannelDao;
import com.fennotix.arbook.widget.ZoomOutPageTransformer;
import com.fennotix.arbook.widget.tabpageindic.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		MarketBaseFragment.onLoadListener {
	private String tag = MarketActivity.class.getSimpleName();

	private Activity activity;

	private ViewPager vp;
	private TabPageIndicator tpi;
	private Button btn_market_backward;
	private Button btn_market_search;
	private RelativeLayout rl_market_title;
	private int vp_page_index;

	private String user_id;
	private ChannelDao dao;

	private String type_id;

	//加载动画
	private RelativeLayout rl_loading;
	private ImageView imv_loading;
	private AnimationDrawable animationDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((ARApplication) getApplication()).addActivity(this); // 添加退出管理
		setContentView(R.layout.activity_mark);// 设置使用布局文件
		// initData must run first because initView passes list and type_id to the adapter, and
		// initChannel comes last because it needs the adapter and indicator.
		initData();
		initView();//初始化控件
		fitScreen();//初始化控件位置
		initChannel();
	}

	private void initData() {
		activity = this;
		UserInfoSp userInfoSp = new UserInfoSp(this);
		user_id = userInfoSp.get().getUser_id();
		dao = new ChannelDao(activity, user_id);
		// list is a field initialised at its declaration, so it already exists here; it is filled
		// with the user's stored categories before any network request.
		dao.getList(list);
		type_id = "0";
	}

	private void initChannel() {
		// Online, the control receives list and dao and answers via handler_category, which builds
		// the fragments; offline, fragments are built directly from what initData read from the
		// database.
		if (Config.checkNet(activity)) {
			startLoading();
			GetCategoryControl control = new GetCategoryControl(handler_category, list, dao);
			control.get(activity);
		} else {
			initFragment();
			adapter.notifyDataSetChanged();
			tpi.notifyDataSetChanged();
		}
	}

	private void initFragment() {
		// One fragment per category, each given type_id ("0" as set in initData), the category id
		// and its call name; an empty list yields no pages.
		for (int i = 0; i < list.size(); i++) {
			MarketBaseFragment fragment = MarketBaseFragment
					.getInstance(type_id, list.get(i).getId(), list.get(i).getCall_name());
			fragments.add(fragment);
		}
	}

	private void initView() {
		rl_market_title = (RelativeLayout) findViewById(R.id.rl_market_title);
		btn_market_backward = (Button) findViewById(R.id.btn_market_backward);
		btn_market_search = (Button) findViewById(R.id.btn_market_search);
		btn_market_backward.setOnClickListener(this);
		btn_market_search.setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.vp_market);
		tpi = (TabPageIndicator) findViewById(R.id.tpi);

		adapter = new MarketFragmentPageAdapter(getSupportFragmentManager(), fragments, list, type_id);
		vp.setAdapter(adapter);

		vp.setPageTransformer(true, new ZoomOutPageTransformer());
		tpi.setViewPager(vp);

		tpi.setOnPageChangeListener(this);
		btn_market_backward.setOnClickListener(this);
		btn_market_search.setOnClickListener(this);

		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
		imv_loading = (ImageView) findViewById(R.id.imv_loading);
		animationDrawable = (AnimationDrawable) imv_loading.getBackground();
		// The overlay starts hidden; initChannel shows it only while a category request is
		// outstanding.
		stopLoadinig();
	}

	private void fitScreen() {
		ScreenManager smg = new ScreenManager(activity);
		smg.RelativeLayoutParams(rl_market_title, 0, 100, 0, 0, 0, 0);
		smg.RelativeLayoutParams(btn_market_backward, 53, 53, 0, 30, 0, 0);
		smg.RelativeLayoutParams(btn_market_search, 53, 53, 0, 0, 30, 0);
		smg.RelativeLayoutParams(imv_loading, 184, 184, 0, 325, 0, 0);
	}

	private List<ChannelBean> list = new ArrayList<ChannelBean>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private MarketFragmentPageAdapter adapter;

	/**
	 * Runs on the main thread: it hides the overlay first, then builds fragments. Code 200 and
	 * every other code take the same path, so on failure the categories already in list are shown.
	 */
	private Handler handler_category = new Handler() {
		public void handleMessage(Message msg) {
			stopLoadinig();
			switch (msg.what) {
			case 200:
			default:// 请求失败时显示数据库中的分类
				initFragment();
				adapter.notifyDataSetChanged();
				tpi.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (positionOffset != 0 && positionOffsetPixels != 0) {
			if (vp_page_index == 0) {
				int next_index = vp_page_index + 1;
			} else if (vp_page_index == position) {
				int next_index = vp_page_index + 1;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once scrolling settles, vp_page_index is set to the page now shown, so it tracks the
		// last page the user came to rest on.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			int current_index = vp.getCurrentItem();
			if (vp_page_index != current_index) {
				vp_page_index = current_index;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_market_backward:
			finish();
			break;
		case R.id.btn_market_search:
			Intent intent_search = new Intent(activity, SearchActivity.class);
			startActivity(intent_search);
			break;
		}
	}

	/**
	 * The animation is started only if it is not already running, so repeated calls do not restart
	 * it.
	 */
	public void startLoading() {
		if (animationDrawable != null) {
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}

		rl_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of startLoading; it is called from initView, from handler_category and from onload.
	 */
	public void stopLoadinig() {
		rl_loading.setVisibility(View.INVISIBLE);
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	@Override
	public void onload(boolean is_load) {
		if (is_load) {
			startLoading();
		} else {
			stopLoadinig();
		}
	}

	protected void onDestroy() {
		((ARApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition takes effect only when called right after startActivity; every
		// activity started from here, such as SearchActivity, slides in from the right.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition applies; the back button also goes
		// through here.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
