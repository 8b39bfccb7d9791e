// Stand-in for ShareSDK's Platform (cn.sharesdk): authorizes the device's own account for the platform asked.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    private final Context context;
    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** No client app to choose here: the device account is used either way. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The account is this device's, with an id stable per device and platform; told on the main thread. */
    public void authorize() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        db.userId = UUID.nameUUIDFromBytes((name + ":" + device).getBytes()).toString();
        db.userName = Build.MODEL;
        db.userIcon = "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    /** Share parameters handed to ShareContentCustomizeCallback; nothing in the app fills them. */
    public static class ShareParams {
    }
}
