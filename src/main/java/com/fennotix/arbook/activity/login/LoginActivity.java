/*
 * Login screen offering account and password login plus Weibo, QQ and WeChat authorization.
 * Password path: submit checks the input and the network, then LoginControl reports 200, 500 or
 * 504 to handler. Third-party path: shouQuan disables the tapped icon, stores the platform in type
 * and asks LoginAutho to authorize. The outcome reaches handler through platformActionListener. On
 * success, ShareLogin sends other_uid and type to ShareLoginControl, whose reply goes to
 * share_login_handler. On 200 that handler saves userInfo with the returned id and opens the
 * bookrack. Those three fields are the state shared between the listener and the handlers.
 */
package com.fennotix.arbook.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.fennotix.arbook.Bean.UserInfo;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.BaseActivity;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.login.LoginAutho;
import com.fennotix.arbook.control.login.LoginControl;
import com.fennotix.arbook.control.login.ShareLoginControl;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
                                                           TextView.OnEditorActionListener{


    /*登录图标*/
    private ImageView imv_login_log;
    /*账号信息*/
    private RelativeLayout rl_account_info;
    /*账号*/
    private RelativeLayout rl_account;
    /*密码*/
    private RelativeLayout rl_password;
    /*账号图标*/
    private ImageView imv_account;
    /*密码图标*/
    private ImageView imv_password;
    /*登录*/
    private Button btn_login;
    /*注册*/
    private Button btn_register;
    /*找回密码*/
    private TextView tv_forget;
    /*其他方式*/
    private ImageView imv_or;
    /*微博*/
    private ImageView imv_weibo;
    /*qq*/
    private ImageView imv_qq;
    /*微信*/
    private ImageView imv_weixin;
    /*输入帐号*/
    private EditText etv_username;
    /*输入密码*/
    private EditText etv_password;
    /**
     * Handles two kinds of codes: 200, 500 and 504 from LoginControl, and the onComplete, onError
     * and onCancel values from the authorization listener. The latter are 0x112, 0x113 and 0x114
     * (274, 275, 276), so they cannot clash with the server codes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 200:
                    /*登陆成功*/
                    dismissDialog();
                    Intent intent = new Intent(activity,BookrackActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 500:
                    /*登陆失败*/
                    dismissDialog();
                    Toast.makeText(activity,"帐号或密码错误",Toast.LENGTH_SHORT).show();
                    break;
                case 504:
                    /*网络连接超时*/
                    dismissDialog();
                    break;
                // These labels compile only because the final int fields are initialised with
                // constants, which makes them constant expressions; making them non-final or
                // computed breaks this switch.
                case onComplete:
                    /*第三方登陆成功*/
                    ShareLogin(other_uid, type);
                    break;
                case onError:
                    /*第三方登录失败*/
                    dismissDialog();
                    Toast.makeText(activity,"登陆出错,请检查是否安装最新微信客户端",
                            Toast.LENGTH_SHORT).show();
                    // Clearing type means a later success cannot reuse the platform from this
                    // failed attempt.
                    type = null;
                    break;
                case onCancel:
                    /*第三方登录取消*/
                    dismissDialog();
                    Toast.makeText(activity,"取消",Toast.LENGTH_SHORT).show();
                    type = null;
                    break;
            }
        }
    };

    /**
     * Set in onComplete and read later on the main thread: other_uid and type by ShareLogin,
     * userInfo by share_login_handler.
     */
    private String other_uid = null;
    private String type = null;
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();

        // Runs after initView because it needs the views already looked up; each view gets fixed
        // numbers passed to smg.
        fitScreen();

    }
    /*初始化控件*/
    private void initView() {
        imv_login_log = (ImageView)findViewById(R.id.imv_login_log);
        rl_account_info = (RelativeLayout)findViewById(R.id.rl_account_info);
        rl_account = (RelativeLayout)findViewById(R.id.rl_account);
        rl_password = (RelativeLayout)findViewById(R.id.rl_password);
        imv_account = (ImageView)findViewById(R.id.imv_account);
        imv_password = (ImageView)findViewById(R.id.imv_password);
        btn_login = (Button)findViewById(R.id.btn_login);
        btn_register = (Button)findViewById(R.id.btn_register);
        tv_forget = (TextView)findViewById(R.id.tv_forget);
        imv_or = (ImageView)findViewById(R.id.imv_or);
        imv_weibo = (ImageView)findViewById(R.id.imv_weibo);
        imv_qq = (ImageView)findViewById(R.id.imv_qq);
        imv_weixin = (ImageView)findViewById(R.id.imv_weixin);
        etv_username = (EditText)findViewById(R.id.etv_username);
        etv_password = (EditText)findViewById(R.id.etv_password);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        imv_weibo.setOnClickListener(this);
        imv_qq.setOnClickListener(this);
        imv_weixin.setOnClickListener(this);
        etv_username.setOnEditorActionListener(this);
        etv_password.setOnEditorActionListener(this);

        // Pre-fills the account box from the mobile number stored through UserInfoSp.
        etv_username.setText(new UserInfoSp(activity).get().getMobile());

        // Title for the bare showDialog() calls in submit and ShareLogin; shouQuan passes its own
        // text.
        setDialogTitle("正在登陆...");
    }
    /*提交登陆*/
    private void submit(String username,String password){
        // Callers pass trimmed text, so input made only of spaces counts as empty here and only
        // shows the toast.
        if(!TextUtils.equals(username,"") && !TextUtils.equals(password,"")) {
            // Without a network no dialog is shown and no LoginControl is created, so no reply to
            // handler is expected.
            if (Config.checkNet(activity)){
                showDialog();
                LoginControl loginControl = new LoginControl
                                            (activity,handler,
                                            username,password);
                loginControl.login(activity);
            }else {
                Toast.makeText(activity,"请检查网络连接",Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(activity,"请输入帐号密码",Toast.LENGTH_SHORT).show();
        }
    }
    /*适应屏幕*/
    private void fitScreen() {
        smg.RelativeLayoutParams(imv_login_log,
                155,156,150,0,0,0);
        smg.RelativeLayoutParams(rl_account_info,
                547,0,100,0,0,0);
        smg.LinearLayoutParams(rl_account,
                41,41,0,0,0,0);
        smg.LinearLayoutParams(rl_password,
                41,41,0,0,0,0);
        smg.RelativeLayoutParams(imv_account,
                40,41,0,0,0,0);
        smg.RelativeLayoutParams(imv_password,
                29,42,0,0,0,0);
        smg.LinearLayoutParams(btn_login,
                547,72,0,0,0,0);
        smg.LinearLayoutParams(btn_register,
                547,72,25,0,0,0);
        smg.RelativeLayoutParams(imv_or,
                404,17,0,0,0,0);
        smg.RelativeLayoutParams(imv_weibo,
                75,75,0,0,0,0);
        smg.RelativeLayoutParams(imv_qq,
                75,75,0,0,0,0);
        smg.RelativeLayoutParams(imv_weixin,
                75,75,0,0,0,0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_login://登陆
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the button's window token before the login request
                // starts.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String username = etv_username.getText().toString().trim();
                String password = etv_password.getText().toString().trim();
                //是否请求登陆
                submit(username,password);
                break;
            case R.id.btn_register://注册
                Intent intent_register = new Intent(activity, RegistActivity.class);
                // Register and password recovery open the same RegistActivity; only the "title"
                // extra tells them apart.
                intent_register.putExtra("title","注册");
                startActivity(intent_register);
                break;
            case R.id.tv_forget://找回密码
                Intent intent_find = new Intent(activity,RegistActivity.class);
                intent_find.putExtra("title","找回密码");
                startActivity(intent_find);
                break;
            case R.id.imv_weibo://其他登陆方式————微博
                shouQuan(v,Blog);
                break;
            case R.id.imv_qq://其他登陆方式————qq
                shouQuan(v,QQ);
                break;
            case R.id.imv_weixin://其他登陆方式————微信
                shouQuan(v,Wechat);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Icons disabled in shouQuan are enabled again only here. The onError and onCancel
        // branches of handler do not re-enable them.
        imv_weibo.setEnabled(true);
        imv_qq.setEnabled(true);
        imv_weixin.setEnabled(true);
    }

    /*第三方授权*/
    public static final String QQ = "QQ";
    public static final String Blog = "Blog";
    public static final String Wechat = "Wechat";
    /**
     * Disabling the tapped icon blocks repeat taps from starting a second authorization while one
     * is pending. The platform is kept in this.type for ShareLogin.
     */
    private void shouQuan(View view,String type){
        view.setEnabled(false);
        this.type = type;
        showDialog("请稍候...");
        LoginAutho loginAutho = new LoginAutho(activity, platformActionListener);
        loginAutho.getAutho(this.type);
    }

    private final int onComplete = 0x112;
    private final int onError = 0x113;
    private final int onCancel = 0x114;
    /**
     * Each callback only stores data and posts a message, so the dialog, toast and navigation work
     * all happens in handler.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String,Object> res) {

            PlatformDb platformDb = platform.getDb();
            // Written here before the message is posted, so handler's onComplete branch sees the
            // platform id.
            other_uid = platformDb.getUserId();
            String username = platformDb.getUserName();
            String img = platformDb.getUserIcon();
            // Built with the platform's user name and icon and given type "other"; its user id is
            // filled in later from the server reply in share_login_handler.
            userInfo = new UserInfo("", username, "", img);
            userInfo.setType("other");
            handler.sendEmptyMessage(onComplete);
        }
        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            handler.sendEmptyMessage(onError);
        }
        @Override
        public void onCancel(Platform platform, int action) {
            handler.sendEmptyMessage(onCancel);

        }
    };

    private void ShareLogin(String other_uid, String type) {
        showDialog();
        ShareLoginControl shareLoginControl = new ShareLoginControl
                                                (share_login_handler,other_uid,type);
        shareLoginControl.login(activity);
        // Cleared once the request is issued, because ShareLoginControl already received the value
        // in its constructor.
        this.type = null;
    }

    private Handler share_login_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog closes for every reply, but only 200 leads anywhere; any other code just
            // returns to the login screen silently.
            dismissDialog();
            switch (msg.what){
                case 200:
                    // 记录,跳转
                    if(userInfo != null && msg.obj != null){
                        userInfo.setUser_id(msg.obj.toString());
                        UserInfoSp userInfoSp = new UserInfoSp(activity);
                        userInfoSp.save(userInfo);
                        Intent intent = new Intent(activity,BookrackActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }

        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called instead of onCreate when an existing instance receives a new intent; it fills
        // both boxes from the "phonenumber" and "password" extras.
        String pnum = intent.getStringExtra("phonenumber");
        String pwd = intent.getStringExtra("password");
        etv_username.setText(pnum);
        etv_password.setText(pwd);
    }

    /*软键盘事件*/
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false for every action, so the TextView's default handling still runs after the
        // checks below. On NEXT, that default moves focus to whatever view was just set as the
        // next focus.
        String username = "";
        switch (v.getId()){
            case R.id.etv_username:
                username = etv_username.getText().toString().trim();
                if(actionId == EditorInfo.IME_ACTION_NEXT){
                    if(TextUtils.equals(username,"")){
                        // Pointing the next focus at this same box keeps the cursor in the empty
                        // account box instead of moving on to the password.
                        v.setNextFocusForwardId(v.getId());
                        Toast.makeText(activity,
                                "请输入帐号",Toast.LENGTH_SHORT).show();
                    }else {
                        v.setNextFocusForwardId(R.id.etv_password);
                    }
                }
                break;
            case R.id.etv_password:
                //是否请求登陆
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    username = etv_username.getText().toString().trim();
                    String password = etv_password.getText().toString().trim();
                    submit(username,password);
                }
                break;
        }
        return false;
    }

    /*退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly. super.onKeyDown is never called, so no key gets the
        // activity's default handling here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return false;
    }
}
