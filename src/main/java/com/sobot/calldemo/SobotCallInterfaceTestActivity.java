/*
 * Shows a screen of tappable rows, each tied to one call-center API call through SobotCallOpenApi.
 * Eleven of them (ready, logout, finish after-work with or without busy, answer, reset logout,
 * hangup, hold, retrieve, mute, unmute) are called here directly, and their result text is shown
 * as a toast. Every other row opens SobotSecondInterfaceActivity with a label, a function name,
 * example JSON parameters and an optional doc link. Tapping the login row also subscribes to STOMP
 * messages on the "receive_stomp_msg" bus and installs registration and VoIP call listeners. Those
 * handlers turn agent events into a stored "sobot_call_loginStatus" and handle SIP logout and
 * stop. They also keep the incoming call's sessionDescription for the answer row, so answering by
 * hand works only after login has been tapped and a call has come in.
 */
package com.sobot.calldemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.listener.SobotVoipCallListener;
import com.sobot.callbase.listener.SobotVoipRegisterListener;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.service.SobotJanusService;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.sipphonelibrary.SobotLogUtil;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens for clicks on every row and the back control. It also implements SobotResultBlock, so
 * each direct API call can pass this activity as its result callback.
 */
public class SobotCallInterfaceTestActivity extends Activity implements View.OnClickListener, SobotResultBlock {

