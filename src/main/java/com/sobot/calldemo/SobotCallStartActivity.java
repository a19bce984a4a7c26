/*
 * Demo screen with four buttons that drive the call SDK through ZCSobotCallApi. The init button
 * initialises the SDK and optionally applies custom hosts. The start button refuses to run unless
 * a "sobot_call_key_init" flag in SobotApplication is true, then logs in with the account and
 * either a password or a token. Logout needs only the account, and the last button opens the
 * interface test screen. Every input is read and trimmed at click time rather than cached.
 */
package com.sobot.calldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.model.SobotCallConfigEntity;
import com.sobot.callsdk.utils.SobotApplication;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.widget.ui.toast.SobotToastUtil;

public class SobotCallStartActivity extends Activity implements View.OnClickListener {
    //启动服务
    private TextView ac_demo_start_tv;
    //初始化SDK
    private TextView ac_demo_init_tv;
    //登出
    private TextView ac_demo_logout_tv;
    //接口调用
    private TextView ac_demo_tnterface_tv;

    private EditText account;
    private EditText password;
    private EditText token;
    private EditText host;
    private EditText host2;
    private EditText host3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_start_demo);
        ac_demo_start_tv = (TextView) findViewById(R.id.ac_demo_start_tv);
        ac_demo_start_tv.setOnClickListener(this);
        ac_demo_init_tv = (TextView) findViewById(R.id.ac_demo_init_tv);
        ac_demo_init_tv.setOnClickListener(this);
        ac_demo_logout_tv = (TextView) findViewById(R.id.ac_demo_logout_tv);
        ac_demo_logout_tv.setOnClickListener(this);
        ac_demo_tnterface_tv = (TextView) findViewById(R.id.ac_demo_tnterface_tv);
        ac_demo_tnterface_tv.setOnClickListener(this);
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        host = (EditText) findViewById(R.id.host);
        host2 = (EditText) findViewById(R.id.host2);
        host3 = (EditText) findViewById(R.id.host3);
        token = (EditText) findViewById(R.id.token);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_demo_start_tv:
                // A missing flag and a false flag show the same toast. The cast assumes the stored
                // value is a Boolean.
                if (SobotApplication.getmInstance().get("sobot_call_key_init") != null) {
                    if (!(Boolean)(SobotApplication.getmInstance().get("sobot_call_key_init"))) {
                        SobotToastUtil.showToast(SobotCallStartActivity.this, "请先初始化SDK后再启动");
                        return;
                    }
                } else {
                    SobotToastUtil.showToast(SobotCallStartActivity.this, "请先初始化SDK后再启动");
                    return;
                }

                if (TextUtils.isEmpty(account.getText().toString().trim())) {
                    SobotToastUtil.showCustomToast(SobotCallStartActivity.this, "账号不能为空");
                    return;
                }
                // This check fails only when both fields are blank, so either one alone is enough
                // to continue.
                if (TextUtils.isEmpty(password.getText().toString().trim()) && TextUtils.isEmpty(token.getText().toString().trim())) {
                    SobotToastUtil.showCustomToast(SobotCallStartActivity.this, "密码或者token至少一个不能为空");
                    return;
                }
                // A password takes precedence: with password "abc" and token "t1", startWithAcount
                // is used and the token is ignored.
                if (!TextUtils.isEmpty(password.getText().toString().trim())) {
                    ZCSobotCallApi.startWithAcount(SobotCallStartActivity.this, account.getText().toString().trim(), password.getText().toString().trim(), null);
                } else if (!TextUtils.isEmpty(token.getText().toString().trim())) {
                    ZCSobotCallApi.startWithToken(SobotCallStartActivity.this, token.getText().toString().trim(), null);
                }
                break;
            case R.id.ac_demo_init_tv:
                //初始化
                ZCSobotCallApi.init(SobotApplicgtion.applicgtion);
                // Custom hosts are applied only when all three fields are filled. If any field is
                // blank, host setup is skipped and the success toast still appears.
                if (!TextUtils.isEmpty(host.getText().toString().trim()) && !TextUtils.isEmpty(host2.getText().toString().trim()) && !TextUtils.isEmpty(host3.getText().toString().trim())) {
                    if (!host.getText().toString().trim().startsWith("http") || !host2.getText().toString().trim().startsWith("http")) {
                        SobotToastUtil.showCustomToast(SobotCallStartActivity.this, "请输入http或者https开头的域名");
                        return;
                    }
                    SobotCallConfigEntity sobotCallConfigEntity = new SobotCallConfigEntity();
                    sobotCallConfigEntity.setOpenApiHost(host.getText().toString().trim());
                    sobotCallConfigEntity.setCallApiHost(host2.getText().toString().trim());
                    sobotCallConfigEntity.setStompSocketUri(host3.getText().toString().trim());
                    // The Janus socket URI and the SIP proxy are fixed here instead of being read
                    // from the fields.
                    sobotCallConfigEntity.setJanusSocketUri("wss://rtc.example");
                    sobotCallConfigEntity.setSipProxy("sip:192.168.30.68:5060");
                    ZCSobotCallApi.setHost(SobotApplicgtion.applicgtion, sobotCallConfigEntity);
                }
                SobotToastUtil.showToast(SobotCallStartActivity.this, "SDK初始化成功");
                break;
            case R.id.ac_demo_logout_tv:
                // Logout checks only the account field and does not require the SDK init flag.
                if (TextUtils.isEmpty(account.getText().toString().trim())) {
                    SobotToastUtil.showCustomToast(SobotCallStartActivity.this, "账号不能为空");
                } else {
                    ZCSobotCallApi.out(SobotCallStartActivity.this, account.getText().toString().trim(), new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode sobotResultCode, String msg, Object o) {

                        }
                    });
                }
                break;
            case R.id.ac_demo_tnterface_tv:
                // The test screen opens without checking the init flag.
                startActivity(new Intent(SobotCallStartActivity.this, SobotCallInterfaceTestActivity.class));
                break;

        }
    }
}
