/*
 * Dialog-style screen for choosing how calls are answered: by mobile phone or by SIP phone.
 * Picking an option returns RESULT_OK with the matching call-mode int under "type" and its
 * displayed label under "typeName". Cancel finishes without calling setResult, so the caller
 * receives RESULT_CANCELED and no data.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotDialogBaseActivity;
import com.sobot.callsdk.utils.SobotCallConstant;

public class SobotAnswerModeChooseActivity extends SobotDialogBaseActivity implements View.OnClickListener {

    private TextView tv_answer_mode_phone,tv_answer_mode_sip;
    private LinearLayout ll_cancle;

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_dialog_answer_mode_choose;
    }

    @Override
    protected void initView() {
        tv_answer_mode_phone = (TextView) findViewById(R.id.tv_answer_mode_phone);
        tv_answer_mode_sip = (TextView) findViewById(R.id.tv_answer_mode_sip);
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        tv_answer_mode_phone.setOnClickListener(this);
        tv_answer_mode_sip.setOnClickListener(this);
        ll_cancle.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; the phone choice returns CALL_MODEL_PHONE (3) and the SIP
        // choice returns CALL_MODEL_SIP (2).
        if (v.getId() == tv_answer_mode_phone.getId()) {
            Intent intent = new Intent();
            intent.putExtra("type", SobotCallConstant.CALL_MODEL_PHONE);
            intent.putExtra("typeName", tv_answer_mode_phone.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == tv_answer_mode_sip.getId()) {
            Intent intent = new Intent();
            intent.putExtra("type", SobotCallConstant.CALL_MODEL_SIP);
            intent.putExtra("typeName", tv_answer_mode_sip.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == ll_cancle.getId()) {
            //点击取消,什么也不做
            finish();
        }

    }
}
