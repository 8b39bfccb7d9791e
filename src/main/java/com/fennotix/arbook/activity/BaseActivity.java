/*
 * Base class for the app's screens. onCreate registers the activity with the application's list,
 * builds a ScreenManager and reads the saved user id; onDestroy closes the wait dialog and
 * unregisters it. Subclasses share one ProgressDialog through showDialog and dismissDialog.
 * startActivity and finish are overridden to play slide animations, so subclasses get them unless
 * they override these methods again.
 */
package com.fennotix.arbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennotix.arbook.ARApplication;
import com.fennotix.arbook.R;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.config.UserInfoSp;

/**
 * 所有界面的基类：退出管理、屏幕适配、当前用户、等待对话框和切换动画
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    protected String tag = getClass().getSimpleName();
    protected Activity activity;
    /** 当前登录用户的id，未登录为"" */
    protected String user_id;
    protected ScreenManager smg;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ARApplication) getApplication()).addActivity(this); // 添加退出管理
        activity = this;
        smg = new ScreenManager(this);
        // Read once here, so a later login or logout is not seen until the activity is created
        // again.
        user_id = new UserInfoSp(this).get().getUser_id();
        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog do not close it; the back key can still cancel it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
    }

    /** 设置等待对话框的文字 */
    public void setDialogTitle(String title) {
        progressDialog.setMessage(title);
    }

    public void showDialog() {
        // Skipped while the activity is finishing and when the dialog is already shown, so
        // repeated calls are harmless.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showDialog(String title) {
        setDialogTitle(title);
        showDialog();
    }

    public void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        dismissDialog();
        ((ARApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must come right after super.startActivity to apply to this transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
