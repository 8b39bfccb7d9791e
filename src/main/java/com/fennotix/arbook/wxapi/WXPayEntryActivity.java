/*
 * Receives WeChat pay results: the SDK handle built in onCreate passes the launching intent, and
 * each later intent from onNewIntent, to onResp. A successful pay response shows a dialog and
 * starts an order query whose reply is posted to the handler. On trade state SUCCESS the handler
 * shows a toast and opens the bookrack with the check_has_buy action, and it dismisses the dialog
 * after any message. Error codes -1 and -2 just finish the activity.
 */
package com.fennotix.arbook.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fennotix.arbook.Bean.pay.PayResultBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.BaseActivity;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.control.pay.QueryControl;
import com.fennotix.arbook.pay.OrderActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    
    /**
     * Only what 200 with a non-null PayResultBean is checked; other results show nothing but still
     * reach the dialog dismissal.
     */
    private Handler handler_zhifubao = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 200:
    			if(msg.obj!=null){
    				PayResultBean bean = (PayResultBean) msg.obj;
					if(TextUtils.equals(bean.getTrade_state(), "SUCCESS")){
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(WXPayEntryActivity.this.activity,BookrackActivity.class); 
						intent.setAction("check_has_buy");
						startActivity(intent);
					}
    			}
				break;
			default:
				break;
			}
    		
    		WXPayEntryActivity.this.dismissDialog();
    		
    	}
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wx_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the newest intent, since the activity is reused rather
		// than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "PayFinish,err=" + resp.errCode);
       
        // 5: pay-by-WeChat response
        if (resp.getType() == 5) {
            switch (resp.errCode) {
            case 0:
            	// The query uses the order number held statically in OrderActivity.payorder, and
            	// its result arrives on handler_zhifubao.
            	query(OrderActivity.payorder,"weixin");
                break;
            case -1:
            	finish();
                break;
            case -2:
                finish();
                break;
            // Any other code leaves the activity open with no query.
            default:
                break;
            }
        }
	}
	
	private void query(String out_trade_no,String payment){
		showDialog();
		QueryControl queryControl = new QueryControl(handler_zhifubao, out_trade_no, payment);
		queryControl.query(this);
	}
}
