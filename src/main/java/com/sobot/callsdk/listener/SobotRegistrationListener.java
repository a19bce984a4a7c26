/*
 * Singleton receiver of SIP registration results. It keeps a registration flag, forwards each
 * result to SobotCallOption.voipRegisterListener and, on success, logs the agent in. For a service
 * with callV6Flag 1 it opens the STOMP connection if needed and, when the stored login status is
 * "0", sends a RequestAgentLogin JSON message over it. For other services, when the stored status
 * is "-1" or "-2", it calls the appAgentLogin HTTP API and tears the phone down through
 * loginRefused if the login is rejected. setContext, and for the HTTP path setSipModel, must be
 * called before registration succeeds; lineStatus, lineStatusName and the CallBack come from the
 * caller.
 */
package com.sobot.callsdk.listener;

import android.content.Context;

import com.sobot.callbase.api.SobotCallBaseCode;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.R;
import com.sobot.callsdk.api.SobotCallServiceFactory;
import com.sobot.callsdk.janus.SobotJanusSipPhoneUtils;
import com.sobot.callsdk.sip.callback.SobotRegistrationCallback;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.sipphonelibrary.SobotPhoneUtils;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

/**
 * 监听注册回调
 */

public class SobotRegistrationListener extends SobotRegistrationCallback {
    /**
     * The constructor is private, so the only instance is the one held by SinglenHander and
     * returned by getInstance.
     */
    private SobotRegistrationListener() {
    }

    /**
     * 点击注销时，是否解绑分机
     */
    private boolean unbindExtOnLogout = false;

    /**
     * This value goes into the v6 login request as an unquoted JSON boolean.
     */
    public boolean isUnbindExtOnLogout() {
        return unbindExtOnLogout;
    }

    public void setUnbindExtOnLogout(boolean unbindExtOnLogout) {
        this.unbindExtOnLogout = unbindExtOnLogout;
    }

    private Context context;
    /**
     * isLogin is volatile for reads across threads, while isRegistrationOk is not. In this class
     * isLogin is only ever cleared, by loginRefused.
     */
    public volatile boolean isLogin;
    public static final String registrationOK = "registrationOK";
    public static final String registrationFailed = "registrationFailed";
    public static final String registrationCleared = "registrationCleared";
    private CallSipModel sipModel;
    public boolean isRegistrationOk;

    public boolean isRegistrationOk() {
        return isRegistrationOk;
    }

    public void setRegistrationOk(boolean registrationOk) {
        isRegistrationOk = registrationOk;
    }

    /**
     * The JVM creates the instance once, on first access to the holder class.
     */
    public static SobotRegistrationListener getInstance() {
        return SobotRegistrationListener.SinglenHander.instence;
    }


