/*
 * Starts third-party authorization through ShareSDK for Weibo, WeChat or QQ, and can remove a
 * stored authorization. The constructor initialises the SDK with the activity and keeps one
 * listener. getAutho then chooses the platform from a type string, and every authorize call
 * reports to that same listener. The object must therefore be constructed before getAutho is
 * called.
 */
package com.fennotix.arbook.control.login;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class LoginAutho {
    private PlatformActionListener paListener;

    public LoginAutho(Activity activity, PlatformActionListener platformActionListener){
        ShareSDK.initSDK(activity);
        this.paListener=platformActionListener;
    }

    /**
     * Matching is exact and case-sensitive: "Blog" selects Weibo, "Wechat" WeChat and "QQ" QQ. Any
     * other string does nothing, so the listener is never called. A null type throws
     * NullPointerException from the string switch.
     */
    public void getAutho(String type){
        switch (type){
            case "Blog":
                weiboAutho();
                break;
            case "Wechat":
                weixinAutho();
                break;
            case "QQ":
                qqAutho();
                break;
            default:break;
        }
    }

    /**
     * 微博授权
     * */
    private void weiboAutho(){
        Platform weibo= ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(false);
        // The listener is attached before authorize so that the authorization callbacks reach
        // paListener.
        weibo.setPlatformActionListener(paListener);//设置事件回调
        weibo.authorize();
    }

    /**
     * 微信授权
     * */
    private void weixinAutho(){
        Platform weixin= ShareSDK.getPlatform(Wechat.NAME);
        weixin.SSOSetting(false);
        weixin.setPlatformActionListener(paListener);//设置事件回调
        weixin.authorize();
    }

    /**
     * qq授权
     * */
    private void qqAutho(){
        Platform qq=ShareSDK.getPlatform(QQ.NAME);
        qq.SSOSetting(false);
        qq.setPlatformActionListener(paListener);
        qq.authorize();
    }

    /**
     * 取消授权
     * */
    private void removeWeiboAutho(){
        Platform weibo= ShareSDK.getPlatform(SinaWeibo.NAME);
        // The three remove methods follow one pattern: look up the platform by its NAME and call
        // removeAccount(true) on it.
        weibo.removeAccount(true);
    }

    public void removeWeixinAutho(){
        Platform weixin= ShareSDK.getPlatform(Wechat.NAME);
        weixin.removeAccount(true);
    }

    private void removeQQAutho(){
        Platform qq=ShareSDK.getPlatform(QQ.NAME);
        qq.removeAccount(true);
    }
}
