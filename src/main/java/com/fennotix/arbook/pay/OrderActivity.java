/*
 * Shows a book's order page, lets the user choose between two payment channels, and carries the
 * payment through. Tapping the pay button asks a prepay control for a server-side order, and its
 * reply arrives on handler_getprepay, which passes it to pay. There the selected type decides the
 * path: a WeChat PayReq is sent, or an Alipay order string is paid on a background thread. The
 * Alipay result returns through mHandler and, on success, query checks the trade number kept in
 * the static payorder, and its reply on handler_zhifubao opens the bookrack. The field type and
 * the okpay_can_click flag are shared across these steps.
 */
package com.fennotix.arbook.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.Bean.pay.AliPreOrder;
import com.fennotix.arbook.Bean.pay.PayResultBean;
import com.fennotix.arbook.Bean.pay.WXPreOrder;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.control.pay.AliGetPrepayControl;
import com.fennotix.arbook.control.pay.QueryControl;
import com.fennotix.arbook.control.pay.WXGetPrepayControl;
import com.fennotix.arbook.pay.alipay.PayResult;

public class OrderActivity extends TitleActivity implements IWXAPIEventHandler {
	/**
	 * Static, so it outlives this instance; pay writes it from the prepay reply and mHandler reads
	 * it when the Alipay result arrives, so each new order overwrites it.
	 */
	public static String payorder = null;// 后台返回的订单号
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private BookBean bean;
	private RelativeLayout rl_orderdetail, rl_book_info, rl_jine, rl_payment,
			rl_wxzhifu, rl_alizhifu;
	private LinearLayout ll_mingzi;
	private ImageView imv_bookface, imv_weixin, imv_zhifubao, imv_zhifu_weixin,
			imv_zhifu_zhifubao;
	private TextView tv_bookname, tv_jianjie, tv_jine;
	// /微信支付
	private IWXAPI api;
	private Button btn_okpay;
	private String s_id, book_id, ip;

	/**
	 * Receives the prepay reply from WXGetPrepayControl or AliGetPrepayControl; a what of 200 with
	 * a non-null obj starts payment, and every reply, whatever its code, closes the progress
	 * dialog that getOrder opened.
	 */
	private Handler handler_getprepay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 返回正确
				if (msg.obj != null) {
					// pay casts obj according to the current type, so type must still name the
					// channel that made the request.
					pay(msg.obj);

				}
				break;

