/*
 * Shows a dialog-style screen where the agent picks an answer mode, an extension or phone number
 * and a login status, then hands the choices back to the screen that opened it. initView loads the
 * service info and callV6Flag, and initData then, unless callV6Flag is 1, asks the server for the
 * agent's login model and SIP details. That lookup stores the SIP values in
 * CallSharedPreferencesUtils and can lock the screen to callWay 3. The answer-mode and status rows
 * open child screens under request codes 4096 and 4097, and onActivityResult writes callWay,
 * statusType and the visible rows from their results. Submit checks these fields and returns them
 * with setResult.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.api.SobotCallBaseCodeThird;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.activity.SobotDialogBaseActivity;
import com.sobot.callsdk.api.SobotCallService;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.model.SobotAgentEntity;
import com.sobot.callsdk.model.SobotCall3Response;
import com.sobot.callsdk.model.SobotCallCenterStatus;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.SobotCallApiUtils;
import com.sobot.callsdk.widget.SobotSettingItemView;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录方式选择界面
 */
public class SobotLoginChooseActivity extends SobotDialogBaseActivity implements View.OnClickListener {
    private LinearLayout ll_cancle;
    private TextView tv_submit;
    private SobotSettingItemView sit_answer_mode;//应答方式
    private SobotSettingItemView sit_extension_account;//分机信息

    private SobotSettingItemView sit_login_status;//状态

    private TextView tv_answer_mode_des;

    private SobotSettingItemView sit_phone_number;//应答方式电话号码
    private View view_split_extension_account, view_split_phone_number; //应答方式电话号码和分机信息的分割线

    private SobotCallService zhiChiApi = null;
    /**
     * -1 means no answer mode is chosen yet; submit refuses any negative value, and both the SIP
     * lookup and the 4096 result overwrite it.
     */
    private int callWay = -1;
    private String callWayName;
    private SobotAgentEntity mAgentEntity;
    private CallSipModel mSipModel;//sip信息
    private List<SobotExtensionEntity> mExtensionModelList;//分机号码列表
    /**
     * Stays 0 when no service info exists, so any value other than 1 takes the non-V6 branches
     * that fetch SIP details and the status list.
     */
    private int callV6Flag;
    /**
     * Never null after initView, because an empty model replaces a missing one, so later
     * getPhoneNo calls need no null check.
     */
    private SobotServiceInfoModel serviceVo;//话机配置信息

