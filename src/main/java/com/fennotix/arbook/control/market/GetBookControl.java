/*
 * Fetches one book's details for a given code and user, builds a BookBean from the reply and
 * reports the result to the caller's Handler. get() posts the request with this object as its
 * callback, so onResponse or onError runs when the call finishes. Each of those methods sends one
 * message. The codes are 200 with the bean in obj on success, 500 when status is not "T", the JSON
 * is malformed or cellDownId is empty, 504 on a transport error, and 0 with no obj when the body
 * is empty.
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
import com.fennotix.arbook.Bean.bookrack.BookBean;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书籍详情
 *
 */
public class GetBookControl extends StringCallback{
    private Handler handler;
    private String code;
    private String user_id;

    public GetBookControl(Handler handler, String code, String user_id) {
        this.handler = handler;
        this.code = code;
        this.user_id = user_id;
    }

    /**
     * The Activity serves as the request tag. The code and user_id are sent as request parameters
     * along with the fixed action and app values.
     */
    public void get(Activity context) {

        PostRequest request = OkHttpUtils.post("http://203.0.113.10:9700/webapi/wd/bookstore/getinfo.ashx?")
                .tag(context)
                .params("action", "wd_bookstore")
                .params("code", code)
                .params("user_id", user_id)
                .params("app", "ar");
        request.execute(this);
    }

    @Override
    public void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response) {
        // Obtained messages start with what 0, so an empty body reaches the handler as code 0 with
        // no obj.
        Message msg=Message.obtain();
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject josnobj = new JSONObject(body);
                String status = josnobj.getString("status");
                // The tip value is read only so that a reply without it throws JSONException and
                // ends as 500. info is required in the same way, even when status is not "T".
                josnobj.getString("tip");
                JSONObject info = josnobj.getJSONObject("info");
                if (TextUtils.equals(status, "T")) {
                    msg.what = 200;
                    // Each info field falls back to "" when its key is absent or null, because
                    // isNull is true in both cases and getString is never reached then.
                    String cellDownId = info.isNull("cellDownId") ? "" : info.getString("cellDownId");
                    String BScellImg = info.isNull("BScellImg") ? "" : info.getString("BScellImg");
                    String bookNmae = info.isNull("bookNmae") ? "" : info.getString("bookNmae");
                    //书籍的内容下载地址
                    String cellImgUrl_url = info.isNull("cellImgUrl_url") ? "" : info.getString("cellImgUrl_url");
                    String size = info.isNull("size") ? "" : info.getString("size");
                    String buy = info.isNull("buy") ? "" : info.getString("buy");
                    String series_id = info.isNull("series_id") ? "" : info.getString("series_id");
                    String price = info.isNull("price") ? "" : info.getString("price");
                    String introduction = info.isNull("introduction") ? "" : info.getString("introduction");
                    BookBean b = new BookBean();
                    b.setBook_id(cellDownId);
                    b.setBook_Name(bookNmae);
                    // The relative image and download paths are appended to the server base, so an
                    // empty path leaves just the base.
                    b.setFace_url("http://203.0.113.10:9700" + BScellImg);
                    b.setDownload_url("http://203.0.113.10:9700" + cellImgUrl_url);
                    b.setSize(size);
                    b.setState("primitive");
                    b.setBuy(buy);
                    b.setS_id(series_id);
                    b.setPrice(price);
                    b.setIntroduction(introduction);
                    // obj is set before the cellDownId check, so a 500 reply can still carry a
                    // bean whose id is empty.
                    msg.obj=b;
                    if (TextUtils.equals(cellDownId, "")) {
                        msg.what = 500;
                    }
                } else {
                    msg.what = 500;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 500;
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        super.onError(isFromCache, call, response, e);
        // Transport failures are reported as 504 with no payload.
        handler.sendEmptyMessage(504);
    }
}