			default:
				break;
			}
			dismissDialog();
		}
	};

	/**
	 * Keeps a second order from starting while one is in progress; OkPayGetOrder clears it, and
	 * onResume or a WeChat client that cannot pay sets it again.
	 */
	private boolean okpay_can_click = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		showBackwardView(true);
		this.setTitle("支付订单");
		// initData must run before initView, which reads bean; fitScreen runs last because it
		// sizes the views that initView looked up.
		initData();
		initView();
		fitScreen();
	}

	/**
	 * WXPAY and ALIPAY are the only values stored in type, and query receives one of them as the
	 * payment channel.
	 */
	public static final String WXPAY = "weixin";
	public static final String ALIPAY = "zhifubao";
	public static final String PAYTYPE = "zhifuleixing";
	public static final String CHECK_HAS_BUY = "check_has_buy";

	private void initView() {
		rl_orderdetail = (RelativeLayout) findViewById(R.id.rl_orderdetail);
		rl_book_info = (RelativeLayout) findViewById(R.id.rl_book_info);
		ll_mingzi = (LinearLayout) findViewById(R.id.ll_mingzi);
		rl_jine = (RelativeLayout) findViewById(R.id.rl_jine);

		rl_payment = (RelativeLayout) findViewById(R.id.rl_payment);
		rl_wxzhifu = (RelativeLayout) findViewById(R.id.rl_wxzhifu);
		rl_alizhifu = (RelativeLayout) findViewById(R.id.rl_alizhifu);

		imv_bookface = (ImageView) findViewById(R.id.imv_bookface);
		imv_weixin = (ImageView) findViewById(R.id.imv_weixin);
		imv_zhifubao = (ImageView) findViewById(R.id.imv_zhifubao);
		imv_zhifu_weixin = (ImageView) findViewById(R.id.imv_zhifu_weixin);
		imv_zhifu_zhifubao = (ImageView) findViewById(R.id.imv_zhifu_zhifubao);
		btn_okpay = (Button) findViewById(R.id.btn_okpay);

		tv_bookname = (TextView) findViewById(R.id.tv_bookname);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		tv_jine = (TextView) findViewById(R.id.tv_jine);
		if (bean != null) {
			tv_bookname.setText(bean.getBook_Name());
			tv_jianjie.setText(bean.getIntroduction());
			tv_jine.setText(bean.getPrice());
			Glide.with(activity)
					.load(Config.GetRelPhotoUrl(bean.getFace_url()))
					.into(imv_bookface);
		}

		rl_wxzhifu.setOnClickListener(this);
		rl_alizhifu.setOnClickListener(this);
		btn_okpay.setOnClickListener(this);
		// Makes WeChat the default channel, so type is set as soon as the view is built.
		selectWx();
		setDialogTitle("请稍候...");
	}

	// /选择微信支付
	private void selectWx() {
		imv_zhifu_weixin.setBackgroundResource(R.mipmap.bt_1_xuanzhong);
		imv_zhifu_zhifubao.setBackgroundResource(R.mipmap.bt_1);
		type = WXPAY;
	}

	// /选择支付宝支付
	private void selectAli() {
		imv_zhifu_zhifubao.setBackgroundResource(R.mipmap.bt_1_xuanzhong);
		imv_zhifu_weixin.setBackgroundResource(R.mipmap.bt_1);
		type = ALIPAY;
	}

	private void fitScreen() {
		smg.LinearLayoutParams(rl_orderdetail, 0, 90, 0, 0, 0, 0);
		smg.LinearLayoutParams(rl_book_info, 0, 150, 0, 0, 0, 0);
		smg.RelativeLayoutParams(ll_mingzi, 0, 99, 0, 0, 0, 0);
		smg.LinearLayoutParams(rl_jine, 0, 150, 0, 0, 0, 0);
		smg.LinearLayoutParams(rl_payment, 0, 90, 0, 0, 0, 0);
		smg.LinearLayoutParams(rl_wxzhifu, 0, 100, 0, 0, 0, 0);
		smg.LinearLayoutParams(rl_alizhifu, 0, 100, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_bookface, 99, 99, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_weixin, 51, 49, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_zhifubao, 51, 49, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_zhifu_weixin, 45, 45, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_zhifu_zhifubao, 45, 45, 0, 0, 0, 0);
		smg.LinearLayoutParams(btn_okpay, 508, 91, 0, 0, 0, 0);
	}

	private void initData() {
		// The caller must put a BookBean under the "book" extra, because s_id and book_id are read
		// from it straight away.
		bean = (BookBean) getIntent().getSerializableExtra("book");
		s_id = bean.getS_id();
		book_id = bean.getBook_id();
		ip = Config.getLocalHostIp();

	}

	// /请求得到订单
	private void getOrder() {
		showDialog();
		if (TextUtils.equals(type, WXPAY)) {// 微信支付
			// The API object is created and registered here because WXpay later uses it both to
			// check support and to send the request; the Alipay branch does not touch it.
			api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
			api.registerApp(WX_APP_ID);
			WXGetPrepayControl wxcontrol = new WXGetPrepayControl(
					handler_getprepay, user_id, s_id, book_id, ip);
			wxcontrol.getPrepay(activity);
		} else {// 支付宝支付
			AliGetPrepayControl alicontrol = new AliGetPrepayControl(
					handler_getprepay, user_id, s_id, book_id, ip);
			alicontrol.getPrepay(activity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the pay button whenever the activity returns to the foreground, for example
		// after coming back from a payment app.
		okpay_can_click = true;
	}

	private void OkPayGetOrder() {
		if (okpay_can_click) {
			// Cleared before the request starts, so a quick second tap is ignored.
			okpay_can_click = false;
			getOrder();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_wxzhifu:// 微信支付
			selectWx();
			break;
		case R.id.rl_alizhifu:// 支付宝支付
			selectAli();
			break;
		case R.id.btn_okpay:
			OkPayGetOrder();

			break;
		default:
			break;
		}
	}

	/**
	 * Any value other than WXPAY is treated as Alipay by both getOrder and pay.
	 */
	private String type = null;

	// / 根据返回的类型携带不同的数据调用对应的方法提起相应的类
	private void pay(Object obj) {
		if (TextUtils.equals(type, WXPAY)) {
			WXPreOrder bean = (WXPreOrder) obj;
			PayReq req_wx = getWXOrder(bean);
			// The trade number is stored before payment starts so that the Alipay result handler
			// can query it later.
			payorder = bean.getOut_trade_no();
			WXpay(req_wx);
		} else {
			AliPreOrder bean = (AliPreOrder) obj;
			String payInfo = getALOrder(bean);
			payorder = bean.getOut_trade_no();
			Alipay(payInfo);
		}
	}

	// //微信支付
	private void WXpay(PayReq req_wx) {
		// When the installed client is too old, the button is re-enabled so the user can pick the
		// other channel and try again.
		if (checkWXpay()) {
			if (req_wx != null) {
				api.sendReq(req_wx);
			}
		} else {
			okpay_can_click = true;
			Toast.makeText(activity, "当前微信版本不支持支付,请下载最新客户端",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the main thread and receives the raw result string that payRunnable posts; it
	 * handles only SDK_PAY_FLAG messages. A success status does not show success directly: it
	 * first confirms the order with the server through query.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw string into the status and result parts read below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					query(payorder, ALIPAY);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就判断为支付失败
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	private static final int SDK_PAY_FLAG = 1;

	// /支付宝支付
	private void Alipay(final String payInfo) {
		if (payInfo != null) {
			// PayTask.pay blocks until the payment UI finishes, so it runs off the main thread; a
			// null payInfo starts nothing.
			Thread payThread = new Thread(new payRunnable(payInfo));
			payThread.start();
		}
	}

	private class payRunnable implements Runnable {
		private String payInfo;

		public payRunnable(String payInfo) {
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			PayTask alipay = new PayTask(activity);
			String result = alipay.pay(payInfo, true);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			// Posts back to mHandler so the result is handled on the main thread, where Toasts and
			// dialogs can be shown.
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {

	}

	// //微信的签名请求
	private PayReq getWXOrder(WXPreOrder wxPreOrder) {
		PayReq payReq = new PayReq();
		// The package value is fixed here, while every other field, the sign included, is copied
		// from the server's pre-order.
		String packageV = "Sign=WXPay";
		payReq.appId = wxPreOrder.getAppid();
		payReq.partnerId = wxPreOrder.getPartnerId();
		payReq.prepayId = wxPreOrder.getPrepay_id();
		payReq.nonceStr = wxPreOrder.getNonce_str();
		payReq.timeStamp = wxPreOrder.getTimeStamp();
		payReq.packageValue = packageV;
		payReq.sign = wxPreOrder.getSign();
		return payReq;

	}

	// //支付宝签名请求
	private String getALOrder(AliPreOrder bean) {
		// Builds key="value" pairs joined by & in this fixed order, ending with sign; for example,
		// partner P and seller S begin the string as partner="P"&seller_id="S"&... A null getter
		// puts the text null inside its quotes.
		String orderInfo = "partner=" + "\"" + bean.getPartner() + "\"";
		orderInfo += "&seller_id=" + "\"" + bean.getSeller_id() + "\"";
		orderInfo += "&out_trade_no=" + "\"" + bean.getOut_trade_no() + "\"";
		orderInfo += "&subject=" + "\"" + bean.getSubject() + "\"";
		orderInfo += "&body=" + "\"" + bean.getBody() + "\"";
		orderInfo += "&total_fee=" + "\"" + bean.getTotal_fee() + "\"";
		orderInfo += "&notify_url=" + "\"" + bean.getNotify_url() + "\"";
		orderInfo += "&service=" + "\"" + bean.getService() + "\"";
		orderInfo += "&payment_type=" + "\"" + bean.getPayment_type() + "\"";
		orderInfo += "&_input_charset=" + "\"" + bean.get_input_charset() + "\"";
		orderInfo += "&it_b_pay=" + "\"" + bean.getIt_b_pay() + "\"";
		orderInfo += "&sign_type=" + "\"" + bean.getSign_type() + "\"";
		orderInfo += "&sign=" + "\"" + bean.getSign() + "\"";
		Log.e(tag, orderInfo);
		return orderInfo;

	}

	// //检查已安装微信支持的接口版本是否支持支付
	private boolean checkWXpay() {
		// Payment is offered only when the installed client reports a supported API level at least
		// as high as this fixed constant.
		return api.getWXAppSupportAPI() >= 0x22000001 ? true : false;
	}

	// /查询支付结果
	private void query(String out_trade_no, String payment) {
		// The dialog opened here is closed by handler_zhifubao on any reply.
		showDialog();
		QueryControl queryControl = new QueryControl(handler_zhifubao,
				out_trade_no, payment);
		queryControl.query(activity);
	}

	/**
	 * Receives the query reply. Only code 200 with a non-null PayResultBean shows success and
	 * opens BookrackActivity with action CHECK_HAS_BUY; any other reply just closes the dialog.
	 */
	private Handler handler_zhifubao = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 返回正确
				if (msg.obj != null) {
					PayResultBean obj = (PayResultBean) msg.obj;
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity, BookrackActivity.class);
					intent.setAction(CHECK_HAS_BUY);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			dismissDialog();
		}
	};
}
