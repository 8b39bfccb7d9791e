/*
 * Drives the search screen. Hot keywords are fetched by GetSearchHotControl into yuanshi_list.
 * When the handler gets code 200, initPackage measures each keyword's drawn width and packs the
 * keywords into rows, one SearchPackage per row in gv_list, which lv_rcv displays. The user's
 * search history is read from SearchDao into lv_list and shown in lv, which is hidden while empty
 * and carries a header that clears it. Pressing search after typing, or tapping a history entry,
 * goes through search. That method stores the entry, reloads history and opens
 * SearchResultActivity with the keyword under KEY_WORD.
 */
package com.fennotix.arbook.activity.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.Bean.market.SearchPackage;
import com.fennotix.arbook.R;
import com.fennotix.arbook.Utils.DateUtil;
import com.fennotix.arbook.activity.BaseActivity;
import com.fennotix.arbook.adapter.market.SearchLvAdapter;
import com.fennotix.arbook.adapter.market.SearchLvRcvAdapter;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.control.market.GetSearchHotControl;
import com.fennotix.arbook.db.dao.SearchDao;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener {
	public static final String KEY_WORD = "key_word";

	private RelativeLayout rl_search_title;
	private RelativeLayout rl_title_middle;
	private RelativeLayout rl_sousuokuang;
	private ImageView imv_search;
	private EditText etv_qingshuru;
	private TextView tv_cancel;
	private ListView lv_rcv;

	private ListView lv;

	private SearchLvRcvAdapter lv_rcv_adapter;
	private SearchLvAdapter lv_adapter;

	private List<SearchBean> yuanshi_list = new ArrayList<SearchBean>();
	/**
	 * The 10 is only an initial capacity; the number of rows is not capped.
	 */
	private List<SearchPackage> gv_list = new ArrayList<SearchPackage>(10);
	private List<SearchBean> lv_list = new ArrayList<SearchBean>();

	private String flag;

	private SearchDao dao;
	private Paint paint;
	private Rect bound;
	private int screen_width;

	private float lv_lr_margin = 30;
	private float item_left_margin = 10;
	private float text_margin = 5;
	private float fit_margin = 10;
	private int text_sp = 12;

	/**
	 * sum is the width already used on the row being built and pkg holds that row's words;
	 * initPackage resets both before packing.
	 */
	private float sum = 0;
	private SearchPackage pkg = new SearchPackage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		iniData();
		initView();
		fitScreen();
		// requestHot and initHistory run after initView because their results go to adapters
		// created there.
		requestHot();
		initHistory();
	}

	private void iniData() {
		flag = "hot";
	}

	private void requestHot() {
		GetSearchHotControl control = new GetSearchHotControl(handler_hot, yuanshi_list, flag);
		control.get(activity);
	}

	private void initHistory() {
		// History is stored per user, so the DAO is created with user_id.
		dao = new SearchDao(activity, user_id);
		lv_list = dao.getList(lv_list);
		fitLv();
		lv_adapter.notifyDataSetChanged();
	}

	private Handler handler_hot = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				initPackage();
				lv_rcv_adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private void initPackage() {
		// Usable row width is the display width minus the left and right margins of lv_rcv, scaled
		// by the screen rate; fitScreen sets those margins from the same lv_lr_margin.
		screen_width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() - 2 * lv_lr_margin
				* smg.getRate());
		paint = new Paint();
		paint.setTextSize(smg.sp2px(text_sp));
		bound = new Rect();
		sum = 0;
		pkg.list.clear();
		for (int i = 0; i < yuanshi_list.size(); i++) {
			SearchBean bean = yuanshi_list.get(i);
			String search_key = bean.getSearch_key();
			paint.getTextBounds(search_key, 0, search_key.length(), bound);
			// The first row reserves rate*111 plus item_left_margin dip before its first word;
			// after packing, an empty SearchBean is also put at the front of that row.
			if (i == 0) {
				sum += smg.getRate() * 111 + smg.dip2px(item_left_margin);
			}
			// Each word takes its text width plus text_margin on both sides, raised to at least
			// rate*111, plus 10 dip and fit_margin on both sides. With rate 1 and 1 px per dip, a
			// 50 px word becomes 60, then 111, then 141.
			float width = bound.width();
			width += smg.dip2px(text_margin) * 2;
			if (width < smg.getRate() * 111) {
				width = smg.getRate() * 111;
			}
			width += smg.dip2px(10);
			width += smg.dip2px(fit_margin) * 2;
			// Example with screen_width 600 and words of 141: the first row starts at 121 and
			// grows to 262, 403 and 544. The fourth word would reach 685, so the row closes with
			// three words.
			if (sum + width < screen_width || (i > 0 && pkg.list.isEmpty())) {// 比一行还宽的词单独占一行
				pkg.list.add(bean);
				sum += width;
				// The last keyword closes the row it lands in, so pkg is empty after the loop.
				if (i == yuanshi_list.size() - 1) {
					SearchPackage spg = new SearchPackage();
					spg.list.addAll(pkg.list);
					gv_list.add(spg);
					sum = 0;
					pkg.list.clear();
				}
			} else {
				// Stepping i back makes the word that did not fit be measured again against an
				// empty row. An empty row accepts it even when it is wider than the screen, so the
				// loop moves on.
				if (i > 0) {
					i--;
				}
				SearchPackage spg = new SearchPackage();
				spg.list.addAll(pkg.list);
				gv_list.add(spg);
				sum = 0;
				pkg.list.clear();
			}
		}

		if (!gv_list.isEmpty()) {
			gv_list.get(0).list.addFirst(new SearchBean());
		}
	}

	private TextView tv_header_clear;

	private void initView() {

		rl_search_title = (RelativeLayout) findViewById(R.id.rl_search_title);
		rl_title_middle = (RelativeLayout) findViewById(R.id.rl_title_middle);
		rl_sousuokuang = (RelativeLayout) findViewById(R.id.rl_sousuokuang);
		imv_search = (ImageView) findViewById(R.id.imv_search);
		etv_qingshuru = (EditText) findViewById(R.id.tv_qingshuru);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_rcv = (ListView) findViewById(R.id.lv_rcv);
		lv = (ListView) findViewById(R.id.lv_search);
		// The header is added before setAdapter, which older ListView versions require, and it
		// shifts item positions by one.
		View header = LayoutInflater.from(activity).inflate(R.layout.item_searchlv_header, null);
		tv_header_clear = (TextView) header.findViewById(R.id.tv_header_clear);
		tv_header_clear.setOnClickListener(this);
		lv.addHeaderView(header);

		lv_rcv_adapter = new SearchLvRcvAdapter(activity, gv_list);
		lv_adapter = new SearchLvAdapter(activity, lv_list);

		lv_rcv.setAdapter(lv_rcv_adapter);
		lv.setAdapter(lv_adapter);

		imv_search.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		etv_qingshuru.setOnEditorActionListener(this);

		lv.setOnItemClickListener(this);
		etv_qingshuru.setOnEditorActionListener(this);
	}

	private void fitScreen() {
		smg.RelativeLayoutParams(rl_search_title, 0, 100, 0, 0, 0, 0);
		smg.RelativeLayoutParams(rl_title_middle, 650, 64, 0, 0, 0, 0);
		smg.RelativeLayoutParams(rl_sousuokuang, 553, 64, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_search, 33, 33, 0, 20, 0, 0);
		smg.RelativeLayoutParams(etv_qingshuru, 0, 0, 0, 20, 0, 0);
		smg.RelativeLayoutParams(lv_rcv, 0, 0, 40, lv_lr_margin, lv_lr_margin, 0);
		smg.RelativeLayoutParams(lv, 0, 0, 50, 40, 40, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_header_clear:
			// The stored history is cleared first, then the in-memory list, and fitLv hides the
			// now empty list.
			dao.clear();
			if (lv_list != null && lv_list.size() > 0) {
				lv_list.clear();
				lv_adapter.notifyDataSetChanged();
			}
			fitLv();
			break;
		}
	}

	public void search(SearchBean bean, boolean save) {
		// Nothing happens for an empty keyword or without a network connection.
		if (!TextUtils.isEmpty(bean.getSearch_key()) && Config.checkNet(activity)) {
			if (save) {
				dao.save(bean);
				// History is reloaded from the DAO after saving, so the list shows what is stored
				// and not only the new entry.
				lv_list.clear();
				dao.getList(lv_list);
				fitLv();
				lv_adapter.notifyDataSetChanged();
			}
			Intent intent = new Intent(activity, SearchResultActivity.class);
			// SearchResultActivity reads the keyword back under the same "key_word" string.
			intent.putExtra(KEY_WORD, bean.getSearch_key());
			startActivity(intent);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				)) {
			String keyword = etv_qingshuru.getText().toString();
			// With a key event, only ACTION_DOWN acts, so one Enter press does not search twice;
			// the action is reported as handled even when the field is empty.
			if (!TextUtils.equals(keyword, "") && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before leaving for the result screen.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				SearchBean bean = new SearchBean(keyword, DateUtil.getyyyyMMddHHmmss());
				bean.setSearch_key(keyword);
				search(bean, true);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (view.getId()) {
		case R.id.ll_lv_search:
			// position - 1 skips the list header
			SearchBean bean = lv_list.get(position - 1);
			// Tapping a history entry sets its date to now before it is saved again.
			bean.setDate(DateUtil.getyyyyMMddHHmmss());
			search(bean, true);
			break;
		}
	}

	/**
	 * GONE rather than INVISIBLE, so an empty history takes no space in the layout.
	 */
	public void fitLv() {
		if (lv_list.size() == 0) {
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
		}
	}
}
