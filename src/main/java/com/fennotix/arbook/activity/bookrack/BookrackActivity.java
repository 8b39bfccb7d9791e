/*
 * Shows the user's bookshelf, which is a list of download tasks, and adds books to it by scanning
 * a code. A per-user DownloadManager is built with all its tasks stopped, and its task list is
 * shared with BookrackLvAdapter and BookDao through allTask. A scan result of the form
 * "ar_book-<code>" is sent to GetBookControl, whose answer comes back on handler. A bought book
 * goes through a size dialog and a space check before a stopped task is added. A book that is not
 * bought opens OrderActivity. The last accepted scan is kept so an intent with action
 * "check_has_buy" repeats the lookup, and a broadcast receiver drives the unzip progress dialog.
 */
package com.fennotix.arbook.activity.bookrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.download.DownloadService;
import com.tools.httputils.download.task.ExecutorWithListener;
import com.fennotix.arbook.ARApplication;
import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.activity.login.MineActivity;
import com.fennotix.arbook.adapter.bookrack.BookrackLvAdapter;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.market.GetBookControl;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.pay.OrderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookrackActivity extends TitleActivity implements ExecutorWithListener.OnAllTaskEndListener{
	private ListView lv;
    private BookrackLvAdapter lvAdapter;	
	/** 数据库*/
	private BookDao dao;
	/**下载类*/
	private DownloadManager downloadManager;
	/**
	 * The adapter holds this same list, so it is refreshed by clearing and refilling rather than
	 * by replacing it.
	 */
	private List<DownloadInfo> allTask = new ArrayList<DownloadInfo>();
	
	private static final int SCANNIN_REQUEST_CODE = 0x112;
	private String download_root;
	/**
	 * The whole scanned string, stored only after its format check passes.
	 */
	private String erwei_code = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookrack);
		setTitle("我的书架");
		showBackwardView(R.drawable.tianjia_img_2x_selector, true, 53, 53);
		showForwardViewImg(R.drawable.wode_img_2x_selector, true, 53, 53);
		initData();
		initView();
		fitScreen();
		// Must come after initData, because downloadManager is created there; the listener is
		// removed in onDestroy.
		downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
		registerBoradcastReceiver();
	}
	 
	private void initData() {
		download_root = new UserInfoSp(activity).getDownload_root();
		downloadManager = DownloadService
				.getDownloadManager(activity,Integer.parseInt(user_id));
		DownloadManager.setSdcard(download_root);
		Log.e(tag, "当前下载器root="+download_root);
		// 重置所有下载任务
		downloadManager.stopAllTask();
		//数据库
		dao = new BookDao(activity, user_id);
		allTask.addAll(downloadManager.getAllTask());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		if(action==null) return;
		// Repeats the purchase lookup for the last scanned book; before any accepted scan this
		// does nothing.
		if(TextUtils.equals(action, "check_has_buy")&&erwei_code!=null){
			analyze(erwei_code);
		}
	}
	

	@Override
	protected void onBackward(View backwardView) {
		Intent intent = new Intent(activity, CaptureActivity.class);  
		startActivityForResult(intent, SCANNIN_REQUEST_CODE);
	}
	
	@Override
	protected void onForward(View forwardView) {
		Intent intent = new Intent(activity, MineActivity.class);  
		startActivity(intent);
	}
	
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_bookrack);
		lvAdapter = new BookrackLvAdapter(activity,downloadManager, allTask,
				dao, user_id);
		lv.setAdapter(lvAdapter);
		setDialogTitle("请稍候...");
		// The dialog cannot be cancelled, so only an unzip success or error broadcast closes it.
		progressDialog_unzip = new ProgressDialog(activity);
		progressDialog_unzip.setTitle("正在安装...");
		progressDialog_unzip.setCanceledOnTouchOutside(false);
		progressDialog_unzip.setCancelable(false);
		progressDialog_unzip.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //设置样式为水平滚动条 
		progressDialog_unzip.setProgressNumberFormat("%1d/%2d");	            //设置显示的数值样式
		progressDialog_unzip.setProgress(0);                                    // 设置初值为0
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The root is read again on each resume, so later scans and downloads use the current
		// setting.
		download_root = new UserInfoSp(activity).getDownload_root();
		DownloadManager.setSdcard(download_root);
		Log.e(tag, "当前下载器root="+download_root);
	}
	
	private void fitScreen() {
		smg.RelativeLayoutParams(lv, 0, 0, 100, 0, 0, 0);
	}
  
	@Override
	public void onAllTaskEnd() {
		// 检查所有任务是否全部成功
		for (DownloadInfo downloadInfo : allTask) {
			// Any task whose state is not 4 gives the partial message; an empty list gives the
			// all-complete toast.
			if (downloadInfo.getState() != 4) {// 当有下载状态有未完成时
				Toast.makeText(this, "所有下载线程结束，部分下载未完成", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Toast.makeText(this, "所有下载任务完成", Toast.LENGTH_SHORT).show();// 所有下载状态都完成后
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//下载管理器-移除下载任务结束监听
		downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
		//注销广播
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫描二维码/条码回传
		if (requestCode == SCANNIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("scan_result");
				analyze(result);
			}
		}		
	}
	
	/**
	 * 解析二维码
	 * @param result
	 */
	private void analyze(String result) {
		String error = "请扫描图书后面的二维码哦";
		if(Config.checkNet(activity)){
			// For example "ar_book-123" gives the code "123", while "ar_book-1-2" (three parts)
			// and "ar_book-" (trailing empty part dropped, one part) show the error.
			String[] s = result.split("-");
			if(s.length==2){//标准中有"-"
				String prefix = s[0];
				if(prefix.equals("ar_book")){//是否是我的二维码格式
					String code = s[1];
					// The dialog stays until handler answers, because every reply closes it first.
					showDialog();
					erwei_code = result;
					GetBookControl control = new GetBookControl(handler, code,
							user_id);
					control.get(activity);
				}else {
					Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies other than 200 and 500 only close the dialog.
			dismissDialog();
			switch (msg.what) {
			case 200:
				BookBean bean = (BookBean) msg.obj;
				handleBook(bean);
				break;
			case 500:
				Toast.makeText(activity, "抱歉，未找到资源", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 拿到book数据  处理book数据
	 * @param bean
	 */
	private void handleBook(BookBean bean) {
		if(bean != null){
			// The book records the root that is current at the time of the reply.
			bean.setParentPath(download_root);
			if(hasBuy(bean)){//购买
				showDownloadDialog(bean);//空间大小显示
			} else {
				showBuyDialog(bean);
			}
		}
	}
	
	private void showDownloadDialog(final BookBean bean) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setTitle("AR书架")
		.setMessage(((Config.isWifi(activity)? "" : "当前网路环境不是wifi")+"是否下载图书资源,"+(Integer.parseInt(bean.getSize()) / 1024)+"MB"))
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加"Yes"按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 开始下载
				if(spaceVerify(bean))
					download(bean);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消
             @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
             }
        }).create();// 创建
		dialog.show();
	}
	
	private void showBuyDialog(final BookBean bean) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setTitle("AR书架")
		.setMessage(("您尚未购买该资源，是否立即购买？"))
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加"Yes"按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下单
				BuyBook(bean);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加取消
             @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
             }
        }).create();// 创建
		dialog.show();
	}
	
	/**
	 * @description 空间检测
	 * @param bean
	 * @return
	 */
	private boolean spaceVerify(BookBean bean) {
		// Needs four times the book size free, for example a "10240" KB book needs 40960 KB; a
		// missing root returns false without a toast.
		int rate = 4;//空间rate = 4;即1M图书消耗4M空间
		boolean has_space = false;
		File file = new File(download_root);
		if (file.exists()) {
			long current_size = Config.getMemorySize(download_root) / 1024;//KB  
			if (current_size < Integer.parseInt(bean.getSize()) * rate) {
					Toast.makeText(activity, "当前下载路径空间不足",
							Toast.LENGTH_SHORT).show();
			} else {
				has_space = true;
			}
		}
		return has_space;
	}

	/**
	 * 是否已经购买(true-已经购买，false-没有购买)
	 */
	private boolean hasBuy(BookBean bean) {
		boolean hasbuy = false;
		// The match is exact and case-sensitive, so "true" or null counts as not bought.
		if(TextUtils.equals(bean.getBuy(), "True"))
			hasbuy = true;
		return hasbuy;
	}

	private void BuyBook(BookBean bean) {
		Intent intent = new Intent(activity, OrderActivity.class);  
		intent.putExtra("book", bean);
		startActivity(intent);
	}
	
	private void download(BookBean bean) {
		// A book is refused if the manager already has its URL or the database already has its
		// bean.
		DownloadInfo task = downloadManager.getTaskByUrl(bean.getDownload_url());
		if(task == null){
			if(dao.getBean(bean.getDownload_url()) == null){//dao数据库
				downloadManager.addTask(bean.getDownload_url(), null);
		    	// The task is added and then stopped at once, so it appears in the list without
		    	// starting to download.
		    	downloadManager.stopTask(bean.getDownload_url());//不开始下载
		    	dao.save(bean);
                //更新
				allTask.clear();
		    	allTask.addAll(downloadManager.getAllTask());
		    	lvAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity, "已添加该图书", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "已添加该图书", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 左滑-我的
	 */
	@Override
	public void onLeftScroll() {
		super.onLeftScroll();
		Intent intent = new Intent(activity, MineActivity.class);  
		startActivity(intent);
	}
	
	/**
	 * 右滑-扫码
	 */
	@Override
	public void onRightScroll() {
		super.onRightScroll();
		Intent intent = new Intent(activity, CaptureActivity.class);  
		startActivityForResult(intent, SCANNIN_REQUEST_CODE);
	}
	
	/**
	 * Time of the last back press that showed the hint, in milliseconds.
	 */
	private long temptime = 0;
	/**
	 * 双击退出应用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// A back press within 2000 ms of the hint exits the app; otherwise the hint is shown and
		// the time restarts. A back key-down returns false without reaching super, and a back
		// key-up goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - temptime) > 2000) {
					Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT)
							.show();
					temptime = System.currentTimeMillis();
				} else {
					super.onBackPressed();
					ARApplication app = (ARApplication)getApplication();
					app.exit();
				}
			} else
				flag = super.dispatchKeyEvent(event);
		return flag;
	}
	
	private ProgressDialog progressDialog_unzip;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(TextUtils.equals(action, "unzip_progress")){
				int max = intent.getIntExtra("unzip_max", 0);
				int i = intent.getIntExtra("unzip_progress", 0);
				progressDialog_unzip.setMax(max);
				progressDialog_unzip.setProgress(i);
				if (!progressDialog_unzip.isShowing()) {
					progressDialog_unzip.show();
				}
			} else if(TextUtils.equals(action, "unzip_success")){
				if (progressDialog_unzip.isShowing()) {
					progressDialog_unzip.dismiss();
				}
			}else {
				if (progressDialog_unzip.isShowing()) {
					progressDialog_unzip.dismiss();
				}
				Toast.makeText(activity, "解压出错", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public void registerBoradcastReceiver() {  
        // 注册广播
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("unzip_success");  
        myIntentFilter.addAction("unzip_progress");  
        myIntentFilter.addAction("unzip_error");
        // The receiver listens only for these three unzip actions.
        myIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);    
        registerReceiver(broadcastReceiver, myIntentFilter);  
    }  
}
