/*
 * Loads one page of bookstore entries for a category, merges them into the caller's list and, for
 * the first page, caches them under a channel id through ScDao. get() records the page and posts
 * the request with this object as its callback. onResponse checks status, decides whether more
 * pages remain and fills the list through parseJSON before it sends the Handler a message, so the
 * list is current when the message arrives. The codes are 200 when more pages may follow, 505 for
 * the last page, 500 on malformed JSON, 504 on a transport error, and 0 for an empty body or a
 * status other than "T".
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
import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.db.dao.ScDao;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书城内容
 */
public class GetBookstoreControl extends StringCallback{
    private Handler handler;
    private String call_name;
    private String channel_id;
    private int pageSize;
    private String is_pageing;
    /**
     * The caller shares this list and it is updated in place. It is never cleared here, and
     * entries are only appended or moved.
     */
    private List<ScBean> list;
    /**
     * Each get() call sets this value, and parseJSON reads it to decide whether to rebuild the
     * cached first page.
     */
    private String page;
    private ScDao dao;
    /**
     * channel_id is never sent to the server and only serves as the key for the cached first page.
     */
    public GetBookstoreControl(Handler handler, String call_name, String channel_id, int pageSize, String is_pageing, List<ScBean> list, ScDao dao) {
        this.handler = handler;
        this.call_name = call_name;
        this.channel_id = channel_id;
        this.pageSize = pageSize;
        this.is_pageing = is_pageing;
        this.list = list;
        this.dao = dao;
    }

    public void get(Activity context, String page) {
        this.page=page;
        PostRequest request=OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(context)
                .params("action", "wd_get_bookstore")
                .params("category", call_name)
                .params("pageSize", ""+pageSize)
                .params("page", page)
                .params("is_pageing", is_pageing);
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
                    int record_count=obj.getInt("record_count");
                    int page_count=obj.getInt("page_count");
                    obj.getInt("current_page_index");
                    int current_page_size=obj.getInt("current_page_size");
                    // A page counts as the last one when the page count covers every record and
                    // this page is short. For example, pageSize 10, record_count 23, page_count 3
                    // and current_page_size 3 give 30 >= 23 and 3 < 10, so the code is 505. A full
                    // last page of 10 gives 200.
                    if((page_count*pageSize)>=record_count&&current_page_size<pageSize){
                        msg.what=505;
                    }else{
                        msg.what=200;
                    }
                    // parseJSON catches its own JSON errors, so the code chosen above is still
                    // sent.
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
        List<ScBean> dblist = null;
        // dblist exists only for page "1", and the same check guards every use of it below.
        if(TextUtils.equals(page, "1")){
            dblist=new ArrayList<>(pageSize);
        }
        try {
            JSONArray arr=obj.getJSONArray("list");
            for(int i=0;i<arr.length();i++){
                JSONObject ob=arr.getJSONObject(i);
                String id=ob.isNull("id")?"":ob.getString("id");
                String image=ob.isNull("image")?"":ob.getString("image");
                String name=ob.isNull("name")?"":ob.getString("name");
                String code=ob.isNull("code")?"":ob.getString("code");
                String price=ob.isNull("price")?"":ob.getString("price");
                String shop_url=ob.isNull("shop_url")?"":ob.getString("shop_url");
                String lable=ob.isNull("lable")?"":ob.getString("lable");
                String category=ob.isNull("category")?"":ob.getString("category");
                ScBean b=new ScBean(id, image, name, code, price, shop_url, lable, category);
                // An entry already present, as judged by ScBean's equals, is removed and then
                // re-added at the end, so it moves there instead of appearing twice.
                if(list.contains(b)){
                    list.remove(b);
                }
                list.add(b);

                if(TextUtils.equals(page, "1")){
                    if(dblist.contains(b)){
                        dblist.remove(b);
                    }
                    dblist.add(b);
                }
            }
            if(TextUtils.equals(page, "1")){
                // Only page 1 is saved, so the cache holds just the channel's first page and later
                // pages update only the in-memory list.
                dao.saveList(channel_id, dblist);
            }
        } catch (JSONException e) {
            // A bad item stops the loop. Earlier items stay in the list, and on page 1 the cache
            // save is skipped.
            e.printStackTrace();
        }
    }
}
