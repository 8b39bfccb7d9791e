/*
 * Runs a paged keyword search over the bookstore, appends the matching ScBean entries to the
 * caller's list and reports the outcome to a Handler. The page is fixed in the constructor, so
 * each page needs a new instance, and the results are not cached. onResponse picks 505 for the
 * last page and 200 otherwise, fills the list and then sends the message. 500 means malformed
 * JSON, 504 a transport error, and 0 an empty body or a status other than "T".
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

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取查找的书籍信息
 */
public class SearchBookControl extends StringCallback {
    private Handler handler;
    private String keywords;
    private int pageSize;
    /**
     * This value is fixed at construction, so every search() call on this instance sends the same
     * page.
     */
    private String page;
    private String is_pageing;
    private List<ScBean> list ;
    public SearchBookControl(Handler handler, String keywords, int pageSize, String page, String is_pageing, List<ScBean> list) {
        this.handler = handler;
        this.keywords = keywords;
        this.pageSize = pageSize;
        this.page = page;
        this.is_pageing = is_pageing;
        this.list = list;
    }
    /**
     * The keywords are sent as given, together with the paging values and the Activity as tag.
     */
    public void search(Activity context) {
        PostRequest request=OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(context)
                .params("action", "wd_select_bookstore")
                .params("keywords", keywords)
                .params("pageSize", "" + pageSize)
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
                    // this page is short. For example, pageSize 20, record_count 45, page_count 3
                    // and current_page_size 5 give 60 >= 45 and 5 < 20, so the code is 505. When
                    // the last page is full, such as 20 of 40 records, the result is still 200.
                    if((page_count*pageSize)>=record_count&&current_page_size<pageSize){
                        msg.what=505;
                    }else{
                        msg.what=200;
                    }
                    // parseJSON runs before sendMessage, so the list already holds the new results
                    // when the handler receives the code.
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
    private void parseJSON(JSONObject obj){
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
                // Entries that are equal by ScBean's equals are moved to the end instead of
                // duplicated, so overlapping pages do not repeat books.
                if(list.contains(b)){
                    list.remove(b);
                }
                list.add(b);
            }
        } catch (JSONException e) {
            // An unreadable item ends the loop. The entries added before it remain, and the code
            // already chosen is still sent.
            e.printStackTrace();
        }
    }

}
