/*
 * Feedback screen with a text box for the feedback and one for a contact phone, and a "提交" button
 * in the title bar; tapping that button reads both boxes and then calls requestData.
 */
package com.fennotix.arbook.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;

/*意见和反馈*/
public class AdviceActivity extends TitleActivity{

    /*输入反馈*/
    private EditText etv_advice;
    /*输入联系电话*/
    private EditText etv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        showBackwardView(true);
        setTitle("反馈");
        showForwardViewText("提交", true);

        // Must run after setContentView, because findViewById looks the two boxes up in the layout
        // inflated there.
        initView();
    }

    @Override
    protected void onForward(View mForwardView) {
        super.onForward(mForwardView);
        String advice = etv_advice.getText().toString();
        String phone = etv_phone.getText().toString();
        //提交
        requestData();
    }
    /*数据请求*/
    private void requestData(){

    }

    /*初始化控件*/
    private void initView() {
        etv_advice = (EditText)findViewById(R.id.etv_advice);
        etv_phone = (EditText)findViewById(R.id.etv_phone);

    }

}