    @Override
    public void registrationOK() {
        // The flag is set before the listener and login steps run, so a callback made from them
        // already sees a successful registration.
        isRegistrationOk = true;
        if (SobotCallOption.voipRegisterListener!=null) {
            SobotCallOption.voipRegisterListener.registrationOK();
        }
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo != null) {
            if (serviceInfo.getCallV6Flag() == 1) {
                // The default is "0", so with no stored status the v6 login request below is sent.
                String loginStatus = CallSharedPreferencesUtils.getInstance(context).get("sobot_call_loginStatus", "0");
                SobotLogUtils.i("注册成功后开始,当前坐席状态登录===" + loginStatus);
                //连接长连接
                if (!SobotStompClient.getInstance(context).isConnected()) {
                    String accessToken = SobotLoginTools.getInstance().getAccessToken();
                    String language=CallBaseSharedPreferencesUtils.getInstance(context).get("SobotLanguageStr", "zh");
                    // The access token and language go in the query string; for example, token T
                    // with no stored language gives the socket URI followed by
                    // ?authorization=Bearer T&language=zh.
                    SobotStompClient.getInstance(context).over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken+"&language="+language, null, null);
                    SobotLogUtils.i("stomp 链接地址=====" + SobotCallBaseUrl.getStompSocketUri());
                    SobotStompClient.getInstance(context).connectStomp(0);
                }
                //sip注册成功后坐席登录
                if ("0".equals(loginStatus) && SobotStompClient.getInstance(context) != null) {
                    try {
                        // This blocks the calling thread for 500 ms between starting the
                        // connection and sending. An interrupt only prints the trace, and the send
                        // still happens.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SobotLogUtils.d("坐席登录 状态===" + lineStatus);
                    // The normalized value is written back to the field, so later logins see it
                    // too. Null, "" and "0" all become "1", and any other value, such as "2", is
                    // sent unchanged.
                    if (SobotStringUtils.isEmpty(lineStatus)) {
                        lineStatus = "1";
                        SobotLogUtils.d("坐席登录 状态==11==" + lineStatus);
                    } else {
                        //坐席设置离席状态
                        if ("0".equals(lineStatus)) {
                            lineStatus = "1";
                            SobotLogUtils.d("坐席登录 状态==22===" + lineStatus);
                        }
                    }
                    String thisQueues = CallSharedPreferencesUtils.getInstance(context).get("AgentLoginInput.thisQueues");
                    // The same millisecond timestamp fills both referenceID and creationTime, as
                    // unquoted numbers.
                    String time = "" + System.currentTimeMillis();
                    // thisQueues is inserted raw, so the stored value must already be JSON; for
                    // example, a stored [1,2] yields "thisQueues": [1,2]. An empty value leaves
                    // the key out entirely.
                    String content = "{\n" +
                            "    \"messageID\": \"RequestAgentLogin\",\n" +
                            "    \"referenceID\": " + time + ",\n" +
                            "    \"agentID\": \"" + serviceInfo.getServiceId() + "\",\n" +
                            "    \"agentType\": \"1\",\n" +
                            "    \"agentState\": \"" +
                            lineStatus + "\",\n" +
                            "    \"phoneType\": \"webrtc\",\n" +
                            "    \"bindExt\": \"" + SobotJanusSipPhoneUtils.getmUsername() + "\",\n" +
                            "    \"bindMobile\": \"" + CallSharedPreferencesUtils.getInstance(context).get("AgentLoginInput.bindMobile") + "\",\n" +
                            "    \"unbindExtOnLogout\": " + isUnbindExtOnLogout() + "" +
                            ",\n" +
                            "\"edgeOut\": \"1\"" +
                            "," +
                            "    \"userData\": {\n" +
                            "        \"__fromChannel\": \"SobotMobilePhone\"" +
                            "    },\n" +
                            (SobotStringUtils.isEmpty(thisQueues) ? "" : "    \"thisQueues\": " + thisQueues + " ,\n") +
                            "    \"creationTime\": " + time + "\n" +
                            "}\n";

                    // Subscribing triggers the send, and no result handler is attached.
                    SobotStompClient.getInstance(context).send("/cc/app/request", content).subscribe();
                }
            } else {
                // Here the default is "-1", so with no stored status the HTTP login below is
                // attempted.
                String loginStatus = CallSharedPreferencesUtils.getInstance(context).get("sobot_call_loginStatus", "-1");
                SobotLogUtils.i("注册成功后开始,当前坐席状态登录===" + loginStatus);
                //sip注册成功后坐席登录
                if ("-1".equals(loginStatus) || "-2".equals(loginStatus)) {
                    int modelType = CallSharedPreferencesUtils.getInstance(context).get("sp_key_call_model_type_v1", 3);
                    // The model type defaults to 3 when none is stored. sipModel must already be
                    // set through setSipModel, since its agent number is read here.
                    SobotCallServiceFactory.createZhiChiApi(context).appAgentLogin(this, context, modelType, sipModel.getAgentNumber(), new SobotResultCallBack<SobotCallBaseCode>() {
                        @Override
                        public void onSuccess(SobotCallBaseCode sobotCallBaseCode) {
                            // Only retCode "000000" counts as success. Any other code logs out of
                            // SIP, stops the service and marks the agent offline. A null response
                            // does nothing; onFailure is handled like a rejected login.
                            if (sobotCallBaseCode != null && "000000".equals(sobotCallBaseCode.getRetCode())) {
                                //登录成功
                                if (callBack != null) {
                                    // This reports whatever lineStatus and lineStatusName the
                                    // setters last stored, together with the localized success
                                    // text.
                                    callBack.callStatus(lineStatus, lineStatusName, false, context.getResources().getString(R.string.sobot_call_login_success));
                                }
                            } else if (sobotCallBaseCode != null) {
                                loginRefused(sobotCallBaseCode.getRetMsg());
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String des) {
                            loginRefused(des);
                        }
                    });

                }
            }

        }


    }

    /**
     * The agent's login after registration did not take: logs out of SIP, stops the service, shows
     * the message and marks the agent offline.
     */
    private void loginRefused(String message) {
        // The logout goes through the v1 SobotPhoneUtils, matching the v1 branch that is the only
        // caller.
        SobotPhoneUtils.logoutUser();
        isLogin = false;
        SobotPhoneUtils.stopService(context);
        SobotToastUtil.showToast(context, message);
        if (callBack != null) {
            // The offline title is sent with no timeout indicator.
            callBack.callTitle(context.getResources().getString(R.string.sobot_custom_offline), false);
        }
    }

    @Override
    public void registrationFailed() {
        // A failed registration only clears the flag and forwards the event; isLogin and the
        // service are left as they are.
        isRegistrationOk = false;
        if (SobotCallOption.voipRegisterListener!=null) {
            SobotCallOption.voipRegisterListener.registrationFailed();
        }
    }

    @Override
    public void registrationCleared() {
        // Like a failure, a cleared registration only resets the flag and forwards the event.
        isRegistrationOk = false;
        if (SobotCallOption.voipRegisterListener!=null) {
            SobotCallOption.voipRegisterListener.registrationCleared();
        }
    }

    public void setSipModel(CallSipModel sipModel) {
        this.sipModel = sipModel;
    }

    public void setContext(Context context) {
        // Only the application context is kept. A null argument throws here, and every path above
        // needs this to have been called first.
        this.context = context.getApplicationContext();
    }

    private static class SinglenHander {
        private static final SobotRegistrationListener instence = new SobotRegistrationListener();
    }

    public interface CallBack {
        void callStatus(String code, String content, boolean isRegistrationFailer, String tip);

        //sip长链接设置title状态，在线忙碌。。。
        void callTitle(String title, boolean isShowTimeOut);
    }

    /**
     * This is read by the v1 login result and by loginRefused, and stays null until setCallBack.
     */
    private CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * lineStatus is the agent state sent in the v6 login request; registrationOK may overwrite it
     * with "1".
     */
    private String lineStatus;

    public void setLineStatus(String lineStatus) {
        this.lineStatus = lineStatus;
    }

    /**
     * This is passed unchanged to the callback after a successful v1 login.
     */
    private String lineStatusName;

    public String getLineStatusName() {
        return lineStatusName;
    }

    public void setLineStatusName(String lineStatusName) {
        this.lineStatusName = lineStatusName;
    }
}