    /**
     * Both are filled only from the 4097 result; an empty statusType blocks submit.
     */
    private String statusType, statusTypeName;//当前选中的状态

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_login_choose;
    }

    /**
     * Creates the service once, on first use, inside a lock on SobotCallBaseActivity.class, and
     * returns the same instance on every later call.
     */
    @Override
    public SobotCallService getZhiChiApi() {
        if (zhiChiApi == null) {
            synchronized (SobotCallBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotCallServiceFactory.createZhiChiApi(getSobotBaseContext());
                }
            }
        }
        return zhiChiApi;
    }

    @Override
    protected void initView() {
        // Assigned here so that getSipModel in initData and the status-row click can use zhiChiApi
        // directly.
        zhiChiApi = getZhiChiApi();
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        sit_answer_mode = (SobotSettingItemView) findViewById(R.id.sit_answer_mode);
        sit_extension_account = (SobotSettingItemView) findViewById(R.id.sit_extension_account);
        sit_login_status = (SobotSettingItemView) findViewById(R.id.sit_login_status);
        tv_answer_mode_des = (TextView) findViewById(R.id.tv_answer_mode_des);
        sit_phone_number = (SobotSettingItemView) findViewById(R.id.sit_phone_number);
        view_split_phone_number = findViewById(R.id.view_split_phone_number);
        view_split_extension_account = findViewById(R.id.view_split_extension_account);
        sit_answer_mode.setOnClickListener(this);
        sit_extension_account.setOnClickListener(this);
        sit_login_status.setOnClickListener(this);

        ll_cancle.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // With no stored service info, callV6Flag keeps its default of 0, so initData still runs
        // the SIP lookup.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            callV6Flag = serviceVo.getCallV6Flag();
        } else {
            serviceVo = new SobotServiceInfoModel();
        }

    }

    @Override
    protected void initData() {
        // V6 accounts skip the server lookup, so mSipModel stays null and the rows keep their
        // layout defaults until the agent picks a mode.
        if (callV6Flag != 1) {
            getSipModel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == sit_answer_mode.getId()) {
            Intent intent = new Intent(getSobotBaseActivity(), SobotAnswerModeChooseActivity.class);
            // The chosen mode comes back in onActivityResult under 4096, as the extras "type" and
            // "typeName".
            startActivityForResult(intent, 4096);
        } else if (v.getId() == sit_extension_account.getId()) {
        } else if (v.getId() == sit_login_status.getId()) {
            // The status row only reacts for non-V6 accounts; for V6 a click does nothing.
            if (callV6Flag != 1) {
                SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, this, getSobotBaseActivity(), new SobotResultCallBack<SobotCall3Response<SobotCallCenterStatus>>() {
                    @Override
                    public void onSuccess(SobotCall3Response<SobotCallCenterStatus> call3Response) {
                        // The list is passed on only when the response, its item and its data are
                        // all present; otherwise no screen opens.
                        if (call3Response != null && call3Response.item != null && call3Response.item.getData() != null) {
                            ArrayList<SobotCallCenterStatus> lstiveChatGroup = call3Response.item.getResult();
                            Intent intent = new Intent(getSobotBaseActivity(), SobotLoginStatusChooseActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("callStatusList", lstiveChatGroup);
                            intent.putExtras(mBundle);
                            startActivityForResult(intent, 4097);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String s) {
                        // On failure the status screen still opens, but without "callStatusList",
                        // so it shows only its built-in states.
                        Intent intent = new Intent(getSobotBaseActivity(), SobotLoginStatusChooseActivity.class);
                        startActivityForResult(intent, 4097);
                    }
                });
            }

        } else if (v.getId() == ll_cancle.getId()) {
            finish();
        } else if (v.getId() == tv_submit.getId()) {
            // Checks run in order and stop at the first failure with a toast: answer mode, then
            // the row that mode needs, then the status.
            if (callWay < 0) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_please_choose_answer_mode));
                return;
            }
            // callWay 3 needs a non-blank phone row, and every other mode needs an extension; for
            // example callWay 2 with a blank extension row shows the choose-extension toast and
            // returns.
            if (callWay == 3) {
                if (TextUtils.isEmpty(sit_phone_number.getTextByTrim())) {
                    SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_login_no_bind_phone));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(sit_extension_account.getTextByTrim())) {
                    SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_please_choose_extension_account));
                    return;
                }
            }
            if (TextUtils.isEmpty(statusType)) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_please_choose_login_status));
                return;
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("callWay", callWay);
            resultIntent.putExtra("statusType", statusType);
            resultIntent.putExtra("statusTypeName", statusTypeName);
            // The caller receives callPhone from the agent entity for V6 accounts and from the
            // service info otherwise, along with callWay and the status pair.
            if (callV6Flag == 1) {

                resultIntent.putExtra("callPhone", mAgentEntity.getPhone());
            } else {

                resultIntent.putExtra("callPhone", serviceVo.getPhoneNo());
            }

            setResult(RESULT_OK, resultIntent);
            finish();
        }


    }

    /**
     * 获取分机信息
     */
    private void getSipModel() {
        // Runs in two steps: the login-model call decides the path, and only a 0.0 item leads to
        // the SIP-details call. Failures in either call leave the screen unchanged.
        zhiChiApi.appAgentLoginModel(SobotLoginChooseActivity.this, getSobotBaseActivity(), new SobotResultCallBack<SobotCallBaseCodeThird>() {

            @Override
            public void onSuccess(SobotCallBaseCodeThird codeThird) {
                // Only a response whose retCode equals "000000" changes anything; any other code,
                // or a null response, is ignored.
                if (codeThird != null && "000000".equals(codeThird.getRetCode())) {
                    Double loginStatus = (Double) codeThird.getItem();
                    if (0.0 == loginStatus) {
                        //获取分机信息
                        zhiChiApi.appGetSipMsg(this, getSobotBaseActivity(), null, new SobotResultCallBack<CallSipModel>() {
                            @Override
                            public void onSuccess(CallSipModel callSipModel) {
                                // Kept so that a later pick of callWay 2 in onActivityResult can
                                // show this agent number.
                                mSipModel = callSipModel;

                                if (callSipModel != null) {
                                    // These preference keys ("sip_number", "sip_pwd",
                                    // "sip_service_ip", "sip_rerver_scheme") are the same ones the
                                    // extension results in onActivityResult overwrite.
                                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number", callSipModel.getAgentNumber());
                                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", callSipModel.getAgentPwd());
                                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", callSipModel.getServerIP());

                                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", callSipModel.getServerScheme());
                                    // With scheme "2" the agent may still choose the answer mode,
                                    // and the extension row is locked to the fetched number. Any
                                    // other scheme is stored as "0" and fixes the screen on the
                                    // phone path with callWay 3.
                                    if ("2".equals(callSipModel.getServerScheme())) {
                                        sit_answer_mode.setRightImgShow(true);
                                        sit_answer_mode.setClickable(true);
                                        sit_extension_account.setClickable(false);
                                    } else {
                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "0");
                                        sit_phone_number.setText(serviceVo.getPhoneNo());
                                        sit_phone_number.setRightImgShow(false);
                                        sit_phone_number.setClickable(false);
                                        sit_phone_number.setVisibility(View.VISIBLE);
                                        view_split_phone_number.setVisibility(View.VISIBLE);
                                        sit_answer_mode.setText(getResources().getString(R.string.sobot_phone));
                                        sit_answer_mode.setRightImgShow(false);
                                        sit_answer_mode.setClickable(false);
                                        tv_answer_mode_des.setText(getResources().getString(R.string.sobot_phone_dec_text));
                                        tv_answer_mode_des.setVisibility(View.VISIBLE);
                                        sit_extension_account.setVisibility(View.GONE);
                                        view_split_extension_account.setVisibility(View.GONE);
                                        // Preset so that submit skips the mode check and validates
                                        // the phone row instead.
                                        callWay = 3;

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String s) {
                            }
                        });
                    } else {

                        // Any login status other than 0.0 also forces the phone path: scheme "0",
                        // extension row hidden, the service phone number shown and locked, and
                        // callWay 3.
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "0");
                        sit_extension_account.setText(serviceVo.getPhoneNo());
                        sit_extension_account.setVisibility(View.GONE);
                        view_split_extension_account.setVisibility(View.GONE);
                        view_split_phone_number.setVisibility(View.VISIBLE);
                        sit_phone_number.setVisibility(View.VISIBLE);
                        sit_phone_number.setText(serviceVo.getPhoneNo());
                        sit_phone_number.setRightImgShow(false);
                        sit_phone_number.setClickable(false);
                        tv_answer_mode_des.setText(getResources().getString(R.string.sobot_phone_dec_text));
                        tv_answer_mode_des.setVisibility(View.VISIBLE);
                        callWay = 3;

                    }
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results are handled; cancelled child screens leave every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4096) {
                // A result without a "type" extra falls back to 3, the phone path.
                callWay = data.getIntExtra("type", 3);
                callWayName = data.getStringExtra("typeName");
                if (!TextUtils.isEmpty(callWayName)) {
                    sit_answer_mode.setText(callWayName);
                }
                // Exactly one of the phone row and the extension row, each with its divider, is
                // visible after a mode is picked.
                if (callWay == 3) {
                    sit_extension_account.setVisibility(View.GONE);
                    view_split_extension_account.setVisibility(View.GONE);
                    sit_phone_number.setVisibility(View.VISIBLE);
                    view_split_phone_number.setVisibility(View.VISIBLE);
                    if (callV6Flag == 1) {
                        sit_phone_number.setText(mAgentEntity != null ? mAgentEntity.getPhone() : "");
                    } else {
                        sit_phone_number.setText(serviceVo.getPhoneNo());
                    }
                    tv_answer_mode_des.setText(getResources().getString(R.string.sobot_phone_dec_text));
                    tv_answer_mode_des.setVisibility(View.VISIBLE);
                } else if (callWay == 2) {
                    sit_extension_account.setVisibility(View.VISIBLE);
                    view_split_extension_account.setVisibility(View.VISIBLE);
                    sit_phone_number.setVisibility(View.GONE);
                    view_split_phone_number.setVisibility(View.GONE);
                    tv_answer_mode_des.setText(getResources().getString(R.string.sobot_sip_dec_text));
                    tv_answer_mode_des.setVisibility(View.VISIBLE);
                    // For non-V6 accounts the extension comes from the SIP lookup; it stays
                    // unchanged when that lookup never succeeded.
                    if (callV6Flag != 1) {
                        if (mSipModel != null) {
                            sit_extension_account.setText(mSipModel.getAgentNumber());
                        }
                        sit_extension_account.setClickable(false);
                    } else {
                        // For V6 accounts every entry with bindStatus 1 overwrites the shown
                        // extension and the stored SIP keys, so when two entries are bound, the
                        // later one in the list wins.
                        if (mExtensionModelList != null) {
                            sit_extension_account.setClickable(true);
                            sit_extension_account.setText(mAgentEntity != null ? mAgentEntity.getExt() : "");
                            for (int i = 0; i < mExtensionModelList.size(); i++) {
                                SobotExtensionEntity mExtensionEntity = mExtensionModelList.get(i);
                                if (callWay == 2) {
                                    if (mExtensionEntity.getBindStatus() == 1) {
                                        sit_extension_account.setText(mExtensionEntity.getExt());
                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number", mExtensionEntity.getExt());
                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", mExtensionEntity.getPassword());
                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", mExtensionEntity.getDomain());
                                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");

                                    }
                                }
                            }
                        }
                    }

                }
            }
            // An extension entity from this request replaces the shown extension and stores its
            // credentials with scheme "2"; a result without one changes nothing.
            if (requestCode == 4099) {
                SobotExtensionEntity extension = (SobotExtensionEntity) data
                        .getSerializableExtra("extension");
                if (extension != null) {

                    sit_extension_account.setLeftText(getResources().getString(R.string.sobot_extension_account));
                    sit_extension_account
                            .setText(extension.getExt());
                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number", extension.getExt());
                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", extension.getPassword());
                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", extension.getDomain());
                    CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");
                }

            }
            // The returned name is shown as-is; an empty statusType still blocks submit.
            if (requestCode == 4097) {
                statusType = data.getStringExtra("statusType");
                statusTypeName = data.getStringExtra("statusTypeName");
                sit_login_status.setText(statusTypeName);
            }
        }
    }
}
