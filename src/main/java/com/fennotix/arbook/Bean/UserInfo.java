/*
 * Plain mutable holder for one user's id, name, mobile number, image and type, read and written
 * through getters and setters.
 */
package com.fennotix.arbook.Bean;

/**
 * 登录用户信息，type 为 self（本站帐号）或 other（第三方登录）
 */
public class UserInfo {
    private String user_id;
    private String user_name;
    private String mobile;
    private String image;
    /**
     * The constructor leaves this null; only setType fills it, so getType on a freshly built
     * instance returns null.
     */
    private String type;

    /**
     * Takes every field except type, in the order id, name, mobile, image.
     */
    public UserInfo(String user_id, String user_name, String mobile, String image) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.mobile = mobile;
        this.image = image;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
