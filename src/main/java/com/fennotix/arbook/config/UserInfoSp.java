/*
 * Keeps the signed-in user's id, mobile, image, type and name, plus a download root path, in
 * shared preferences through SPUtils. save and delete cover the same five user keys, and delete
 * leaves the download root in place.
 */
package com.fennotix.arbook.config;

import android.content.Context;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.Utils.SPUtils;

public class UserInfoSp {
    private static final String ID = "id";
    private static final String MOBILE = "mobile";
    private static final String USERNAME = "username";
    private static final String IMAGE = "image";
    private static final String TYPE = "type";
    private Context context;

    public UserInfoSp(Context context){
        this.context = context;
    }

    /**
     * 处理用户登录信息
     * @param userInfo
     */
    public void save(UserInfo userInfo) {
        SPUtils.put(context, ID, userInfo.getUser_id());
        SPUtils.put(context, MOBILE, userInfo.getMobile());
        SPUtils.put(context, IMAGE, userInfo.getImage());
        SPUtils.put(context, TYPE, userInfo.getType());
        SPUtils.put(context, USERNAME, userInfo.getUser_name());
    }

    public UserInfo get(){
        UserInfo userInfo = null;
        // Each read defaults to an empty string, so get always returns a UserInfo object, with
        // empty fields when nothing has been saved or after delete; check the fields, not null.
        String id = SPUtils.get(context, ID, "").toString();
        String mobile = SPUtils.get(context, MOBILE, "").toString();
        String  image = SPUtils.get(context, IMAGE, "").toString();
        String  type = SPUtils.get(context, TYPE, "").toString();
        String user_name = SPUtils.get(context,USERNAME,"").toString();
        // The constructor order is id, name, mobile, image, which differs from the order used in
        // save.
        userInfo = new UserInfo(id,user_name,mobile,image);
        userInfo.setType(type);
        return userInfo;
    }

    public void delete(){
        SPUtils.remove(context,ID);
        SPUtils.remove(context,MOBILE);
        SPUtils.remove(context,IMAGE);
        SPUtils.remove(context,TYPE);
        SPUtils.remove(context,USERNAME);
    }

    private static final String DOWNLOAD_ROOT = "download_root";
    /**
     * 设置下载路径
     * @param download_root
     */
    public void putDownload_root(String download_root){
        SPUtils.put(context,DOWNLOAD_ROOT,download_root);
    }

    /**
     * 获得下载路径
     * @return
     */
    public String getDownload_root(){
        // Falls back to Config.getInnerSDCardPath() until a root has been stored.
        return SPUtils.get(context, DOWNLOAD_ROOT, Config.getInnerSDCardPath()).toString();
    }
}
