/*
 * Shows the signed-in agent's binding: call mode, phone number, extension, reception queues and
 * speech language code, and lets the agent change the code or go offline. initData takes the
 * service info from SobotLoginTools and queries the binding. initInfo fills the views from the
 * response, or from saved preferences when the entity is null, and starts getExtensionList, whose
 * reply can overwrite the extension and code labels. Choosing a code in the reusable picker
 * updates the label and sends it with the stored ext through editLangCode. The offline button is
 * refused during an active call window or when the stored login status is "4"; otherwise it asks
 * for confirmation and sends RequestAgentLogout over STOMP.
 */
package com.sobot.callsdk.v6.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.dialog.SobotCallCommonDialog;
import com.sobot.callbase.model.PhoneType;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginBindEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.dialog.CallTipDialog;
import com.sobot.callsdk.dialog.SelectSpeechCodeDialog;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.List;

public class SignInInfoActivity extends SobotCallBaseActivity implements View.OnClickListener {

    private TextView tv_type, tv_mobile, tv_ext_num, tv_group, tv_code;
    private TextView btn_outline;
    private ImageView iv_code;
    /**
     * Set only when the binding query returns a non-null entity.
     */
    protected SobotLoginBindEntity loginBind;
    /**
     * Its service id is passed to every API call here, so initData stops before any request when
     * it is null.
     */
    private SobotServiceInfoModel serviceVo;
    /**
     * Extension sent with language code edits; taken from the binding or from preferences.
     */
    private String ext;
    private LinearLayout ll_phone, ll_code;
    private String langCode;
    private TextView sobot_text_title;
    private SelectSpeechCodeDialog selectSpeechCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_sign_info;
    }

    @Override
    protected void initView() throws InterruptedException {
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_ext_num = (TextView) findViewById(R.id.tv_ext_num);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_code = (TextView) findViewById(R.id.tv_code);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);

        btn_outline = (TextView) findViewById(R.id.btn_outline);

        sobot_text_title = findViewById(R.id.sobot_text_title);
        sobot_text_title.setVisibility(View.VISIBLE);
        sobot_text_title.setText(R.string.call_sign_info);

        btn_outline.setOnClickListener(this);
        iv_code.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Returning right after finish keeps the binding query from running with a null serviceVo.
        if (serviceVo == null) {
            finish();
            return;
        }
        //查询绑定信息
        zhiChiApi.queryLoginBindingInfo(this, serviceVo.getServiceId(), new SobotResultCallBack<SobotLoginBindEntity>() {

            @Override
            public void onSuccess(SobotLoginBindEntity sobotLoginBindEntity) {
                initInfo(sobotLoginBindEntity);
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    private void initInfo(SobotLoginBindEntity sobotLoginBindEntity){
        if(sobotLoginBindEntity != null) {
            loginBind = sobotLoginBindEntity;
            ext = sobotLoginBindEntity.getExt();
            tv_ext_num.setText(sobotLoginBindEntity.getExt());
            tv_mobile.setText(sobotLoginBindEntity.getPhone());
            List<QueueAgentCheckin> receptionQueues = sobotLoginBindEntity.getReceptionQueues();
            // Joins queue names with commas, for example "Sales,Support"; a null or empty list
            // shows "--".
            if (receptionQueues != null && receptionQueues.size() > 0) {
                StringBuilder queueName = new StringBuilder();
                for (int i = 0; i < receptionQueues.size(); i++) {
                    if (i != 0) {
                        queueName.append(",");
                    }
                    queueName.append(receptionQueues.get(i).getQueueName());
                }
                tv_group.setText(queueName.toString());
            } else {
                tv_group.setText("--");
            }
            // Runs after the labels are set, so its asynchronous reply can replace the extension
            // shown above.
            getExtensionList();
            // Defaults to 2 (app mode) and becomes 3 only when one phone type is both the default
            // and "pstn"; a list with a default app type and a non-default pstn type stays 2.
            int callWay = 2;
            List<PhoneType> phoneTypes = sobotLoginBindEntity.getPhoneTypes();
            for (int i = 0; phoneTypes != null && i < phoneTypes.size(); i++) {
                if(phoneTypes.get(i).isDefaultPhoneType() && "pstn".equals(phoneTypes.get(i).getPhoneType())) {
                    callWay = 3;
                }
            }
            setCallWay(callWay);
        }else {
            // Without a binding, every value comes from saved preferences, and the call mode
            // defaults to 3.
            setCallWay(CallSharedPreferencesUtils.getInstance(SignInInfoActivity.this).get("AgentLoginInput.phoneType", 3));
            ext = CallSharedPreferencesUtils.getInstance(SignInInfoActivity.this).get("AgentLoginInput.bindExt");
            String phone = CallSharedPreferencesUtils.getInstance(SignInInfoActivity.this).get("AgentLoginInput.bindMobile");
            String group = CallSharedPreferencesUtils.getInstance(SignInInfoActivity.this).get("AgentLoginInput.group");
            tv_ext_num.setText(ext);
            tv_mobile.setText(phone);
            tv_group.setText(group);
        }
    }

    /**
     * 3 shows the phone row and hides the language-code row; any other value does the opposite.
     */
    private void setCallWay(int callWay){
        if (callWay == 3) {
            // 电话坐席
            ll_code.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
            tv_type.setText(R.string.sobot_phone);
        } else {
            ll_code.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.GONE);
            tv_type.setText(R.string.call_source_app);
        }
    }

    /**
     * 获取分机列表
     */
    private void getExtensionList() {
        zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {

            @Override
            public void onSuccess(List<SobotExtensionEntity> extensionModelList) {
                // Each extension with bindStatus 1 is marked selected and its number and language
                // code are shown; if several match, the last one wins.
                if (extensionModelList != null) {
                    for (int i = 0; i < extensionModelList.size(); i++) {
                        SobotExtensionEntity extensionModel = extensionModelList.get(i);
                        if (extensionModel.getBindStatus() == 1) {
                            extensionModel.setSelect(true);
                            tv_ext_num.setText(extensionModel.getExt());
                            tv_code.setText(extensionModel.getLangCodeTxt());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_code) {
            // Created once with the current label as its initial code; later taps only refresh the
            // code before showing it.
            if(selectSpeechCodeDialog == null) {
                selectSpeechCodeDialog = new SelectSpeechCodeDialog(this, new SelectSpeechCodeDialog.SpeechCodeListener() {
                    @Override
                    public void setType(String type) {
                        langCode = type;
                        tv_code.setText(langCode);
                        editLangCode(langCode);
                    }
                }, tv_code.getText().toString());
            }else{
                selectSpeechCodeDialog.setCode(tv_code.getText().toString());
            }
            selectSpeechCodeDialog.show();
        } else if (v == btn_outline) {
            // Going offline is refused while the "call_status" float window is showing or while
            // the stored login status is "4".
            if (SobotFloatWindow.get("call_status") != null && SobotFloatWindow.get("call_status").isShowing()) {
                SobotToastUtil.showCustomToast(getApplicationContext(),getString(R.string.call_retcode_330035));
                return;
            }else if("4".equals(CallSharedPreferencesUtils.getInstance(SignInInfoActivity.this).get("sobot_call_loginStatus","0"))){
                SobotToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.sobot_error_switch_status));
                return;
            }
            new SobotCallCommonDialog(getResources().getString(R.string.call_sign_offline_tip),
                    getResources().getString(R.string.sobot_custom_offline),
                    new SobotCallCommonDialog.OnBtnClickListener() {
                        @Override
                        public void onClick()
                        {
                            // Service info is checked again at confirm time; if it is null, the
                            // dialog closes without sending anything.
                            if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                                //发送离线请求
                                String requestID = System.currentTimeMillis() + "";
                                String json = "{\n" +
                                        "    \"messageID\": \"RequestAgentLogout\",\n" +
                                        "    \"referenceID\": " + requestID + ",\n" +
                                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                        "    \"agentType\": \"1\",\n" +
                                        "    \"creationTime\": " + requestID + "\n" +
                                        "}\n";
                                // subscribe() is given no handlers, so the toast and finish follow
                                // right away without waiting for any server reply.
                                SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", json).subscribe();
                                SobotToastUtil.showToast(getApplicationContext(),
                                        getResources().getString(R.string.call_offline_success));
                                finish();
                            }
                        }
                    },
                    getResources().getString(R.string.sobot_btn_cancle),
                    null).show(getSupportFragmentManager(),"dialog");
        } else if (v == iv_code) {
            // Shows an explanatory tip for the language code; it can be dismissed with back or by
            // tapping outside.
            CallTipDialog tipDialog = new CallTipDialog(getString(R.string.call_speech_code_tip_top), getString(R.string.call_speech_code_tip));
            tipDialog.setCancelable(true);
            tipDialog.show(getSupportFragmentManager(), "tipDialog");
        }
    }

    private void editLangCode(final String lang_code) {
        // On failure the server's description is shown, or an empty toast when it is missing.
        zhiChiApi.editExtsLangCode(this, serviceVo.getServiceId(), "1", ext, lang_code, new SobotResultCallBack<SobotExtensionEntity>() {
            @Override
            public void onSuccess(SobotExtensionEntity sobotExtensionEntity) {
                SobotToastUtil.showToast(SignInInfoActivity.this.getApplicationContext(), getString(R.string.sobot_call_edit_success));
            }

            @Override
            public void onFailure(Exception e, String des) {
                SobotToastUtil.showToast(SignInInfoActivity.this.getApplicationContext(), TextUtils.isEmpty(des)?"" : des);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the picker window from staying attached to a destroyed activity.
        if(selectSpeechCodeDialog != null && selectSpeechCodeDialog.isShowing()){
            selectSpeechCodeDialog.dismiss();
        }
        super.onDestroy();
    }
}
