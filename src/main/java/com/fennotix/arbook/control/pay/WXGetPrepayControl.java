/*
 * Requests a WeChat Pay pre-order from the same server action used for Alipay and hands the result
 * to the caller's Handler. It differs from the Alipay path only in that payment is fixed to weixin
 * and the reply's info object is read into a WXPreOrder. getPrepay starts the POST with this
 * object as the callback, and onResponse then sends code 200 with the bean, 500 on a JSON error,
 * or code 0 when the body is empty or the status is not T. onError sends 504.
 */
package com.fennotix.arbook.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.fennotix.arbook.Bean.pay.WXPreOrder;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取微信支付预订单
 */

public class WXGetPrepayControl extends StringCallback{

    private Handler handler;

    private String uid;
    private String s_id;
    private String book_id;
    private String payment="weixin";//支付方式 微信支付 weixin 支付宝 zhifubao
    private String ip;

    /**
     * The handler must be non-null; the other values are sent as they are, so a null id goes into
     * the request unchecked.
     */
    public WXGetPrepayControl(Handler handler, String uid, String s_id, String book_id, String ip){
        this.handler=handler;

        this.uid=uid;
        this.s_id=s_id;
        this.book_id=book_id;
        this.ip=ip;
    }

    public void getPrepay(Activity activity){
        // The parameters match the Alipay request except payment, which is the only thing that
        // makes the server return WeChat fields.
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

    /**
     * 普通参数：
     * out_trade_no	string	订单号
     * return_code	string	返回代码
     * nonce_str	string	随机字符串
     * appid	string	应用ID
     * mch_id	string	微信商户号
     * sign	string	签名值
     * prepay_id	string	预支付ID
     * result_code	string	业务结果
     * trade_type	string	交易类型
     * return_msg	string	返回消息
     * partnerId	string	商户号
     * timestamp	string	时间戳
     */

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // what stays 0 unless a branch below sets it, so the handler must treat 0 as a failure.
        Message msg=Message.obtain();

        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject jObj=new JSONObject(s);
                String status=jObj.getString("status");
                String tip=jObj.getString("tip");
                // info is required even on failure: without it getJSONObject throws and the result
                // becomes 500 instead of 0.
                JSONObject info=jObj.getJSONObject("info");

                if(TextUtils.equals(status,"T")){
                    // Each absent or null field becomes "", so a partial reply still builds a
                    // WXPreOrder rather than failing.
                    String return_code=info.isNull("return_code")?"":info.getString("return_code");
                    String return_msg=info.isNull("return_msg")?"":info.getString("return_msg");
                    String appid=info.isNull("appid")?"":info.getString("appid");
                    String mch_id=info.isNull("mch_id")?"":info.getString("mch_id");
                    String partnerId=info.isNull("partnerId")?"":info.getString("partnerId");
                    String nonce_str=info.isNull("nonce_str")?"":info.getString("nonce_str");
                    String sign=info.isNull("sign")?"":info.getString("sign");
                    String result_code=info.isNull("result_code")?"":info.getString("result_code");
                    String prepay_id=info.isNull("prepay_id")?"":info.getString("prepay_id");
                    String trade_type=info.isNull("trade_type")?"":info.getString("trade_type");
                    String out_trade_no=info.isNull("out_trade_no")?"":info.getString("out_trade_no");
                    String timestamp=info.isNull("timestamp")?"":info.getString("timestamp");

                    // These arguments are all Strings in the order the WXPreOrder constructor
                    // expects, so reordering either side silently swaps fields.
                    WXPreOrder wxPreOrder=new WXPreOrder(return_code,return_msg,appid,mch_id,partnerId,
                            nonce_str,sign,result_code,prepay_id,trade_type,out_trade_no,timestamp);

                    msg.what=200;
                    msg.obj=wxPreOrder;

                }
            } catch (JSONException e) {
                e.printStackTrace();

                // The WXPreOrder is built only after every field parses, so on this path msg.obj
                // is null.
                msg.what=500;
            }

        }

        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);

        // A network or HTTP failure reaches the handler as 504, kept separate from the
        // parse-failure code 500.
        handler.sendEmptyMessage(504);
    }
}
