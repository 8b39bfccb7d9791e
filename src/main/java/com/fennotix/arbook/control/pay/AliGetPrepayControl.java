/*
 * Requests an Alipay pre-order from the bookstore server and reports the outcome to the caller's
 * Handler as a Message code. The constructor stores the user, series, book and client IP, and
 * getPrepay posts them with payment fixed to zhifubao, registering this object as the callback.
 * When the call ends, onResponse turns a success body into an AliPreOrder in msg.obj with code
 * 200, or sends 500 if the JSON cannot be parsed, and onError sends 504.
 */
package com.fennotix.arbook.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.fennotix.arbook.Bean.pay.AliPreOrder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付宝预订单
 */

public class AliGetPrepayControl extends StringCallback{

    /**
     * Receives every outcome of the request and must be non-null, because both callbacks call it
     * without a check.
     */
    private Handler handler;

    private String uid;
    private String s_id;
    private String book_id;
    private String payment="zhifubao";//支付方式 微信支付 weixin 支付宝 zhifubao
    private String ip;

    public AliGetPrepayControl(Handler handler,String uid, String s_id, String book_id, String ip){
        this.handler=handler;

        this.uid=uid;
        this.s_id=s_id;
        this.book_id=book_id;
        this.ip=ip;
    }

    public void getPrepay(Activity activity){
        // s_id is sent as series_id and ip as spbill_create_ip, and execute(this) routes the reply
        // to onResponse or onError below.
        OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(activity)
                .params("action","new_wd_get_order")
                .params("user_id",uid)
                .params("book_id",book_id)
                .params("series_id",s_id)
                .params("payment",payment)
                .params("spbill_create_ip",ip)
                .params("app","ar")
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // A message from obtain starts with what 0 and no obj, so an empty body or a status other
        // than T reaches the handler as code 0.
        Message msg=Message.obtain();

        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject jObj=new JSONObject(s);
                // getString and getJSONObject throw when status, tip or info is absent, so a body
                // without info gives code 500 even when status is not T.
                String status=jObj.getString("status");
                String tip=jObj.getString("tip");
                JSONObject info=jObj.getJSONObject("info");

                if(TextUtils.equals(status,"T")){
                    // isNull is true for both a missing key and a JSON null, so either becomes an
                    // empty string instead of throwing; for example, info {"sign":null} yields
                    // sign "".
                    String partner=info.isNull("partner")?"":info.getString("partner");
                    String seller_id=info.isNull("seller_id")?"":info.getString("seller_id");
                    String out_trade_no=info.isNull("out_trade_no")?"":info.getString("out_trade_no");
                    String subject=info.isNull("subject")?"":info.getString("subject");;
                    String body=info.isNull("body")?"":info.getString("body");;
                    String total_fee=info.isNull("total_fee")?"":info.getString("total_fee");;
                    String notify_url=info.isNull("notify_url")?"":info.getString("notify_url");;
                    String service=info.isNull("service")?"":info.getString("service");;
                    String payment_type=info.isNull("payment_type")?"":info.getString("payment_type");;
                    String _input_charset=info.isNull("_input_charset")?"":info.getString("_input_charset");;
                    String it_b_pay=info.isNull("it_b_pay")?"":info.getString("it_b_pay");;
                    String sign_type=info.isNull("sign_type")?"":info.getString("sign_type");;
                    String sign=info.isNull("sign")?"":info.getString("sign");;
                    String appId=info.isNull("app_id")?"":info.getString("app_id");;

                    // Every argument is a String, so a swap would still compile; this order must
                    // match the AliPreOrder constructor, not the parsing order above.
                    AliPreOrder bean=new AliPreOrder(service,partner, _input_charset,  sign_type,  sign,  notify_url,appId,
                             out_trade_no,  subject,  payment_type,  seller_id,  total_fee,  body,  it_b_pay);

                    msg.what=200;
                    msg.obj=bean;

                }
            } catch (JSONException e) {
                e.printStackTrace();

                // obj stays null here, because the exception is thrown before the bean is
                // attached.
                msg.what=500;
            }

        }

        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // Transport failures get their own code, 504, which keeps them apart from 500 for an
        // unparseable body; the exception itself is not passed to the handler.
        super.onError(isFromCache, call, response, e);

        handler.sendEmptyMessage(504);
    }
}
