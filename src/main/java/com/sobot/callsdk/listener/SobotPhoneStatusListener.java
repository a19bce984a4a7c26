/*
 * Singleton receiver of call events that turns them into screen actions and forwards them to
 * SobotCallOption.voipCallListener when one is set. setContext must run before any event arrives,
 * because reading preferences and starting activities both use the stored application context. For
 * an incoming call it either answers at once (caller side in phone mode) or opens the v1 or v6
 * call-status screen, chosen by the logged-in service's callV6Flag. A call end closes the v1
 * screen after a short pause, and a connect is reported to the optional CallBack.
 */
package com.sobot.callsdk.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.sip.callback.SobotPhoneCallback;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.activity.SobotCallStatusActivity;
import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.utils.SobotLogUtils;

/**
 * 主叫端打电话   用户端打电话
 */

public class SobotPhoneStatusListener extends SobotPhoneCallback {

    /**
     * Holds the application context given to setContext; it stays null until setContext is called.
     */
    private Context context;

    private SobotPhoneStatusListener() {

    }

    public static SobotPhoneStatusListener getInstance() {
        // This uses the holder idiom: the JVM creates the single instance once, thread-safely, the
        // first time SinglenHander is touched.
        return SobotPhoneStatusListener.SinglenHander.instance;
    }

    @Override
    public void incomingCall(String jsep, boolean isCallPhone) {
        if (isCallPhone) {
            SobotLogUtils.i("主叫端打电话 来电通知");
            // Mode 0, which is also the default when nothing is stored, means acting as a phone:
            // the call is answered with no screen shown. In any other mode, or with no service
            // info, the caller-side call is left unanswered here.
            if (CallSharedPreferencesUtils.getInstance(context).get("sp_key_sdk_model_type", 0) == 0) {
                //作为电话机
                SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
                if (serviceInfo != null) {
                    SobotSipUtils.accept(serviceInfo.getCallV6Flag()==1, context, jsep);
                }
            }
        } else {
            //通过判断应用在前台 ，还是在后台，来确定跳转到户端打电话界面  v1 v6(页面不一样)
            Activity activity = SobotGlobalContext.getInstance().currentActivity();
            //用户端拨打电话
            SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
            if (serviceInfo != null) {
                if (serviceInfo.getCallV6Flag() == 1) {
                    // With no foreground activity, or with some other activity on top, the screen
                    // is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK
                    // is needed. If the call screen is already showing, nothing is started.
                    if (activity == null) {
                        Intent intent = CallStatusActivity.initCallMeIntent(context, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (jsep != null) {
                            // The extra key is spelled "incomimgJsep", and any reader must use the
                            // same spelling.
                            intent.putExtra("incomimgJsep", jsep.toString());
                        }
                        context.startActivity(intent);
                    } else if (activity instanceof CallStatusActivity) {
                        //已在拨打电话界面
                    } else {
                        Intent intent = CallStatusActivity.initCallMeIntent(context, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (jsep != null) {
                            intent.putExtra("incomimgJsep", jsep.toString());
                        }
                        context.startActivity(intent);
                    }
                    SobotLogUtils.i("v6 收到用户端打电话 来电通知");
                } else {
                    if (activity == null) {
                        // Unlike the v6 branch, the v1 screen is started without the jsep.
                        Intent intent = SobotCallStatusActivity.initCallMeIntent(context, "", "", "", "", 0, 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (activity instanceof com.sobot.callsdk.v1.activity.SobotCallStatusActivity) {
                        //已在拨打电话界面
                    } else {
                        Intent intent = SobotCallStatusActivity.initCallMeIntent(context, "", "", "", "", 0, 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    SobotLogUtils.i("v1 收到用户端打电话 来电通知");
                }
            }
        }
        // This runs for every incoming call, after any auto-accept or screen launch, including
        // when no service info is available.
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallIncoming(jsep, isCallPhone);
        }
    }

    @Override
    public void callEnd() {
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallDisconnected();
        }
        SobotLogUtils.i("通话结束");
        try {
            // This blocks the calling thread for 500 ms before the screen is closed. An interrupt
            // only prints the trace, and the screen is closed anyway.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only the v1 SobotCallStatusActivity class is passed to the global context to finish.
        SobotGlobalContext.getInstance(context).finishActivity(SobotCallStatusActivity.class);
    }

    @Override
    public void callConnected() {
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallConnected();
        }
        SobotLogUtils.i("接通中。。。");
        // callBack is optional, and when set it receives the fixed connecting status text.
        if (callBack != null) {
            callBack.callStatus("接通中");
        }
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the singleton never holds an activity. A null
        // argument throws here.
        this.context = context.getApplicationContext();
    }

    private static class SinglenHander {
        private static final SobotPhoneStatusListener instance = new SobotPhoneStatusListener();
    }

    public interface CallBack {
        void callStatus(String code);
    }

    /**
     * This is set through setCallBack and stays null until then, so every use is null-checked.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
