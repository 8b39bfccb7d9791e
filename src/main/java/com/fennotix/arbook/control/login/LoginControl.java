/*
 * Logs in with a mobile number and password and, on success, stores the returned profile locally
 * before notifying the caller's Handler. The constructor keeps the activity that is needed for
 * local storage, plus the credentials. login posts them, and onResponse reads the reply. On status
 * "T" it saves a UserInfo through UserInfoSp and sends 200 with no obj. Another status or
 * unreadable JSON sends 500, an empty body sends what 0, and onError sends 504.
 */
package com.fennotix.arbook.control.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.config.UserInfoSp;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginControl extends StringCallback{
    private Handler handler;
    private String user_name;
    private String password;
    /**
     * This is kept apart from login's own parameter because onResponse, which runs after the
     * request returns, needs it to build UserInfoSp.
     */
    private Activity activity;

    public LoginControl(Activity activity,Handler handler,String user_name,String password){
        this.activity=activity;
        this.handler=handler;
        this.user_name=user_name;
        this.password=password;
    }

    /**
     * 登录
     * */
    public void login(Activity activity){
        // The user_name field is sent under the key "mobile".
        OkHttpUtils.post("http://203.0.113.80:9700/webapi/wd/bookstore/getinfo.ashx?").tag(activity)
                .params("action", "wd_mutile_login")
                .params("mobile", user_name)
                .params("pwd", password)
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
                JSONObject info=JSON.getJSONObject("info");
                if(TextUtils.equals(status,"T")){
                    msg.what=200;
                    String id=info.isNull("id")?"":info.getString("id");
                    // This local variable shadows the field and is always empty, so the saved
                    // profile has a blank name whatever the user typed.
                    String user_name="";
                    String mobile=info.isNull("mobile")?"":info.getString("mobile");
                    String imgPath=info.isNull("image")?"":info.getString("image");
                    UserInfo userInfo=new UserInfo(id,user_name,mobile,imgPath);
                    // The profile type is fixed to "self" for this mobile-and-password login.
                    userInfo.setType("self");
                    UserInfoSp userInfoSp=new UserInfoSp(activity);
                    // Saving happens only on status "T"; on 500 or a parse error nothing is stored
                    // and the previous saved profile is left as it was.
                    userInfoSp.save(userInfo);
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
        super.onError(isFromCache, call, response, e);
        //网络出错
        handler.sendEmptyMessage(504);

    }
}
