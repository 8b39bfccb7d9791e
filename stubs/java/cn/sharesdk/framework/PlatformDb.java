// Stand-in for ShareSDK's PlatformDb (cn.sharesdk): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId, userName, userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
