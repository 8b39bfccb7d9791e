/*
 * Registers a new account with a mobile number, a password and a verification id and code, and
 * passes the result to the caller's Handler. regist posts the values, then onResponse or onError
 * sends one message. 200 means status "T" and carries no data. 500 means either a refusal, with
 * the server tip in obj, or unreadable JSON, with obj null. An empty body gives what 0, and a
 * network error gives 504.
 */
package com.fennotix.arbook.control.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册
 */
public class RegistControl extends StringCallback {
    private Handler handler;
    private String mobile;
    private String password;
    private String vif_id;
    private String vif_code;

    public RegistControl(Handler handler,String mobile,String password,String vif_id,String vif_code){
        this.handler=handler;
        this.mobile=mobile;
        this.password=password;
        this.vif_id=vif_id;
        this.vif_code=vif_code;
    }

    /**
     * 注册
     * */
    public void regist(Activity activity){
        // The password field goes out under the key "pwd", the same key that LoginControl uses.
        OkHttpUtils.post("http://203.0.113.80:9700/webapi/wd/bookstore/getinfo.ashx?").tag(activity)
                .params("action", "wd_user_reg")
                .params("mobile", mobile)
                .params("pwd", password)
                .params("vif_id", vif_id)
                .params("vif_code", vif_code)
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        if(TextUtils.isEmpty(s)){
            //null
        }
        else{
            try {
                JSONObject JSON=new JSONObject(s);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                // Required even on success: a reply lacking "info", "status" or "tip" throws and
                // becomes 500 with no tip attached.
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=200;
                }
                else{
                    //status为false
                    msg.what=500;
                    // On a refusal obj holds the server's explanation; it is the only case in this
                    // class where obj is set.
                    msg.obj=tip;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //json转换错误
                msg.what=500;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        // The base class handles the error first; the 504 message carries no obj.
        super.onError(isFromCache, call, response, e);
        //网络出错
        handler.sendEmptyMessage(504);

    }
}
