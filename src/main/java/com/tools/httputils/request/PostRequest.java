/*
 * Sends a form-encoded POST through the shared OkHttpUtils client. Common params are merged first
 * and this request's params after, so a key set here overrides a common one; common headers are
 * then set on the request. The reply is read on OkHttp's thread and the outcome is posted through
 * the utils' delivery. A transport failure, a read failure or a non-2xx status ends in onError;
 * otherwise onResponse receives the body text.
 */
package com.tools.httputils.request;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.callback.StringCallback;
import com.tools.httputils.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单方式的 POST 请求，带上公共头和公共参数
 */
public class PostRequest {
    private String url;
    private Object tag;
    private HttpParams params = new HttpParams();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(final StringCallback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        HttpParams all = new HttpParams();
        all.put(utils.getCommonParams());
        all.put(params);
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : all.paramsMap.entrySet()) {
            // A null value is sent as an empty field; for example, key=null goes out as key=.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body.build());
        for (Map.Entry<String, String> entry : utils.getCommonHeaders().headersMap.entrySet()) {
            // header replaces any earlier value under the same name rather than adding a second
            // one.
            builder.header(entry.getKey(), entry.getValue());
        }
        final Request request = builder.build();
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(false, call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    // The body is read here, off the main thread, because string() blocks on I/O;
                    // a non-2xx status skips reading and leaves body null.
                    body = response.isSuccessful() ? response.body().string() : null;
                } catch (final IOException e) {
                    // A read error takes the same path as a transport failure, so the callback
                    // gets onError with that IOException and no response.
                    onFailure(call, e);
                    return;
                }
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (body == null) {
                            callback.onError(false, call, response, null);
                        } else {
                            callback.onResponse(false, body, request, response);
                        }
                    }
                });
            }
        });
    }
}
