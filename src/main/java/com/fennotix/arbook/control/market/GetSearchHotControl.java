/*
 * Fetches search labels for a flag and merges them into the caller's SearchBean list, then tells
 * the Handler the outcome. get() posts the request with this object as its callback. onResponse
 * fills the list through parseJSON and then sends 200, or 500 on malformed JSON, or 0 for an empty
 * body or a status other than "T". onError sends 504.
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
import com.fennotix.arbook.Bean.market.SearchBean;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取搜索标签
 */
public class GetSearchHotControl extends StringCallback {
    private Handler handler;
    /**
     * This list is never cleared here, so each reply adds to whatever the caller already holds.
     */
    private List<SearchBean> gv_list;
    private String flag;
    public GetSearchHotControl(Handler handler, List<SearchBean> gv_list, String flag) {
        this.handler = handler;
        this.gv_list = gv_list;
        this.flag = flag;
    }

    public void get(Activity context) {
        PostRequest request = OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(context)
                .params("action", "get_search_lable")
                .params("flag", flag);
        request.execute(this);
    }

    private void parseJSON(JSONObject obj) {
        try {
            JSONArray array=obj.getJSONArray("list");
            for(int i=0;i<array.length();i++){
                JSONObject ob=array.getJSONObject(i);
                String id=ob.isNull("id")?"":ob.getString("id");
                String search_key=ob.isNull("search_key")?"":ob.getString("search_key");
                SearchBean b=new SearchBean();
                b.setId(id);
                b.setSearch_key(search_key);

                // An equal entry already in the list, as judged by SearchBean's equals, is removed
                // first, so it moves to the end instead of appearing twice.
                if(gv_list.contains(b)){
                    gv_list.remove(b);
                }
                gv_list.add(b);
            }
        } catch (JSONException e) {
            // A failing item ends parsing, and the items added before it stay in the list.
            e.printStackTrace();
        }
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
                    parseJSON(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what=500;
            }
        }
        // The list is filled before this call, so the handler sees the new labels together with
        // the code.
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        handler.sendEmptyMessage(504);
    }
}
