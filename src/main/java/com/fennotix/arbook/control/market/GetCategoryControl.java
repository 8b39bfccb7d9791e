/*
 * Fetches the bookstore category list, replaces the caller's ChannelBean list with it, saves it
 * through ChannelDao and then notifies the Handler. onResponse fills the list before it sends the
 * message, so the list is ready when the handler sees 200. The other codes are 500 on malformed
 * JSON, 504 on a transport error, and 0 for an empty body or a status other than "T".
 */
package com.fennotix.arbook.control.market;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.request.PostRequest;
import com.fennotix.arbook.Bean.market.ChannelBean;
import com.fennotix.arbook.db.dao.ChannelDao;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类
 */
public class GetCategoryControl extends StringCallback{
    private String tag=GetCategoryControl.class.getSimpleName();
    private Handler handler;
    private List<ChannelBean> list;
    private ChannelDao dao;
    public GetCategoryControl(Handler handler, List<ChannelBean> list, ChannelDao dao) {
        this.handler = handler;
        this.list = list;
        this.dao = dao;
    }

    /**
     * Only the action parameter is sent, and the Activity tags the request.
     */
    public void get(Activity context) {
        PostRequest request = OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(context)
                .params("action", "wd_get_category");
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
        Message msg=Message.obtain();
        if(!TextUtils.isEmpty(body)){
            try {
                JSONObject json=new JSONObject(body);
                String status=json.getString("status");
                json.getString("tip");
                JSONObject obj=json.getJSONObject("info");
                if(TextUtils.equals(status, "T")){
                    msg.what=200;
                    // parseJSON handles its own JSON errors, so 200 is still sent even if parsing
                    // stopped early.
                    parseJSON(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what=500;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(504);
    }


    private void parseJSON(JSONObject obj) {
        try {
            JSONArray arr=obj.getJSONArray("list");
            // The list is cleared only after the list array has been found, so a reply without it
            // leaves the previous categories untouched.
            list.clear();
            for(int i=0;i<arr.length();i++){
                JSONObject ob=arr.getJSONObject(i);
                String id=ob.isNull("id")?"":ob.getString("id");
                String name=ob.isNull("name")?"":ob.getString("name");
                String call_name=ob.isNull("call_name")?"":ob.getString("call_name");
                String sort_id=ob.isNull("sort_id")?"":ob.getString("sort_id");
                ChannelBean b=new ChannelBean(id, name, call_name, sort_id);
                list.add(b);
            }
            // The list is saved only after every item has parsed. An error mid-loop leaves a
            // partial list in memory and nothing is saved.
            dao.saveList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
