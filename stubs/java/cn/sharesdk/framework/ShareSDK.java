// Stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk): hands out the sign-in platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return new Platform(context, name);
    }
}
