/*
 * Signs a call-center agent in by collecting a status, an answer mode (in-app extension or mobile
 * phone), an extension account and the queues to join, then starting a login. initData runs three
 * independent server requests for extensions, phone types and available queues; their callbacks
 * fill the shared lists and the text views in whatever order they arrive. onClick lets the user
 * change each value through dialogs. clickLogin checks the inputs, saves them to shared
 * preferences and, after a short delay, either registers the SIP extension through the Janus
 * client or sends a RequestAgentLogin message over STOMP. The observer set up in onCreate closes
 * the activity when a login, ready or not-ready STOMP event comes back.
 */
package com.sobot.callsdk.v6.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callsdk.R;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.dialog.CallTipDialog;
import com.sobot.callsdk.dialog.InputPhoneDialog;
import com.sobot.callsdk.dialog.SelectGroupDialog;
import com.sobot.callsdk.dialog.SelectLoginStatusDialog;
import com.sobot.callsdk.dialog.SelectLoginTypeDialog;
import com.sobot.callsdk.dialog.SobotCallDialogUtils;
import com.sobot.callsdk.listener.SobotPhoneStatusListener;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.model.SobotAgentEntity;
import com.sobot.callsdk.model.SobotPhoneTypesEntity;
import com.sobot.callsdk.service.SobotJanusService;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v6.dialog.SelectExtDialog;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInActivity extends SobotCallBaseActivity implements View.OnClickListener {

    private TextView tv_state;
    private LinearLayout ll_aoto_unbind;
    private LinearLayout ll_queueCheckin;
    private TextView tv_type;
    private TextView tv_mobile;
    private TextView tv_ext_num;
    private TextView tv_group;
    private TextView tv_can_group;
    private ImageView iv_mobile;
    private ImageView iv_group;
    private ImageView iv_can_group;
    private TextView btn_login_call;
    private CheckBox cb_offline_unbind;
    /**
     * Display name for curStatus, looked up by code in data; it stays at its previous value (null
     * at first) when no entry matches.
     */
    private String statusTypeName;
    /**
     * Status options read from preferences in initView; never null after initView, so the status
     * loops simply run zero times when nothing was stored.
     */
    private List<SobotLoginStatusEntity> data;
    /**
     * Code of the selected agent status; initData sets "1", the only code shown with the online
     * icon, and any other code gets the busy icon.
     */
    private String curStatus;
    /**
     * Answer mode: 2 means in-app extension (server types sip or webrtc) and 3 means phone (server
     * type pstn); the default 0 makes clickLogin refuse until the server default or the type
     * dialog sets it.
     */
    private int curType;
    private SobotAgentEntity mAgentEntity;
    private List<SobotPhoneTypesEntity> phoneTypesList;
    /**
     * All queues from queryAvailableQueues; entries with checkin 0 are always joined on login, and
     * entries with checkin 1 are copied to canGroupList for the user to choose.
     */
    private List<QueueAgentCheckin> groupList;
    /**
     * Optional queues; only entries with isSelected set are added to the login's queue list.
     */
    private List<QueueAgentCheckin> canGroupList;

    private SobotServiceInfoModel serviceVo;
    /**
     * Extension picked in SelectExtDialog and passed back to it as the preselection; set to null
     * when the dialog returns none.
     */
    private SobotExtensionEntity mExtensionModel;
    private List<SobotExtensionEntity> mExtensionModelList;

    private SelectGroupDialog groupDialog;
    private SelectExtDialog extsDialog;
    private InputPhoneDialog inputPhoneDialog;

    private TextView tv_ext_must;
    private TextView tv_mobile_must;
    private LinearLayout ll_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate with this activity as the lifecycle owner, so the handler is tied
        // to the activity's lifecycle and is in place before any login request can be sent.
        receiveStompMsg();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_sign_in;
    }

    @Override
    protected void initView() throws InterruptedException {
        setTitle(getResources().getString(R.string.call_login_call));
        tv_state = findViewById(R.id.tv_state);
        ll_aoto_unbind = findViewById(R.id.ll_aoto_unbind);
        ll_queueCheckin = findViewById(R.id.ll_queueCheckin);
        tv_type = findViewById(R.id.tv_type);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_ext_num = findViewById(R.id.tv_ext_num);
        tv_group = findViewById(R.id.tv_group);
        tv_can_group = findViewById(R.id.tv_can_group);
        iv_mobile = findViewById(R.id.iv_mobile);
        iv_group = findViewById(R.id.iv_group);
        iv_can_group = findViewById(R.id.iv_can_group);
        cb_offline_unbind = findViewById(R.id.cb_offline_unbind);
        btn_login_call = findViewById(R.id.btn_login_call);
        tv_ext_must = findViewById(R.id.tv_ext_must);
        tv_mobile_must = findViewById(R.id.tv_mobile_must);
        ll_phone = findViewById(R.id.ll_phone);

        tv_state.setOnClickListener(this);
        tv_type.setOnClickListener(this);
        // Without this permission the mobile field gets no click listener and its compound
        // drawables are cleared, so it shows the server value and cannot be edited.
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-xgdddh")) {
            tv_mobile.setOnClickListener(this);
        } else {
            tv_mobile.setCompoundDrawables(null, null, null, null);
        }
        // Same rule for the extension field: no permission means no listener and no drawables.
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-xgfjzh")) {
            tv_ext_num.setOnClickListener(this);
        } else {
            tv_ext_num.setCompoundDrawables(null, null, null, null);
        }

        // The auto-unbind row is shown and the checkbox enabled only with this permission; both
        // login paths still read cb_offline_unbind.isChecked(), whatever its visibility.
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-lxhzdjb")) {
            ll_aoto_unbind.setVisibility(View.VISIBLE);
            cb_offline_unbind.setClickable(true);
            cb_offline_unbind.setEnabled(true);
        } else {
            ll_aoto_unbind.setVisibility(View.GONE);
            cb_offline_unbind.setClickable(false);
            cb_offline_unbind.setEnabled(false);
        }

        tv_can_group.setOnClickListener(this);
        iv_mobile.setOnClickListener(this);
        iv_group.setOnClickListener(this);
        iv_can_group.setOnClickListener(this);
        btn_login_call.setOnClickListener(this);

        // Falls back to an empty list so the status lookups in initData and the status dialog have
        // a list to loop over.
        data = CallSharedPreferencesUtils.getInstance(this).get("sobot_call_StatusList_V6", ArrayList.class);
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    @Override
    protected void initData() {

        // 检测stomp 是否链接上，如果没有链接则从新链接
        if (!SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            String accessToken = SobotLoginTools.getInstance().getAccessToken();
            String curLanguage = CallBaseSharedPreferencesUtils.getInstance(SignInActivity.this).get("SobotLanguageStr", "zh");
            SobotStompClient.getInstance(getSobotBaseActivity()).over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken + "&language=" + curLanguage, null, null);
            // 连接stomp
            SobotStompClient.getInstance(getSobotBaseActivity()).connectStomp(0);
            SobotLogUtils.i("stomp 再次链接");
        }
        // 获取登录信息
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo == null) {
            finish();
        }
        // The lists are created before the requests start so every callback has a list to add to
        // or replace.
        phoneTypesList = new ArrayList<>();
        groupList = new ArrayList<>();
        canGroupList = new ArrayList<>();
        mExtensionModelList = new ArrayList<>();
        // The three requests run concurrently; phoneTypes and getExtensionList both write
        // tv_ext_num and "sip_number", so whichever response arrives last decides what is shown
        // and stored.
        getExtensionList();
        phoneTypes();
        SobotCallOpenApi.queryAvailableQueues(getSobotBaseActivity(), new SobotResultBlock() {
            @Override
            public void resultBolok(SobotResultCode resultCode, String resultMsg, Object obj) {
                if (resultCode == SobotResultCode.CODE_SUCCEEDED) {
                    // Splits queues by checkin: 0 goes into the tv_group text, 1 goes to
                    // canGroupList. Example: A(0), B(1), C(0) gives "A," then B is moved, then "C"
                    // with no comma since it is last, so "A,C" with canGroupList [B].
                    groupList = (List<QueueAgentCheckin>) obj;
                    StringBuilder groupNames = new StringBuilder();
                    // 构建分组名称列表
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).getCheckin() == 0) {
                            groupNames.append(groupList.get(i).getQueueName());
                            // 如果不是最后一个分组，追加逗号
                            if (i != groupList.size() - 1) {
                                groupNames.append(",");
                            }
                        } else if (groupList.get(i).getCheckin() == 1) {
                            canGroupList.add(groupList.get(i));
                        }
                    }
                    String result = groupNames.toString();

                    // 移除末尾的逗号
                    if (result.endsWith(",")) {
                        result = result.substring(0, result.length() - 1);
                    }
                    // "--" is shown when no queue has checkin 0.
                    tv_group.setText(TextUtils.isEmpty(result) ? "--" : result);
                }

            }
        });

        // The loop keeps the name of the last entry whose code matches, so duplicate codes resolve
        // to the later name.
        curStatus = "1";
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCode().equals(curStatus)) {
                statusTypeName = data.get(i).getName();
            }
        }
        tv_state.setText(statusTypeName);
        // setBounds is needed because setCompoundDrawables uses the drawable's bounds as given;
        // the online icon goes on the left and the arrow on the right.
        Drawable drawable_a = getResources().getDrawable(R.drawable.custom_service_online);
        drawable_a.setBounds(0, 0, drawable_a.getIntrinsicWidth(), drawable_a.getIntrinsicHeight());
        Drawable drawable_b = getResources().getDrawable(R.drawable.call_item_arrow);
        drawable_b.setBounds(0, 0, drawable_b.getIntrinsicWidth(), drawable_b.getIntrinsicHeight());
        tv_state.setCompoundDrawables(drawable_a, null, drawable_b, null);

        // Decides whether the optional-queue row is visible; until the response arrives the row
        // keeps its layout visibility.
        queueCheckin();
    }

    @Override
    public void onClick(View v) {
        // Picking a status updates curStatus and statusTypeName, then redraws the icons: online
        // for "1", busy for any other code.
        if (v == tv_state) {

            new SelectLoginStatusDialog(this, new SelectLoginStatusDialog.StatusListener() {
                @Override
                public void setStatus(String code) {
                    curStatus = code;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getCode().equals(code)) {
                            statusTypeName = data.get(i).getName();
                        }
                    }
                    Drawable drawable_b = getResources().getDrawable(R.drawable.call_item_arrow);
                    drawable_b.setBounds(0, 0, drawable_b.getIntrinsicWidth(), drawable_b.getIntrinsicHeight());
                    if (curStatus.equals("1")) {
                        Drawable drawable_a = getResources().getDrawable(R.drawable.custom_service_online);
                        drawable_a.setBounds(0, 0, drawable_a.getIntrinsicWidth(), drawable_a.getIntrinsicHeight());
                        tv_state.setCompoundDrawables(drawable_a, null, drawable_b, null);
                    } else {
                        Drawable drawable_a = getResources().getDrawable(R.drawable.custom_service_busy);
                        drawable_a.setBounds(0, 0, drawable_a.getIntrinsicWidth(), drawable_a.getIntrinsicHeight());
                        tv_state.setCompoundDrawables(drawable_a, null, drawable_b, null);
                    }
                    tv_state.setText(statusTypeName);
                }
            }, curStatus, data).show();

        } else if (v == tv_mobile) {
            // The phone dialog is created once and reused; setPhone refreshes it with the field's
            // current text each time it opens.
            if (inputPhoneDialog == null) {
                inputPhoneDialog = new InputPhoneDialog(this, new InputPhoneDialog.PhoneListener() {
                    @Override
                    public void setPhone(String phone) {
                        tv_mobile.setText(phone);
                    }
                }, tv_mobile.getText().toString());
            }
            inputPhoneDialog.setPhone(tv_mobile.getText().toString());
            inputPhoneDialog.show();

        } else if (v == tv_type) {
            // The type dialog needs at least one entry from the phoneTypes response, otherwise a
            // toast is shown.
            if (phoneTypesList == null || phoneTypesList.size() == 0) {
                SobotToastUtil.showToast(getApplication(), "无可选的登录方式");
                return;
            }
            if (phoneTypesList == null || phoneTypesList.size() == 0) {
                SobotToastUtil.showToast(getApplication(), "无可选的登录方式");
                return;
            }
            new SelectLoginTypeDialog(this, new SelectLoginTypeDialog.TypeListener() {
                @Override
                public void setType(int type) {
                    // Mode 3 hides the extension's required mark and shows the phone row; any
                    // other mode shows the mark and hides the phone row, matching the checks in
                    // clickLogin.
                    curType = type;
                    tv_type.setText(curType == 3 ? getResources().getString(R.string.sobot_phone) : getString(R.string.call_source_app));
                    if((3 == curType)){
                        tv_ext_must.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.VISIBLE);
                    }else{
                        tv_ext_must.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.GONE);
                    }
                }
            }, curType, phoneTypesList).show();

        } else if (v == tv_ext_num) {
            // A new extension dialog is built on each click. The chosen extension's number,
            // password, domain, language text and scheme "2" go into preferences, and the SIP
            // branch of clickLogin reads the credentials back from there.
            extsDialog = new SelectExtDialog(this, new SelectExtDialog.ExtsListener() {
                @Override
                public void selectExts(SobotExtensionEntity model) {
                    extsDialog.dismiss();
                    if (model != null) {
                        mExtensionModel = model;
                        tv_ext_num.setText(model.getExt());
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number",
                                model.getExt());
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("langCodeTxt", model.getLangCodeTxt());
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", model.getPassword());
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", model.getDomain());
                        CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");
                    } else {
                        mExtensionModel = null;
                    }
                }
            }, mExtensionModel);
            extsDialog.show();

        } else if (v == tv_can_group) {
            // The group dialog is reused; setData passes the current canGroupList so earlier
            // selections show again. The listener replaces canGroupList with the list the dialog
            // returns.
            if (groupDialog == null) {
                groupDialog = new SelectGroupDialog(this, new SelectGroupDialog.GruopListener() {
                    @Override
                    public void selectGroup(List<QueueAgentCheckin> list) {
                        canGroupList = list;
                        // 使用StringBuilder构建分组名称列表
                        StringBuilder groupNames = new StringBuilder();
                        // Joins the names of the selected entries. Example: A selected and B not
                        // selected builds "A," because A is not last, and the check below trims it
                        // to "A".
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isSelected()) {
                                groupNames.append(list.get(i).getQueueName());
                                // 如果不是最后一个分组，追加逗号
                                if (i != list.size() - 1) {
                                    groupNames.append(",");
                                }
                            }
                        }
                        String result = groupNames.toString();

                        // 移除末尾的逗号
                        if (result.endsWith(",")) {
                            result = result.substring(0, result.length() - 1);
                        }
                        tv_can_group.setText(result);
                    }

                }, canGroupList);
            } else {
                groupDialog.setData(canGroupList);
            }
            groupDialog.show();

        } else if (v == btn_login_call) {
            // Login goes ahead only with a network connection and at least 1000 ms since the last
            // allowed click; otherwise a toast explains which check failed.
            if (CommonUtils.isNetWorkConnected(this)) {
                if (CallFastClickUtils.isCanClick(1000)) {
                    clickLogin();
                } else {
                    SobotToastUtil.showToast(this, getResources().getString(R.string.call_retcode_330067));
                }
            } else {
                SobotToastUtil.showToast(this, getResources().getString(R.string.sobot_call_net_error_string2));
            }

        } else if (v == iv_can_group) {
            // The three info icons each open a cancelable tip dialog, and all of them use the
            // fragment tag "tipDialog".
            CallTipDialog callTipDialog = new CallTipDialog(getString(R.string.call_sign_can_group_tip_top), getString(R.string.call_sign_can_group_tip));
            callTipDialog.setCancelable(true);
            callTipDialog.show(getSupportFragmentManager(), "tipDialog");
        } else if (v == iv_group) {
            CallTipDialog callTipDialog = new CallTipDialog(getString(R.string.call_sign_group_tip_top), getString(R.string.call_sign_group_tip));
            callTipDialog.setCancelable(true);
            callTipDialog.show(getSupportFragmentManager(), "tipDialog");
        } else if (v == iv_mobile) {
            CallTipDialog callTipDialog = new CallTipDialog(getString(R.string.call_sign_phone_tip_top), getString(R.string.call_sign_phone_tip));
            callTipDialog.setCancelable(true);
            callTipDialog.show(getSupportFragmentManager(), "tipDialog");
        }
    }

    private void clickLogin() {
        // Only modes 2 and 3 can log in, so the default 0 stops here.
        if(3 != curType && curType != 2){
            SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString(R.string.sobot_please_choose_answer_mode));
            return;
        }

        // Phone mode needs a non-blank mobile number. App mode first needs microphone permission:
        // when it is missing an explanation dialog is shown and the method returns, so the user
        // taps login again after granting it. An extension must also be set.
        if(3 == curType){
            if (SobotStringUtils.isEmpty(tv_mobile.getText().toString().trim())) {
                SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString( R.string.sobot_please_input_phone_number));
                return;
            }
        }else if(curType  == 2){
            if (checkIsShowPermissionPop(getResources().getString( R.string.sobot_microphone),getResources().getString( R.string.sobot_microphone_yongtu))) {
                return;
            }
            if (!checkAudioPermission()) {
                return;
            }
            if (SobotStringUtils.isEmpty(tv_ext_num.getText().toString().trim())) {
                SobotToastUtil.showToast(getApplication(), getBaseContext().getResources().getString( R.string.sobot_please_choose_extension_account));
                return;
            }
        }

        // The queue IDs to join are all checkin-0 queues plus the selected optional ones. A comma
        // is added before every name except the first, so fixed A and selected B give IDs [A's,
        // B's] and names "A,B".
        StringBuilder groupNames = new StringBuilder();
        List<String> queueIDList = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).getCheckin() == 0) {
                queueIDList.add(groupList.get(i).getQueueID());
                if (groupNames.length() > 0) {
                    groupNames.append(",");
                }
                groupNames.append(groupList.get(i).getQueueName());
            }
        }
        for (int i = 0; i < canGroupList.size(); i++) {
            if (canGroupList.get(i).isSelected()) {
                queueIDList.add(canGroupList.get(i).getQueueID());
                if (groupNames.length() > 0) {
                    groupNames.append(",");
                }
                groupNames.append(canGroupList.get(i).getQueueName());
            }
        }
        String result = groupNames.toString();

        // 移除末尾的逗号
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        // The SIP service is started here, before the delayed login step below.
        SobotSipUtils.startService(true, this);

        // 检测stomp 是否链接上，如果没有链接则从新链接
        if (!SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            String accessToken = SobotLoginTools.getInstance().getAccessToken();
            String curLanguage = CallBaseSharedPreferencesUtils.getInstance(SignInActivity.this).get("SobotLanguageStr", "zh");
            SobotStompClient.getInstance(getSobotBaseActivity()).over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken + "&language=" + curLanguage, null, null);
            // 连接stomp
            SobotStompClient.getInstance(getSobotBaseActivity()).connectStomp(0);
            SobotLogUtils.i("SobotStompClient 再次链接");
        }

        // The list is stored as a JSON array, or as an empty string when no queue qualifies.
        String tempList = queueIDList.size() > 0 ? SobotGsonUtil.beanToJson(queueIDList) : "";
        // The stored login status defaults to "0"; any other non-empty value means a login is
        // already recorded, and the delayed step then only closes the page.
        String status = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");

        // The chosen inputs are saved under AgentLoginInput keys, with the mode stored under a
        // second key as well.
        CallSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.phoneType", curType);
        CallSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.bindExt", tv_ext_num.getText().toString());
        CallSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.bindMobile", tv_mobile.getText().toString().trim());
        CallSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.thisQueues", tempList);
        CallSharedPreferencesUtils.getInstance(this).put("AgentLoginInput.group", result);
        CallSharedPreferencesUtils.getInstance(this).put("sp_key_call_model_type_V6", curType);

        // The mode-specific login runs 300 ms later, after the service start and the STOMP
        // reconnect above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //三方 sip pbx 登录
                if (curType == 2) {
                    // Credentials come from preferences, written either by the extension dialog or
                    // by getExtensionList, not from mExtensionModel.
                    String account =  CallSharedPreferencesUtils.getInstance(SignInActivity.this).get("sip_number") ;
                    String password =  CallSharedPreferencesUtils.getInstance(SignInActivity.this).get("sip_pwd");
                    String server =  CallSharedPreferencesUtils.getInstance(SignInActivity.this).get("sip_service_ip");
                    CallSipModel sipModel = new CallSipModel();
                    sipModel.setAgentNumber(account);
                    sipModel.setAgentPwd(password);
                    sipModel.setServerIP(server);
                    // With a recorded login and the service already running, the page closes
                    // without registering again; in every other case registration goes ahead.
                    if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
                        if (SobotSipUtils.isServiceRun(true)) {
                            finish();
                            return;
                        }
                    }
                    registerSipLongin(sipModel, curStatus + "", statusTypeName);
                } else if (3 == curType) {
                    // In phone mode a recorded login closes the page and no login request is sent.
                    if (!TextUtils.isEmpty(status) && !"0".equals(status)) {
                        finish();
                        return;
                    }
                    loginPhone(curStatus+"", tv_mobile.getText().toString(),  tv_ext_num.getText().toString());
                } else {
                    SobotToastUtil.showToast(SignInActivity.this, getResources().getString(R.string.sobot_call_network_no_call_tip));
                }

            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the activity is destroyed so no dialog window is left
        // attached to it.
        if(groupDialog != null && groupDialog.isShowing()){
            groupDialog.dismiss();
        }
        if(inputPhoneDialog != null && inputPhoneDialog.isShowing()){
            inputPhoneDialog.dismiss();
        }
        if(extsDialog != null && extsDialog.isShowing()){
            extsDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 查询当前企业是否开启了请求分组
     */
    private void queueCheckin() {
        // A result of 1 shows the optional-queue row and any other value hides it; a failure
        // leaves the row as it is.
        zhiChiApi.queueCheckin(this, new SobotResultCallBack<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if(result == 1){
                    ll_queueCheckin.setVisibility(View.VISIBLE);
                }else{
                    ll_queueCheckin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }
    /***
     * 获取支持的呼叫类型列表
     */
    private void phoneTypes() {
        if (serviceVo == null) {
            return;
        }
        // Server types sip and webrtc map to mode 2 and pstn maps to mode 3; other types are not
        // added. If several types are marked default, the last one in the list wins. Example: [sip
        // (default), pstn] gives curType 2 and two options.
        zhiChiApi.phoneTypes(getSobotBaseActivity(), serviceVo.getServiceId(), "1", new SobotResultCallBack<SobotAgentEntity>() {
            @Override
            public void onSuccess(SobotAgentEntity mSobotAgentEntity) {
                if (mSobotAgentEntity != null) {
                    mAgentEntity = mSobotAgentEntity;
                    if (!SobotStringUtils.isEmpty(mAgentEntity.getPhone())) {
                        tv_mobile.setText(mAgentEntity.getPhone());
                    }

                    // The extension is written to the field and to "sip_number" on every success,
                    // replacing any value written by getExtensionList.
                    tv_ext_num.setText(mAgentEntity.getExt());
                    CallSharedPreferencesUtils.getInstance(SignInActivity.this).put("sip_number",
                            mAgentEntity.getExt());

                    if (mSobotAgentEntity.getPhoneTypes() != null) {
                        for (int i = 0; i < mSobotAgentEntity.getPhoneTypes().size(); i++) {
                            if ("sip".equals(mSobotAgentEntity.getPhoneTypes().get(i).getPhoneType()) || "webrtc".equals(mSobotAgentEntity.getPhoneTypes().get(i).getPhoneType())) {
                                phoneTypesList.add(mSobotAgentEntity.getPhoneTypes().get(i));
                                if(mSobotAgentEntity.getPhoneTypes().get(i).isDefaultPhoneType()){
                                    tv_type.setText(R.string.call_source_app);
                                    curType = 2;
                                }
                            }else if ("pstn".equals(mSobotAgentEntity.getPhoneTypes().get(i).getPhoneType())) {
                                phoneTypesList.add(mSobotAgentEntity.getPhoneTypes().get(i));
                                if(mSobotAgentEntity.getPhoneTypes().get(i).isDefaultPhoneType()){
                                    tv_type.setText(R.string.sobot_phone);
                                    curType = 3;
                                }
                            }
                        }
                    }
                    // The same visibility rule as the type dialog, applied to the server's default
                    // mode.
                    if((3 == curType)){
                        tv_ext_must.setVisibility(View.GONE);
                        ll_phone.setVisibility(View.VISIBLE);
                    }else{
                        tv_ext_must.setVisibility(View.VISIBLE);
                        ll_phone.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    private void getExtensionList() {
        if (serviceVo == null) {
            return;
        }
        // Each extension with bindStatus 1 is marked selected and its credentials are saved. If
        // several are bound, the last one's values stay in the field and in preferences.
        zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
            @Override
            public void onSuccess(List<SobotExtensionEntity> modelList) {
                if (modelList != null) {
                    mExtensionModelList = modelList;
                    for (int i = 0; i < mExtensionModelList.size(); i++) {
                        SobotExtensionEntity model = mExtensionModelList.get(i);
                        if (model.getBindStatus() == 1) {
                            model.setSelect(true);
                            tv_ext_num.setText(model.getExt());
                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_number",
                                    model.getExt());
                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("langCodeTxt", model.getLangCodeTxt());
                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_pwd", model.getPassword());
                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_service_ip", model.getDomain());
                            CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).put("sip_rerver_scheme", "2");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    /**
     * 注册并登录 SIP
     *
     * @param sipModel
     * @param status
     * @param curNameStatus
     */
    public void registerSipLongin(CallSipModel sipModel, final String status, final String curNameStatus) {
        // Returns with no progress dialog when there is no agent number. Otherwise it schedules
        // two steps: at 500 ms the Janus client reconnects if needed, and at 1500 ms the listeners
        // are configured and the SIP login runs.
        SobotLogUtils.i("registerSipLongin");
        if (sipModel == null || TextUtils.isEmpty(sipModel.getAgentNumber())) {
            return;
        }
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!SobotJanusClient.getInstance().isConnected()) {
                        SobotLogUtils.i("SobotJanusClient 再次链接");
                        SobotJanusClient.getInstance().connect(getApplicationContext(), SobotCallBaseUrl.getJanusSocketUri());
                    }
                }
            }, 500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SobotRegistrationListener.getInstance().setContext(getApplicationContext());
                    SobotRegistrationListener.getInstance().setLineStatus(status);
                    SobotRegistrationListener.getInstance().setLineStatusName(curNameStatus);
                    SobotRegistrationListener.getInstance().setSipModel(sipModel);
                    // The unbind choice is read when the delayed step runs, 1500 ms after the
                    // click.
                    SobotRegistrationListener.getInstance().setUnbindExtOnLogout(cb_offline_unbind.isChecked());
                    SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
                    SobotPhoneStatusListener.getInstance().setContext(SignInActivity.this);
                    if (serviceInfo != null) {
                        // If Janus is still not connected at 1500 ms, it connects again, hides the
                        // progress dialog and returns without logging in, so the user has to tap
                        // login again.
                        if (!SobotJanusClient.getInstance().isConnected()) {
                            SobotLogUtils.i("SobotJanusClient 没有连上 需要再次链接");
                            SobotJanusClient.getInstance().connect(getApplicationContext(), SobotCallBaseUrl.getJanusSocketUri());
                            SobotCallDialogUtils.stopProgressDialog(SignInActivity.this);
                            return;
                        }
                        // Order matters: the state callbacks are attached, then the account is
                        // set, then the login starts. Each call gets callV6Flag == 1 as its first
                        // argument.
                        SobotSipUtils.addPhoneCallStatesback(serviceInfo.getCallV6Flag() == 1, SobotRegistrationListener.getInstance(), SobotPhoneStatusListener.getInstance());
                        SobotSipUtils.setAccount(serviceInfo.getCallV6Flag() == 1, sipModel.getAgentNumber(), sipModel.getAgentPwd(), sipModel.getServerIP());
                        SobotSipUtils.login(serviceInfo.getCallV6Flag() == 1, SignInActivity.this);
                    }
                }
            }, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is shown right away and is hidden when any STOMP message arrives or
        // in the Janus-not-connected branch.
        showProgress();
    }

    /**
     * Starts SobotJanusService, as a foreground service on API 26 and later where that form of
     * start is used, then 500 ms later sends the login request over STOMP. The local serviceVo
     * takes a fresh copy of the service info instead of using the field.
     */
    private void loginPhone(final String status, final String phoneNumber, String extNumber) {
        SobotServiceInfoModel serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            try {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(Intent.ACTION_MAIN);
                serviceIntent.setClass(getSobotBaseActivity(), SobotJanusService.class);
                // The service is started with callType 1 as an extra.
                serviceIntent.putExtra("callType", 1);
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The current time in milliseconds serves as both referenceID and
                        // creationTime.
                        long refenrID = System.currentTimeMillis();
                        String referenceID = refenrID + "";
                        // The queue IDs are rebuilt with the same rule as in clickLogin: every
                        // checkin-0 queue plus the selected optional ones.
                        List<String> queueIDList = new ArrayList<>();
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).getCheckin() == 0) {
                                queueIDList.add(groupList.get(i).getQueueID());
                            }
                        }
                        for (int i = 0; i < canGroupList.size(); i++) {
                            if (canGroupList.get(i).isSelected()) {
                                queueIDList.add(canGroupList.get(i).getQueueID());
                            }
                        }
                        String tempList = queueIDList.size() > 0 ? SobotGsonUtil.beanToJson(queueIDList) : "";
                        // The JSON is built by string concatenation, so the values are inserted as
                        // they are. The thisQueues line is left out when there are no queues; with
                        // one queue id "q1" it reads "thisQueues": ["q1"] ,.
                        String jsonStr = "{\n" +
                                "    \"messageID\": \"RequestAgentLogin\",\n" +
                                "    \"referenceID\": " + referenceID + ",\n" +
                                "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"agentState\": \"" + status + "\",\n" +
                                "    \"phoneType\": \"pstn\",\n" +
                                "    \"bindExt\": \"" + extNumber + "\",\n" +
                                "    \"bindMobile\": \"" + phoneNumber + "\",\n" +
                                (SobotStringUtils.isEmpty(tempList) ? "" : "    \"thisQueues\": " + tempList + " ,\n") +
                                "    \"unbindExtOnLogout\": \"" + cb_offline_unbind.isChecked() + "\",\n" +
                                "\"edgeOut\": \"1\"," +
                                "    \"userData\": {\n" +
                                "        \"__fromChannel\": \"SobotMobilePhone\"" +
                                "    },\n" +
                                "    \"creationTime\": " + referenceID + "\n" +
                                "}\n";
                        // The request goes to /cc/app/request, and subscribe() starts the send.
                        // The reply is handled by the STOMP observer in receiveStompMsg.
                        SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", jsonStr).subscribe();
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        showProgress();
    }


    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Shows the progress dialog, which the STOMP observer hides on the next incoming message.
     */
    private void showProgress() {
        SobotCallDialogUtils.startProgressDialog(this);
    }

    private void receiveStompMsg() {
        // Every non-null message hides the progress dialog. Only EventAgentLogin, EventAgentReady
        // and EventAgentNotReady with non-empty content close the page; any other message leaves
        // it open so the user can try again.
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observe(this, new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel stompMsgModel) {
                if (stompMsgModel != null) {
                    SobotLogUtils.i("签入页面 SigninActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID()));
                    String messageID = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID());
                    String messageContent = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageContent());
                    SobotCallDialogUtils.stopProgressDialog(SignInActivity.this);
                    if (!TextUtils.isEmpty(messageContent) && !TextUtils.isEmpty(messageID)) {
                        if ("EventAgentLogin".equals(messageID)) {
                            finish();
                        } else if ("EventAgentReady".equals(messageID)) {
                            finish();
                        } else if ("EventAgentNotReady".equals(messageID)) {
                            finish();
                        } else if (messageID.toLowerCase().contains("error")) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true and shows an explanation dialog when audio permission is missing; the caller
     * then stops. The right button dismisses the dialog and asks for permission through
     * checkAudioPermission, and the left button only dismisses it. Returns false when permission
     * is already granted.
     */
    public boolean checkIsShowPermissionPop(String funTitle, String funMsg) {
        if (!isHasAudioPermission()) {
            new SobotPermissionTipDialog(SignInActivity.this, funTitle, funMsg, new SobotPermissionTipDialog.ClickViewListener() {
                @Override
                public void clickRightView(Context context, SobotPermissionTipDialog loadingDialog) {
                    loadingDialog.dismiss();
                    if (checkAudioPermission()) {
                    }
                }

                @Override
                public void clickLeftView(Context context, SobotPermissionTipDialog loadingDialog) {
                    loadingDialog.dismiss();
                }
            }).show();
            return true;
        }
        return false;
    }
}
