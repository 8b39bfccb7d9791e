/*
 * Sets up process-wide state when the app starts: installs a crash handler for uncaught exceptions
 * and configures the shared HTTP client with 60-second timeouts and persistent cookies. It also
 * keeps a static list of activities, which clear and exit use to close the app's screens.
 */
package com.fennotix.arbook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.tools.httputils.OkHttpUtils;
import com.tools.httputils.cookie.store.PersistentCookieStore;
import com.tools.httputils.model.HttpHeaders;
import com.tools.httputils.model.HttpParams;
import com.fennotix.arbook.config.ARCrashHandler;

import java.util.ArrayList;
import java.util.List;

public class ARApplication extends Application {

    private ARCrashHandler handler;
    private Context context;
    /**
     * Static, so one list is shared across the process; entries enter only through addActivity and
     * leave only through removeActivity.
     */
    private static List<Activity> activitys = new ArrayList<>();
    private String tag = ARApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new ARCrashHandler();
        // Set before the HTTP setup, so an uncaught exception from here on, on any thread without
        // its own handler, reaches the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(handler);

        // Both are still empty when they are registered below as common headers and parameters.
        HttpHeaders headers = new HttpHeaders();

        HttpParams params = new HttpParams();
        //初始化
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance()
                .debug("OkHttpUtils")
                .setConnectTimeout(60000)               //全局的连接超时时间
                .setReadTimeOut(60000)                  //全局的读取超时时间
                .setWriteTimeOut(60000)                 //全局的写入超时时间
                .setCookieStore(new PersistentCookieStore())    //cookie持久化存储
                .addCommonHeaders(headers)
                .addCommonParams(params);
    }

    /** 添加Activity到activitys列表 */
    public void addActivity(Activity activity) {
        activitys.add(activity);
    }

    /** 从activitys列表中移除Activity */
    public void removeActivity(Activity activity) {
        activitys.remove(activity);
    }

    /** 退出程序 */
    public void exit() {
        // Finishes every listed activity first, then System.exit(0) ends the whole process with
        // status 0.
        clear();
        System.exit(0);
    }

    /** 关闭所有的Activity */
    public void clear() {
        // Null entries are skipped, and this loop does not empty the list.
        for (Activity activity : activitys) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
