/*
 * Asks the bookstore server for the payment state of one order and reports it to the caller's
 * Handler. query posts the order number and the payment method (the files here use weixin or
 * zhifubao) with action wd_get_pay_result. A status of T yields a PayResultBean with code 200, a
 * parse failure 500 and a network error 504, while an empty body or any other status leaves code
 * 0.
 */
package com.fennotix.arbook.control.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.fennotix.arbook.Bean.pay.PayResultBean;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询结果
 */

public class QueryControl extends StringCallback{
    private Handler handler;

    private String out_trade_no;
    private String payment;

    /**
     * out_trade_no is the order number a prepay reply returned, and payment should name the same
     * method used to create that order.
     */
    public QueryControl(Handler handler,String out_trade_no,String payment){
        this.handler=handler;

        this.out_trade_no=out_trade_no;
        this.payment=payment;
    }

    public void query(Activity activity){
        OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(activity)
                .params("action","wd_get_pay_result")
                .params("out_trade_no",out_trade_no)
                .params("payment",payment)
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        // Starts with what 0 and obj null, and that is what the handler sees when the body is
        // empty or the status is not T.
        Message msg=Message.obtain();

        if(!TextUtils.isEmpty(s)){
            try {
                JSONObject jObj=new JSONObject(s);
                String status=jObj.getString("status");
                String tip=jObj.getString("tip");
                JSONObject info=jObj.getJSONObject("info");

                if(TextUtils.equals(status,"T")){
                    // A missing or JSON-null trade_state becomes "", so the handler can get code
                    // 200 with an empty state.
                    String trade_state=info.isNull("trade_state")?"":info.getString("trade_state");
                    String trade_state_desc=info.isNull("trade_state_desc")?"":info.getString("trade_state_desc");

                    PayResultBean bean=new PayResultBean(trade_state,trade_state_desc);

                    msg.what=200;
                    msg.obj=bean;

                }
            } catch (JSONException e) {
                e.printStackTrace();

                // Covers a malformed body and also a missing status, tip or info key.
                msg.what=500;
            }

        }

        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);

        // Sent in place of any response message, so for one query the handler receives exactly one
        // of 504 or an onResponse code.
        handler.sendEmptyMessage(504);
    }
}
