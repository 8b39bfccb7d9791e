/*
 * Base for callbacks that take the response as a string: subclasses implement onResponse, while
 * onError by default only logs the request URL, the status code when a response exists, and the
 * exception.
 */
package com.tools.httputils.callback;

import android.support.annotation.Nullable;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 以字符串返回结果的回调，两个方法都在主线程调用
 */
public abstract class StringCallback {

    public abstract void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response);

    /** 网络失败或返回码不是2xx */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
        Log.e("StringCallback", "请求失败：" + call.request().url()
                + (response != null ? " code=" + response.code() : ""), e);
    }
}