    /**
     * The back control; tapping it only finishes this activity.
     */
    private RelativeLayout sobot_tv_left;
    /**
     * Scrollable log area; setStomLog appends text to it.
     */
    private TextView tv_stomp_log;
    /**
     * Stays null until the login row is first tapped. It is kept in a field so it can be removed
     * before a new one replaces it, and removed again in onDestroy.
     */
    private Observer<CallStompMsgModel> stompMsgObserver;
    /**
     * Set by onCallIncoming and read by the answer row. It is null until a call arrives, and it is
     * reset to "" once an answer result comes back.
     */
    private String sessionDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobot_demo_new_setting);
        sobot_tv_left = (RelativeLayout) findViewById(R.id.sobot_demo_tv_left);
        TextView sobot_demo_tv_title = (TextView) findViewById(R.id.sobot_demo_tv_title);
        tv_stomp_log = (TextView) findViewById(R.id.tv_stomp_log);
        // With ScrollingMovementMethod the TextView scrolls its own text once the log grows past
        // its height, without a ScrollView around it.
        tv_stomp_log.setMovementMethod(ScrollingMovementMethod.getInstance());
        sobot_demo_tv_title.setText("接口测试");
        sobot_tv_left.setOnClickListener(this);
        // Must run after setContentView. Before the layout is inflated, findViewById returns null
        // and setOnClickListener would throw.
        findViewsById();
    }

    /**
     * Points every row at the same listener; onClick tells them apart by view id. A row id that is
     * not registered here never reaches onClick, even if it has a case in the switch.
     */
    private void findViewsById() {
        ((RelativeLayout) findViewById(R.id.rl_1)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_2)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_3)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_4)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_5)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_6)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_7)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_8)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_9)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_10)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_11)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_12)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_13)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_14)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_15)).setOnClickListener(this);
        // From here on the views are not cast. setOnClickListener is defined on View, so these
        // rows work whatever layout class they use, while the casts above throw ClassCastException
        // if a row stops being a RelativeLayout.
        findViewById(R.id.rl_16).setOnClickListener(this);
        findViewById(R.id.rl_17).setOnClickListener(this);
        findViewById(R.id.rl_18).setOnClickListener(this);
        findViewById(R.id.rl_19).setOnClickListener(this);
        findViewById(R.id.rl_20).setOnClickListener(this);
        findViewById(R.id.rl_21).setOnClickListener(this);
        findViewById(R.id.rl_22).setOnClickListener(this);
        findViewById(R.id.rl_23).setOnClickListener(this);
        findViewById(R.id.rl_24).setOnClickListener(this);
        // The sub-rows with two-part ids are registered here too, and each has its own case in the
        // switch.
        findViewById(R.id.rl_2_2).setOnClickListener(this);
        findViewById(R.id.rl_2_3).setOnClickListener(this);
        findViewById(R.id.rl_4_5).setOnClickListener(this);
        findViewById(R.id.rl_4_7).setOnClickListener(this);
        findViewById(R.id.rl_25).setOnClickListener(this);
        findViewById(R.id.rl_26).setOnClickListener(this);
        findViewById(R.id.rl_27).setOnClickListener(this);
        findViewById(R.id.rl_28).setOnClickListener(this);
        findViewById(R.id.rl_29).setOnClickListener(this);
    }

    /**
     * Uses a two-step dispatch. The switch fills in the label, function name, example params and
     * doc link. Then a name check either calls the SDK directly or hands everything to the second
     * screen.
     */
    @Override
    public void onClick(View view) {
        // The back control is handled before the try block, so it never builds an intent or a JSON
        // object.
        if (view.getId() == R.id.sobot_demo_tv_left) {
            finish();
        } else {
            try {
                // The intent is built for every row but started only in the final else branch.
                // Rows that call the SDK directly drop it.
                Intent intent = new Intent(this, SobotSecondInterfaceActivity.class);
                String txtName = "";
                String requestName = "";
                String requestParamExampleUrl = "";
                // Rows that put nothing leave this empty, so the second screen receives "{}" as
                // the example parameters.
                JSONObject jsonObject = new JSONObject();
                // Every id registered in findViewsById has a case here. The empty defaults above
                // only survive for fields a case does not set, such as the doc link.
                switch (view.getId()) {
                    case R.id.rl_1:
                        // The initialization row only supplies five endpoint strings as an
                        // example. Its function name is not in the direct-call chain below, so it
                        // always opens the second screen.
                        txtName = "初始化";

                        jsonObject.put("openApiHost", "https://test-api.example");
                        jsonObject.put("callApiHost", "https://test-api.example/text");
                        jsonObject.put("stompSocketUri", "wss://test-api.example/v6.0.0/webmsg/cc-webmsg");
                        jsonObject.put("janusSocketUri", "wss://test-rtc.example");
                        jsonObject.put("sipProxy", "sip:192.168.1.209:5060");


                        requestName = "initWithConfig";
                        break;
                    case R.id.rl_2:
                        txtName = "登录";
                        jsonObject.put("loginUser", "agent@mail.example");
                        jsonObject.put("loginPwd", "YOUR_PASSWORD");
                        // The login name is also not in the direct-call chain. A tap therefore
                        // installs the observer and listeners first and then still opens the
                        // second screen with these credentials as example params.
                        requestName = "loginWithAcount";
                        // Each tap of login builds a new observer and registers it forever. The
                        // previous one is removed first, so onDestroy has only one left to remove.
                        initBrocastReceiver();
                        break;
                    case R.id.rl_3:
                        txtName = "座席签入";
                        jsonObject.put("agentState", "1");
                        jsonObject.put("phoneType", "webrtc");
                        jsonObject.put("bindExt", "7777");
                        jsonObject.put("bindMobile", "");
                        List<String> strings = new ArrayList<>();
                        strings.add("2666");
                        strings.add("2888");
                        strings.add("5656");
                        strings.add("9999");
                        // The list goes through beanToJson first, and whatever text that returns
                        // is put as a string value. JSONObject.toString then quotes and escapes it
                        // instead of nesting a JSON array.
                        jsonObject.put("thisQueues", SobotGsonUtil.beanToJson(strings));

                        requestName = "agentLogin";
                        // Only the agent login and outbound call rows set a doc link. Every other
                        // row sends an empty string in that extra.
                        requestParamExampleUrl = "http://code.example/cc/public-docs/blob/dev/doc/client-websocket-api.md#%E5%BA%A7%E5%B8%AD%E7%AD%BE%E5%85%A5";
                        break;
                    case R.id.rl_4:
                        txtName = "座席签出";
                        // No params are put because this name is caught by the direct-call chain,
                        // which ignores jsonObject.
                        requestName = "agentLogout";
                        break;

                    case R.id.rl_4_7:
                        requestName="unMuteCall";
                        txtName = "静音取消";
                        break;
                    case R.id.rl_4_5:
                        txtName = "保持取消";
                        requestName="retrieveCall";
                        break;
                    case R.id.rl_5:
                        txtName = "座席置忙";
                        // The reason code is put as a string, so it appears quoted in the example
                        // text the second screen shows.
                        jsonObject.put("reasonCode", "3");

                        requestName = "agentNotReady";
                        break;
                    case R.id.rl_6:
                        txtName = "座席置闲";
                        requestName = "agentReady";
                        break;

                    case R.id.rl_7:
                        txtName = "查询座席的签入信息";
                        requestName = "queryLoginBindingInfo";
                        break;
                    case R.id.rl_8:
                        txtName = "查询座席可使用分机帐号";
                        requestName = "queryAvailableExts";
                        break;
                    case R.id.rl_9:
                        txtName = "查询座席可用的置忙原因";
                        requestName = "queryBusyStatus";
                        break;
                    case R.id.rl_10:
                        txtName = "查询座席可签入的技能组";
                        requestName = "queryAvailableQueues";
                        break;
                    case R.id.rl_11:
                        txtName = "重置离线（退出登录）";
                        requestName = "resetLogout";
                        break;
                    case R.id.rl_2_2:
                        txtName = "获取分机号";
                        requestName = "queryUnusedExts";
                        break;
                    case R.id.rl_2_3:
                        txtName = "查询座席可用的接听方式";
                        requestName = "queryPhoneType";
                        break;

                    case R.id.rl_12:
                        txtName = "外呼";
                        requestName = "makeCall";
                        // Empty strings are still put as keys, so the example shows every field of
                        // the call and leaves the optional ones blank.
                        jsonObject.put("otherDN", "13900000000");
                        jsonObject.put("privacyNumber", "");
                        jsonObject.put("ANI", "02100000000");
                        jsonObject.put("outboundPlanCode", "");
                        jsonObject.put("agentANI", "");


                        requestParamExampleUrl = "http://code.example/cc/public-docs/blob/dev/doc/client-websocket-api.md#%E5%A4%96%E5%91%BC";
                        break;

                    case R.id.rl_13:
                        txtName = "接听";
                        requestName = "answer";
                        break;
                    case R.id.rl_14:
                        txtName = "挂机";
                        requestName = "hangup";
                        break;
                    case R.id.rl_15:
                        txtName = "保持";
                        requestName = "holdCall";
                        break;
                    case R.id.rl_16:
                        txtName = "静音";
                        requestName = "muteCall";
                        break;

                    case R.id.rl_17:
                        txtName = "设置播放类型";
                        requestName = "changedPlayCategory";
                        // A boolean is put as-is, so the example text reads
                        // "isSpeakerphoneOn":true without quotes.
                        jsonObject.put("isSpeakerphoneOn", true);

                        break;

                    case R.id.rl_18:
                        txtName = "发送满意度";
                        requestName = "sendSatisfaction";
                        // Numeric values like this one and those below keep their type in the
                        // JSON. For example, dtmfDigits 8 becomes "dtmfDigits":8 rather than "8".
                        jsonObject.put("autoSatisfy", 1);
                        break;

                    case R.id.rl_19:
                        txtName = "延长整理时长";
                        requestName = "delayCallAfterWork";
                        jsonObject.put("delayTime", 30);

                        break;
                    case R.id.rl_20:
                        txtName = "结束整理";
                        requestName = "finishCallAfterWork";
                        break;
                    case R.id.rl_21:
                        txtName = "发送按键";
                        requestName = "sendDtmf";


                        jsonObject.put("dtmfDigits", 8);

                        break;
                    case R.id.rl_22:
                        txtName = "结束整理并置忙";
                        requestName = "finishCallAfterWorkAndBusy";
                        break;
                    case R.id.rl_23:
                        txtName = "查询座席的外呼路由规则";
                        requestName = "queryOutBoudRoutesRules";
                        break;
                    case R.id.rl_24:
                        txtName = "修改自修的外呼路由规则";
                        requestName = "switchOutBoudRoutesRules";
                        jsonObject.put("explicitRule", "1");
                        jsonObject.put("explicitCode", "");
                        jsonObject.put("explicitNumber", "");


                        break;
                    case R.id.rl_25:
                        txtName = "设置呼叫版本";
                        requestName = "setCallVersion";
                        // The version rows all carry a userId key with an empty value as a
                        // placeholder field in the example.
                        jsonObject.put("userId", "");
                        jsonObject.put("callVersion", 6);
                        break;
                    case R.id.rl_26:
                        txtName = "获取呼叫版本";
                        requestName = "getCallVersion";
                        jsonObject.put("userId", "");
                        break;
                    case R.id.rl_27:
                        txtName = "删除呼叫版本";
                        requestName = "deleteCallVersion";
                        jsonObject.put("userId", "");
                        break;
                    case R.id.rl_28:
                        txtName = "按呼叫版本更新登录信息";
                        requestName = "updateLoginUserInfo";
                        jsonObject.put("callVersion", 0);
                        break;
                    case R.id.rl_29:
                        txtName = "修改语言";
                        requestName = "updateLanguage";
                        jsonObject.put("language", "en");
                        break;
                }
                // These eleven names skip the second screen and call SobotCallOpenApi at once with
                // this activity as the callback, so any result is shown by resultBolok as a toast.
                // None of their switch cases put params, so nothing is lost by ignoring
                // jsonObject.
                if ("agentReady".equals(requestName)) {
                    SobotCallOpenApi.agentReady(SobotCallInterfaceTestActivity.this, this);
                } else if ("agentLogout".equals(requestName)) {
                    SobotCallOpenApi.agentLogout(SobotCallInterfaceTestActivity.this, this);
                } else if ("finishCallAfterWork".equals(requestName)) {
                    SobotCallOpenApi.finishCallAfterWork(SobotCallInterfaceTestActivity.this, this);
                } else if ("finishCallAfterWorkAndBusy".equals(requestName)) {
                    SobotCallOpenApi.finishCallAfterWorkAndBusy(SobotCallInterfaceTestActivity.this, this);
                } else if ("answer".equals(requestName)) {
                    // Answers with the session description stored by the last onCallIncoming,
                    // which is null if none has arrived since start. The callback resets the field
                    // to "", so a later tap passes an empty description instead of the one just
                    // answered.
                    SobotCallOpenApi.answer(SobotCallInterfaceTestActivity.this, sessionDescription, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String desc, Object data) {
                            sessionDescription = "";
                            SobotToastUtil.showToast(SobotCallInterfaceTestActivity.this, desc);
                        }
                    });
                } else if ("resetLogout".equals(requestName)) {
                    SobotCallOpenApi.resetLogout(SobotCallInterfaceTestActivity.this, this);
                } else if ("hangup".equals(requestName)) {
                    SobotCallOpenApi.hangup(this, this);
                } else if ("holdCall".equals(requestName)) {
                    SobotCallOpenApi.holdCall(SobotCallInterfaceTestActivity.this, this);
                }else if ("retrieveCall".equals(requestName)) {
                    SobotCallOpenApi.retrieveCall(SobotCallInterfaceTestActivity.this, this);
                }else if ("muteCall".equals(requestName)) {
                    SobotCallOpenApi.muteCall(SobotCallInterfaceTestActivity.this, this);
                }else if ("unMuteCall".equals(requestName)) {
                    SobotCallOpenApi.unMuteCall(SobotCallInterfaceTestActivity.this, this);
                } else {
                    intent.putExtra("requestName", txtName);
                    intent.putExtra("requestFunName", requestName);
                    intent.putExtra("requestParamExample", jsonObject.toString());
                    intent.putExtra("requestParamExampleUrl", requestParamExampleUrl);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Despite its name, this registers a bus observer rather than a broadcast receiver. It also
     * sets the SDK's registration and VoIP call listeners, and it runs again on every login tap.
     */
    private void initBrocastReceiver() {
        if (stompMsgObserver != null) {
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(stompMsgObserver);
        }
        // Only messages with a non-empty ID and content are handled. The ID picks the branch:
        // specific agent events first, then any ID containing "error", then the session and
        // connection events.
        stompMsgObserver = new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel stompMsgModel) {
                if (stompMsgModel == null) {
                    return;
                }
                // Read once per message and may be null. Every SIP logout or stop below is guarded
                // by this null check.
                SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
                SobotLogUtils.i(" SobotCallInterfaceTestActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID()));
                String stompMessageID = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID());
                String stompMessageContent = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageContent());
                String agentStatusInfo = SobotStringUtils.checkStringIsNull(stompMsgModel.getAgentStatusInfo());
                String agentCallStatusInfo = SobotStringUtils.checkStringIsNull(stompMsgModel.getAgentCallStatusInfo());
                String stompMessageClientType = SobotStringUtils.checkStringIsNull(stompMsgModel.getClientType());
                String errorMsg = SobotStringUtils.checkStringIsNull(stompMsgModel.getErrorMessage());
                // TextUtils.isEmpty also treats null as empty, so stompMessageID is known to be
                // non-null by the time toLowerCase is called further down. A session event with
                // empty content is dropped here even though it reads agentStatusInfo.
                if (!TextUtils.isEmpty(stompMessageContent) && !TextUtils.isEmpty(stompMessageID)) {
                    //登录
                    if ("EventAgentLogin".equals(stompMessageID)) {
                        // The toast comes before parsing, so it shows even when the content cannot
                        // be parsed. After that, agentState 1 sets isLogin and stores "1", state 2
                        // stores "2" without touching isLogin, and any other state changes
                        // nothing.
                        SobotToastUtil.showToast(SobotCallInterfaceTestActivity.this, "签入成功");
                        SobotEventAgentLogin logindata = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (logindata != null) {
                            if (logindata.getAgentState() == 1) {
                                SobotRegistrationListener.getInstance().isLogin = true;
                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                                SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                            } else if (logindata.getAgentState() == 2) {
                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "2");
                                SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                            }
                        }

                    } else if ("EventAgentLogout".equals(stompMessageID)) { //签出
                        // Logout disconnects STOMP and stores "-1" for every model type. The SIP
                        // logout that follows runs only when the stored model type is 2.
                        SobotToastUtil.showToast(SobotCallInterfaceTestActivity.this, "签出成功");
                        //断开stomp
                        SobotStompClient.getInstance(SobotCallInterfaceTestActivity.this).disconnect();
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "-1");
                        SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                        // The default 3 means an unset model type is treated like "pstn". SIP
                        // teardown here happens only after a session event has stored 2 for a
                        // "webrtc" phone.
                        if (CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3) == 2) {
                            SobotRegistrationListener.getInstance().isLogin = false;
                            if (infoModel != null) {
                                //注销
                                SobotSipUtils.logoutUser(infoModel.getCallV6Flag() == 1);
                                //停止sip服务
                                SobotSipUtils.stopService(infoModel.getCallV6Flag() == 1, getSobotActivity());
                            }
                        }

                        // This stop runs for every model type whenever service info exists,
                        // separate from the type-2 block above.
                        if (infoModel != null) {
                            //停止sip服务
                            SobotSipUtils.stopService(infoModel.getCallV6Flag() == 1, getSobotActivity());
                        }
                    } else if ("EventAgentReady".equals(stompMessageID)) {
                        // Ready marks the agent as logged in and stores status "1", the same
                        // values a login with agentState 1 stores.
                        SobotRegistrationListener.getInstance().isLogin = true;
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                        SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                    } else if ("EventAgentNotReady".equals(stompMessageID)) {
                        SobotEventAgentLogin notReadyData = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (notReadyData != null) {
                            // The reason code is stored in its string form; a reason code of 3,
                            // for example, becomes "3". So loginStatus ends up holding "1", "2",
                            // "-1" or a busy reason code.
                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", notReadyData.getReasonCode() + "");
                            SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                        }
                    } else if (stompMessageID.toLowerCase().contains("error")) {
                        SobotEventAgentLogin notReadyData = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (notReadyData != null) {
                            //提示错误信息
                            SobotToastUtil.showToast(getSobotActivity(), notReadyData.getErrorMessage());
                        }
                    } else if ("EventRinging".equals(stompMessageID)) {

                    } else if ("EventWebSocketSession".equals(stompMessageID)) {
                        // This event reads its status from agentStatusInfo, not from the message
                        // content. It only acts when the client type is exactly "SysAppAndroid".
                        if (!TextUtils.isEmpty(agentStatusInfo)) {
                            SobotAgentStatusInfo statusInfo = SobotGsonUtil.jsonToBean(agentStatusInfo, SobotAgentStatusInfo.class);
                            if (statusInfo != null && "SysAppAndroid".equals(stompMessageClientType)) {
                                if ("webrtc".equals(statusInfo.getPhoneType())) {
                                    // A "webrtc" phone stores model type 2, which later switches
                                    // on SIP teardown in the logout, connection-changed and
                                    // timeout handlers.
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_V6", 2);
                                    //登录成功
                                    if ("1".equals(statusInfo.getAgentState()) || "2".equals(statusInfo.getAgentState())) {
                                        // Looks up extensions asynchronously. The preferences
                                        // below are written only when the query succeeds and
                                        // returns a bound extension; a failure leaves them
                                        // unchanged.
                                        SobotCallOpenApi.queryUnusedExts(SobotCallInterfaceTestActivity.this, new SobotResultCallBack<List<SobotExtensionEntity>>() {
                                            @Override
                                            public void onSuccess(List<SobotExtensionEntity> extensionModelList) {
                                                if (extensionModelList == null) {
                                                    return;
                                                }
                                                // The first entry with bindStatus 1 wins and the
                                                // loop breaks. For example, with bind statuses [0,
                                                // 1, 1], the second entry's number, password and
                                                // domain are saved and the third is ignored. With
                                                // none bound, nothing is stored.
                                                for (int i = 0; i < extensionModelList.size(); i++) {
                                                    SobotExtensionEntity extensionModel = extensionModelList.get(i);
                                                    if (extensionModel.getBindStatus() == 1) {
                                                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_number", extensionModel.getExt());
                                                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_pwd", extensionModel.getPassword());
                                                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_service_ip", extensionModel.getDomain());
                                                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_rerver_scheme", "2");
                                                        CallSipModel sipModel = new CallSipModel();
                                                        sipModel.setAgentNumber(extensionModel.getExt());
                                                        sipModel.setAgentPwd(extensionModel.getPassword());
                                                        sipModel.setServerIP(extensionModel.getDomain());
                                                        // State "1" stores "1". State "2" stores the reason
                                                        // code if it has one, else "2". In both cases
                                                        // isRegistedSuccess is called only while the Janus
                                                        // service is running.
                                                        if ("1".equals(statusInfo.getAgentState())) {
                                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                                                            if (SobotJanusService.isServiceRunning()) {
                                                                SobotJanusService.isRegistedSuccess();
                                                            }
                                                        } else if ("2".equals(statusInfo.getAgentState())) {
                                                            if (!SobotStringUtils.isEmpty(statusInfo.getReasonCode())) {
                                                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", statusInfo.getReasonCode());
                                                            } else {
                                                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "2");
                                                            }

                                                            if (SobotJanusService.isServiceRunning()) {
                                                                SobotJanusService.isRegistedSuccess();
                                                            }
                                                        }
                                                        SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                                                        break;
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Exception e, String s) {

                                            }
                                        });
                                    }
                                }
                                // A separate if rather than an else: "pstn" stores model type 3
                                // and maps state 1 or 2 straight to the stored status. It does no
                                // extension lookup and no SIP work.
                                if ("pstn".equals(statusInfo.getPhoneType())) {
                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_V6", 3);
                                    if ("1".equals(statusInfo.getAgentState()) || "2".equals(statusInfo.getAgentState())) {
                                        if ("1".equals(statusInfo.getAgentState())) {
                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                                        } else if ("2".equals(statusInfo.getAgentState())) {
                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "2");
                                        }
                                        SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                                    }
                                }
                            }
                        }
                    } else if ("EventAgentConnectionChanged".equals(stompMessageID)) {
                        //socket失效
                        //断开stomp
                        SobotStompClient.getInstance(SobotCallInterfaceTestActivity.this).disconnect();
                        // A dropped socket gets the same teardown as logout: STOMP disconnect,
                        // status "-1", and SIP logout and stop for model type 2. It then sends the
                        // "sobot_exit_go_to_login" broadcast from this activity.
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "-1");
                        if (CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3) == 2) {
                            SobotRegistrationListener.getInstance().isLogin = false;
                            if (infoModel != null) {
                                //注销
                                SobotSipUtils.logoutUser(infoModel.getCallV6Flag() == 1);
                                //停止sip服务
                                SobotSipUtils.stopService(infoModel.getCallV6Flag() == 1, getSobotActivity());
                            }
                        }
                        SobotLogUtil.i(stompMessageID + " " + stompMessageContent);
                        Intent broadcost = new Intent();
                        broadcost.setAction("sobot_exit_go_to_login");
                        getSobotActivity().sendBroadcast(broadcost);
                    }
                }

            }
        };
        // observeForever delivers messages whatever this activity's lifecycle state is. That is
        // why the observer must be removed by hand, both when it is replaced and in onDestroy.
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(stompMsgObserver);

        // The registration callbacks only write debug logs; SIP registration results change no
        // state here.
        SobotCallOpenApi.setRegistrationListener(new SobotVoipRegisterListener() {
            @Override
            public void registrationOK() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationOK");
            }

            @Override
            public void registrationFailed() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationFailed");
            }

            @Override
            public void registrationCleared() {
                SobotLogUtils.d("SobotVoipRegisterListener == registrationCleared");
            }
        });

        // Saves each incoming call's session description for the answer row. Janus calls are
        // answered at once with that description, and other calls wait for a tap on the answer
        // row. Connect and disconnect events are only logged.
        SobotCallOpenApi.setVoipCallListener(new SobotVoipCallListener() {
            @Override
            public void onCallIncoming(String sessionDescription, boolean isJanusCallPhone) {
                // The qualified name is needed because the parameter has the same name as the
                // field and would otherwise shadow it.
                SobotCallInterfaceTestActivity.this.sessionDescription = sessionDescription;
                SobotLogUtils.e("SobotVoipCallListener == onCallIncoming");
                if (isJanusCallPhone) {
                    SobotCallOpenApi.answer(getSobotActivity(), sessionDescription, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String desc, Object data) {
                            SobotCallInterfaceTestActivity.this.sessionDescription = "";
                            SobotToastUtil.showToast(SobotCallInterfaceTestActivity.this, desc);
                        }
                    });
                }
            }

            @Override
            public void onCallConnected() {
                SobotLogUtils.e("SobotVoipCallListener == onCallConnected");
            }

            @Override
            public void onCallDisconnected() {
                SobotLogUtils.e("SobotVoipCallListener == onCallDisconnected");
            }
        });

    }

    /**
     * Only the bus observer is removed here; the listeners set on SobotCallOpenApi are left as
     * they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stompMsgObserver != null) {
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(stompMsgObserver);
        }
    }

    /**
     * Shared callback for every direct API call. It shows the description text whatever the result
     * code is.
     */
    @Override
    public void resultBolok(SobotResultCode code, String desc, Object data) {
        SobotToastUtil.showToast(this, desc);
    }

    /**
     * On "sobot_broadcast_session_timeout" with model type 2, it disconnects STOMP only when
     * callV6Flag is 1, clears isLogin, and logs out and stops SIP. For any model type it then
     * rebroadcasts the same action with the "httpinfo" extra. One second later it clears all call
     * preferences and finishes every activity. Other actions are only logged.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SobotLogUtils.i("广播是 test:" + intent.getAction());
            SobotServiceInfoModel infoModel = SobotLoginTools.getInstance().getServiceInfo();
            if ("sobot_broadcast_session_timeout".equals(intent.getAction())) {
                if (CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3) == 2) {
                    if (infoModel != null && infoModel.getCallV6Flag() == 1) {
                        //断开stomp
                        SobotStompClient.getInstance(SobotCallInterfaceTestActivity.this).disconnect();
                    }
                    SobotRegistrationListener.getInstance().isLogin = false;
                    if (infoModel != null) {
                        //注销
                        SobotSipUtils.logoutUser(infoModel.getCallV6Flag() == 1);
                        //停止服务
                        SobotSipUtils.stopService(infoModel.getCallV6Flag() == 1, getSobotActivity());
                    }
                }

                Intent intent2 = new Intent();
                intent2.putExtra("httpinfo", intent.getStringExtra("httpinfo"));
                intent2.setAction("sobot_broadcast_session_timeout");
                getSobotActivity().sendBroadcast(intent2);
                // The delay lets the rebroadcast go out before the preferences are cleared and all
                // activities close. The Handler uses the looper of the thread running onReceive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //清除所有的登录信息
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).clearAll();
                        SobotGlobalContext.getInstance().finishAllActivity();
                    }
                }, 1000);
            }

        }
    }

    /**
     * Appends the log after a space and a newline; for example, old text "a" and log "b" become "a
     * \nb". Because new Handler() takes the calling thread's looper, this must be called from a
     * thread that has one, such as the main thread.
     */
    public void setStomLog(final String log) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String oldLog = tv_stomp_log.getText().toString();
                tv_stomp_log.setText(String.format("%s \n%s", oldLog, log));
            }
        });
    }

    /**
     * Returns this activity. Code inside the anonymous observer and callbacks calls it where a
     * bare this would point to the inner object instead.
     */
    private Activity getSobotActivity() {
        return this;
    }
}
