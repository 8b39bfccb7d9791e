/*
 * Sets the password as the last step after RegistActivity. It reads the phone number, verification
 * id, code and parent title from the intent and checks that the two password fields match. It then
 * sends RegistControl when the title is "注册" and ModifyPwdControl otherwise. handler receives the
 * reply: 200 opens LoginActivity with the phone number and the new password, and 500 shows the
 * server's message.
 */
package com.fennotix.arbook.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.control.login.ModifyPwdControl;
import com.fennotix.arbook.control.login.RegistControl;

/**
 * 设置密码界面
 * 
 * @Package com.fennotix.arbook.activity.login
 * @title SetPwdActivity
 */
public class SetPwdActivity extends TitleActivity implements TextView.OnEditorActionListener {
	private LinearLayout ll_setpwd_all;
	private EditText etv_pwd;
	private EditText etv_ensure_pwd;
	private ImageView imv_line_1;
	private RelativeLayout rl_ensure_pwd;
	private ImageView imv_line_2;
	private RelativeLayout rl_complete;
	private Button btn_complete;

	/**
	 * Filled by initData from the RegistActivity extras; they are null if this screen is started
	 * without them.
	 */
	private String pnum;
	private String vif_id;
	private String vif_code;
	private String parent_title;
	/**
	 * Set by complete just before the request so that handler can pass it on to LoginActivity.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		setTitle("设置密码");

		showBackwardView(true);

		initData();
		initView();
		fitScreen();
	}

	private void initData() {
		Intent intent = getIntent();
		pnum = intent.getStringExtra(RegistActivity.PHONENUMBER);
		vif_id = intent.getStringExtra(RegistActivity.VERIFICATION_ID);
		vif_code = intent.getStringExtra(RegistActivity.VERIFICATION_CODE);
		parent_title = intent.getStringExtra(RegistActivity.TITLE);
	}

	/**
	 * 初始化视图
	 * 
	 * @Title initView
	 * @Return void
	 * @Exception
	 */
	private void initView() {
		ll_setpwd_all = (LinearLayout) findViewById(R.id.ll_setpwd_all);
		etv_pwd = (EditText) findViewById(R.id.etv_pwd);
		etv_ensure_pwd = (EditText) findViewById(R.id.etv_ensure_pwd);
		imv_line_1 = (ImageView) findViewById(R.id.imv_line_1);
		rl_ensure_pwd = (RelativeLayout) findViewById(R.id.rl_ensure_pwd);
		imv_line_2 = (ImageView) findViewById(R.id.imv_line_2);
		rl_complete = (RelativeLayout) findViewById(R.id.rl_complete);
		btn_complete = (Button) findViewById(R.id.btn_complete);

		btn_complete.setOnClickListener(this);

		etv_pwd.setOnEditorActionListener(this);
		etv_ensure_pwd.setOnEditorActionListener(this);

		setDialogTitle("正在提交");
	}

	/**
	 * 适应屏幕
	 * 
	 * @Title fitScreen
	 * @Return void
	 * @Exception
	 */
	private void fitScreen() {
		smg.LinearLayoutParams(ll_setpwd_all, 0, 0, 85, 70, 70, 0);
		smg.RelativeLayoutParams(etv_pwd, 0, 0, 0, 60, 0, 0);
		smg.RelativeLayoutParams(etv_ensure_pwd, 0, 0, 0, 60, 0, 0);
		smg.RelativeLayoutParams(imv_line_1, 0, 0, 23, 0, 0, 0);
		smg.LinearLayoutParams(rl_ensure_pwd, 0, 0, 52, 0, 0, 0);
		smg.RelativeLayoutParams(imv_line_2, 0, 0, 23, 0, 0, 0);
		smg.LinearLayoutParams(rl_complete, 0, 78, 229, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 完成按钮
		case R.id.btn_complete:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Passwords are not trimmed, unlike the fields in RegistActivity, so leading and
			// trailing spaces count.
			String pwd = etv_pwd.getText().toString();
			String ensure_pwd = etv_ensure_pwd.getText().toString();
			complete(pwd, ensure_pwd);
			break;
		}
	}

	/**
	 * 完成
	 * 
	 * @Title complete
	 * @Return void
	 * @Exception
	 */
	private void complete(String pwd, String ensure_pwd) {
		// Checks run in order: empty password, empty confirmation, then mismatch. For example,
		// "abc" and "abd" reach the third check and show the mismatch toast.
		if (TextUtils.equals(pwd, "")) {
			Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.equals(ensure_pwd, "")) {
			Toast.makeText(activity, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd, ensure_pwd)) {
			Toast.makeText(activity, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			password = pwd;
			// 检查网络
			if (Config.checkNet(activity)) {
				showDialog();

				// Any title other than "注册" is treated as a password change and uses
				// ModifyPwdControl with the same arguments.
				if (TextUtils.equals(parent_title, "注册")) {
					RegistControl control = new RegistControl(handler, pnum, pwd, vif_id, vif_code);
					control.regist(activity);
				} else {
					ModifyPwdControl mcontrol = new ModifyPwdControl(handler, pnum, pwd, vif_id, vif_code);
					mcontrol.modify(activity);
				}
			} else {
				Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String pwd = etv_pwd.getText().toString();
		// The first field reacts only to NEXT and the confirmation field only to DONE, which
		// submits like the complete button.
		switch (v.getId()) {
		case R.id.etv_pwd:
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				if (TextUtils.equals(pwd, "")) {
					v.setNextFocusForwardId(v.getId());
					Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					v.setNextFocusForwardId(R.id.etv_ensure_pwd);
				}
			}
			break;

		case R.id.etv_ensure_pwd:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String ensure_pwd = etv_ensure_pwd.getText().toString();
				complete(pwd, ensure_pwd);
			}
			break;
		}
		// Returning false keeps the default editor action, so focus follows the next-focus id set
		// above.
		return false;
	}

	/**
	 * 注册，修改密码请求
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed before the switch, so it closes for every reply code.
			dismissDialog();
			switch (msg.what) {
			// 请求成功
			case 200:
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra(RegistActivity.PHONENUMBER, pnum);
				intent.putExtra(RegistActivity.PASSWORD, password);
				startActivity(intent);
				finish();
				break;

			// 请求失败
			case 500:
				// A 500 reply with a null or empty message shows nothing.
				if (msg.obj != null) {
					String info = msg.obj.toString();
					if (!info.isEmpty()) {
						Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
					}
				}
				break;

			}
		};
	};
}
