/*
 * Asks the server to issue a verification code for a mobile number and hands the outcome to the
 * caller's Handler. get posts the request with this object as the callback, and then onResponse or
 * onError sends one message. On 200, obj is a VifCodeBean holding the returned id and code. A
 * status other than "T" or unreadable JSON gives 500, an empty body gives what 0 with no obj, and
 * a network failure gives 504.
 */
package com.fennotix.arbook.control.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.fennotix.arbook.Bean.login.VifCodeBean;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取验证码
 */
public class GetVifCodeControl extends StringCallback {
    private Handler handler;

    private String mobile;

    public GetVifCodeControl(Handler handler,String mobile){
        this.handler=handler;
        this.mobile=mobile;
    }

    /**
     * 获取验证码
     * */
    public void get(Activity activity){
        OkHttpUtils.post("http://203.0.113.80:9700/webapi/common/getinfo.ashx?").tag(activity)
                .params("action", "get_vif_code")
                .params("mobile", mobile)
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
                // A reply with no "info" object, or with no "status" or "tip", throws here and
                // ends as 500.
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=200;
                    // An id or code that is absent or JSON null becomes "", so the bean is never
                    // built with null fields from this path.
                    String id=info.isNull("id")?"":info.getString("id");
                    String code=info.isNull("code")?"":info.getString("code");
                    VifCodeBean bean=new VifCodeBean(id,code);
                    msg.obj=bean;
                }
                else{
                    //status为false
                    msg.what=500;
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
        // The base handling runs first; the 504 message has no obj, so the handler cannot tell
        // which network error occurred.
        super.onError(isFromCache, call, response, e);
        //网络出错
        handler.sendEmptyMessage(504);

    }
}
