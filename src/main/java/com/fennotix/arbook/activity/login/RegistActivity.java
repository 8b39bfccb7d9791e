/*
 * Collects a phone number and an SMS verification code, then either asks the server to recover the
 * password or passes the number, code and verification id on to SetPwdActivity. Tapping the code
 * button calls send, which starts this activity as a Runnable on a new thread for a 60-second
 * countdown and asks GetVifCodeControl for a code. handler_code keeps the returned VifCodeBean,
 * and next checks the typed code against it locally before going further. already_send blocks
 * repeat requests until handler_time receives 0. The title extra picks the flow: recovery, modify
 * (phone number prefilled and locked), or any other title, which forwards to SetPwdActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.arbook.Bean.login.VifCodeBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.control.login.FindPwdControl;
import com.fennotix.arbook.control.login.GetVifCodeControl;

/**
 * 应用注册界面
 * 
 * @Package com.fennotix.arbook.activity.login
 * @title RegistActivity
 */
public class RegistActivity extends TitleActivity implements Runnable,
        TextView.OnEditorActionListener {
    /**
     * Countdown length in seconds; run posts the values TIME_OUT down to 0 to handler_time, one
     * each second.
     */
    private final int TIME_OUT = 60;

    /**
     * Title from the launching intent; it is compared with findpwd and motifypwd to choose the
     * flow and is forwarded to SetPwdActivity under TITLE.
     */
    private String title;
    /**
     * 找回密码
     */
    private String findpwd = "找回密码";
    /**
     * 修改密码
     */
    private String motifypwd = "修改密码";

    private LinearLayout ll_regist_all;
    private EditText etv_pnum;
    private EditText etv_vcode;
    private ImageView imv_line_pnum;
    private ImageView imv_line_vcode;
    private RelativeLayout rl_vcode;
    private Button btn_get_vcode;
    private RelativeLayout rl_next;
    private Button btn_next;

    /**
     * 短信验证码
     */
    private VifCodeBean vifCodeBean;

    /**
     * 请求参数
     */
    public static final String PHONENUMBER = "phonenumber";
    /**
     * Intent extra keys that SetPwdActivity reads back; PASSWORD is used only when SetPwdActivity
     * opens LoginActivity.
     */
    public static final String VERIFICATION_ID = "verification_id";
    public static final String VERIFICATION_CODE = "verification_code";
    public static final String PASSWORD = "password";

    /**
     * 界面title
     */
    public static final String TITLE = "title";

    /**
     * True from a send request until the countdown posts 0; while it is set, the code button only
     * shows a toast and requests nothing.
     */
    private boolean already_send = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // initData must run before initView, because initView compares title to decide whether to
        // lock the phone field.
        initData();
        showBackwardView(true);
        initView();
        fitScreen();
    }

    /**
     * 初始化数据
     * 
     * @Title initData
     * @Return void
     * @Exception
     */
    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE);
        setTitle(title);
    }

    /**
     * 初始化视图
     * 
     * @Title initView
     * @Return void
     * @Exception
     */
    private void initView() {
        ll_regist_all = (LinearLayout) findViewById(R.id.ll_regist_all);
        etv_pnum = (EditText) findViewById(R.id.etv_pnum);
        etv_vcode = (EditText) findViewById(R.id.etv_vcode);
        imv_line_pnum = (ImageView) findViewById(R.id.imv_line_pnum);
        imv_line_vcode = (ImageView) findViewById(R.id.imv_line_vcode);
        rl_vcode = (RelativeLayout) findViewById(R.id.rl_vcode);
        btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        btn_next = (Button) findViewById(R.id.btn_next);

        btn_get_vcode.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        etv_pnum.setOnEditorActionListener(this);
        etv_vcode.setOnEditorActionListener(this);

        setDialogTitle("请稍候");

        // The stored mobile number is used only in modify mode below.
        String shoujihao = new UserInfoSp(activity).get().getMobile();

        // In modify mode the phone field shows the stored number and is disabled, so the code can
        // only be requested for that number.
        if (TextUtils.equals(title, motifypwd)) {
            etv_pnum.setText(shoujihao);
            etv_pnum.setEnabled(false);
        }
    }

    /**
     * 适应屏幕
     * 
     * @Title fitScreen
     * @Return void
     * @Exception
     */
    private void fitScreen() {
        smg.LinearLayoutParams(ll_regist_all, 0, 0, 85, 70, 70, 0);
        smg.RelativeLayoutParams(etv_pnum, 0, 0, 0, 30, 0, 0);
        smg.RelativeLayoutParams(imv_line_pnum, 0, 0, 23, 0, 0, 0);
        smg.LinearLayoutParams(rl_vcode, 0, 0, 52, 0, 0, 0);
        smg.RelativeLayoutParams(etv_vcode, 0, 0, 0, 30, 0, 0);
        smg.RelativeLayoutParams(imv_line_vcode, 0, 0, 23, 0, 0, 0);
        smg.RelativeLayoutParams(btn_get_vcode, 0, 50, 0, 8, 0, 0);
        smg.LinearLayoutParams(rl_next, 0, 78, 229, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // 获取验证码
        case R.id.btn_get_vcode:
            // A second tap during the countdown is refused, which prevents a second thread and a
            // second code request.
            if (already_send) {
                Toast.makeText(activity, "短信已发送请注意接收", Toast.LENGTH_SHORT)
                        .show();
            } else {
                String phone = etv_pnum.getText().toString().trim();
                send(phone);
            }
            break;
        // 下一步
        case R.id.btn_next:
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            String pnum = etv_pnum.getText().toString().trim();
            String vcode = etv_vcode.getText().toString().trim();
            next(pnum, vcode);
            break;
        }
    }

    /**
     * 发送验证码
     * 
     * @Title send
     * @Return void
     * @Exception
     */
    private void send(String pnum) {
        // The flag is set first and cleared again for an empty number, so an empty input does not
        // lock the button for 60 seconds.
        already_send = true;
        if (TextUtils.equals(pnum, "")) {
            Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
            already_send = false;
        } else {
            // The countdown starts before the request and does not depend on its outcome; the
            // button unlocks only when the countdown reaches 0.
            new Thread(this).start();

            GetVifCodeControl code_control = new GetVifCodeControl(
                    handler_code, pnum);
            code_control.get(activity);
        }
    }

    /**
     * 下一步
     * 
     * @Title next
     * @param pnum
     * @param vcode
     * @Return void
     * @Exception
     */
    private void next(String pnum, String vcode) {
        // 手机号，验证码都输入完成
        if ((!TextUtils.equals(pnum, "")) && (!TextUtils.equals(vcode, ""))) {
            // A null bean means handler_code has not yet received a 200 reply, so there is no code
            // to compare against.
            if (vifCodeBean != null) {
                //手机号和验证码不匹配
                if (!TextUtils.equals(vcode, vifCodeBean.getCode())) {
                    Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
                    // 验证码无误
                } else {
                    // 找回密码
                    if (TextUtils.equals(title, findpwd)) {
                        // Recovery mode: the server call receives the id and code, and
                        // handler_find handles the reply and dismisses the dialog.
                        showDialog();
                        FindPwdControl fcontrol = new FindPwdControl(
                                handler_find, pnum, vifCodeBean.getId(), vcode);
                        fcontrol.find(activity);
                    } else {
                        // Any other title continues to SetPwdActivity with the number, id, code
                        // and title; finish removes this screen from the back stack.
                        Intent next_intent = new Intent(activity,
                                SetPwdActivity.class);
                        next_intent.putExtra(PHONENUMBER, pnum);
                        next_intent.putExtra(VERIFICATION_ID,
                                vifCodeBean.getId());
                        next_intent.putExtra(VERIFICATION_CODE, vcode);
                        next_intent.putExtra(TITLE, title);
                        startActivity(next_intent);
                        finish();
                    }
                }
            } else {
                Toast.makeText(activity, "验证码失效，请重新获取", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(activity, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only what == 200 is handled; any other reply leaves vifCodeBean as it was, which may still
     * hold a code from an earlier request.
     */
    private Handler handler_code = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200:
                vifCodeBean = (VifCodeBean) msg.obj;
                break;
            }
        }
    };

    /**
     * msg.what carries the seconds left: 60 shows "60s", and 0 clears already_send and restores
     * the button label.
     */
    private Handler handler_time = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                btn_get_vcode.setText(msg.what + "s");
            } else {
                already_send = false;
                btn_get_vcode.setText("获取验证码");
            }
        }
    };

    @Override
    public void run() {
        try {
            // The loop runs from 60 down to 0 inclusive, which gives 61 one-second sleeps; the
            // last pass already posts 0.
            for (int i = TIME_OUT; i >= 0; i--) {
                try {
                    Thread.sleep(1000);
                    handler_time.sendEmptyMessage(i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop early; the finally block still posts 0, so the
                    // button is always reset.
                    break;
                }
            }

        } finally {
            // 倒计时结束或中断时，重置获取验证码按钮
            handler_time.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String pnum = etv_pnum.getText().toString().trim();
        // Only IME_ACTION_NEXT is handled. An empty field sets its own id as the next focus, so
        // focus stays where it is.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            switch (v.getId()) {
            case R.id.etv_pnum:
                if (TextUtils.equals(pnum, "")) {
                    v.setNextFocusForwardId(v.getId());
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    v.setNextFocusForwardId(R.id.etv_vcode);
                }
                break;

            case R.id.etv_vcode:
                String vcode = etv_vcode.getText().toString().trim();
                if (TextUtils.equals(vcode, "")) {
                    v.setNextFocusForwardId(v.getId());
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-empty code on the code field runs the same check as the next button,
                    // using the phone number read above.
                    next(pnum,vcode);
                }
                break;
            }
        }
        // Returning false lets the default editor handling run, so focus moves to the id set
        // above.
        return false;
    }

    /**
     * 找回密码
     */
    private Handler handler_find = new Handler() {
        // On 200, the user is sent to LoginActivity and this screen is finished. The dialog is
        // dismissed for every message code, including the ones not handled.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 请求成功
            case 200:
                Toast.makeText(activity, "短信已发送到您的手机，请注意查收", Toast.LENGTH_SHORT)
                        .show();
                Intent intent_login = new Intent(activity, LoginActivity.class);
                startActivity(intent_login);
                finish();
                break;

            }
            dismissDialog();
        };
    };

}
