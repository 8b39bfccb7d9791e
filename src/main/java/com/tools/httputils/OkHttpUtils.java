/*
 * Holds one process-wide OkHttpUtils with an OkHttpClient builder, a lazily built client, a
 * main-looper Handler for delivering results, and common headers and params. Each client setter
 * changes the builder and drops the cached client, so the next getOkHttpClient builds one with the
 * new settings. Clients already handed out keep their old settings. init must run with the
 * Application before getContext is used, for example by PersistentCookieStore.
 */
package com.tools.httputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tools.httputils.cookie.store.PersistentCookieStore;
import com.tools.httputils.model.HttpHeaders;
import com.tools.httputils.model.HttpParams;
import com.tools.httputils.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 网络请求的入口：全局的 OkHttpClient、公共头和公共参数，回调切回主线程
 */
public class OkHttpUtils {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static OkHttpUtils mInstance;
    private static Application context;
    private OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
    private OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so anything posted through getDelivery runs on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    private HttpHeaders mCommonHeaders = new HttpHeaders();
    private HttpParams mCommonParams = new HttpParams();

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        return context;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call returns a new PostRequest for the given URL.
     */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Synchronized so concurrent first calls build a single client from the builder.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = okHttpClientBuilder.build();
        }
        return okHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public HttpHeaders getCommonHeaders() {
        return mCommonHeaders;
    }

    public HttpParams getCommonParams() {
        return mCommonParams;
    }

    /** 打印每个请求的地址和结果码 */
    public OkHttpUtils debug(final String tag) {
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Logs one line per request, such as "<url> -> 200".
                Log.d(tag, chain.request().url() + " -> " + response.code());
                return response;
            }
        });
        // Each call adds another interceptor, so calling debug twice logs every request twice.
        okHttpClient = null;
        return this;
    }

    public OkHttpUtils setConnectTimeout(int connectTimeout) {
        // The value is in milliseconds: 15000 means 15 seconds.
        okHttpClientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpClient = null;
        return this;
    }

    public OkHttpUtils setReadTimeOut(int readTimeOut) {
        okHttpClientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        okHttpClient = null;
        return this;
    }

    public OkHttpUtils setWriteTimeOut(int writeTimeout) {
        okHttpClientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        okHttpClient = null;
        return this;
    }

    public OkHttpUtils setCookieStore(PersistentCookieStore cookieStore) {
        // Only clients built after this call use the cookie store.
        okHttpClientBuilder.cookieJar(cookieStore);
        okHttpClient = null;
        return this;
    }

    public OkHttpUtils addCommonHeaders(HttpHeaders headers) {
        mCommonHeaders.put(headers);
        return this;
    }

    public OkHttpUtils addCommonParams(HttpParams params) {
        mCommonParams.put(params);
        return this;
    }
}
