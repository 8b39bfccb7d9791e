/*
 * Logs a third-party account into the server by user name and platform type, and passes the
 * server's user id to the Handler. login posts the two values, and onResponse parses the reply.
 * Status "T" sends 200 with the id string in obj, another status or bad JSON sends 500, and an
 * empty body sends what 0. onError sends 504. The log lines trace the request being sent, the
 * callback arriving and the id received.
 */
package com.fennotix.arbook.control.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：第三方登陆
 */
public class ShareLoginControl extends StringCallback {
    private Handler handler;
    private String user_name;
    private String type;
    /**
     * The simple class name is used as the log tag for all three log lines.
     */
    private String tag=ShareLoginControl.class.getSimpleName();

    public ShareLoginControl(Handler handler,String user_name,String type){
        this.handler=handler;
        this.user_name=user_name;
        this.type=type;
    }

    /**
     * 第三方登陆
     * */
    public void login( Activity activity){
        Log.e(tag,"发送第三方登陆请求");
        // The activity is attached as the request tag; user_name and type are sent unchanged.
        OkHttpUtils.post("http://203.0.113.80:9700/webapi/wd/bookstore/getinfo.ashx?").tag(activity)
                .params("action", "wd_login")
                .params("user_name", user_name)
                .params("type", type)
                .execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
        Log.e(tag,"收到了请求的回调");
        Message msg=Message.obtain();
        if(TextUtils.isEmpty(s)){
            //null
        }
        else{
            try {
                JSONObject JSON=new JSONObject(s);
                String status=JSON.getString("status");
                String tip=JSON.getString("tip");
                // Missing "status", "tip" or "info" throws and becomes 500, whatever the status
                // value would have been.
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=200;
                    // Unlike the other controls there is no isNull check here, so a reply with
                    // status "T" but no "id" key throws and ends as 500.
                    String id=info.getString("id");
                    msg.obj=id;
                    Log.e(tag,"拿到服务器ID="+id);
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
        // The base class handles the error first, then 504 is sent with no obj.
        super.onError(isFromCache, call, response, e);
        //网络出错
        handler.sendEmptyMessage(504);

    }
}
