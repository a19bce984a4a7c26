/*
 * Drives the agent's call home screen. It mirrors the agent's login status in the title, shows the
 * outbound display-number rule, offers a dial-pad entry, and hosts call-record and outbound-task
 * pages chosen by permission. Server push messages arrive as CallStompMsgModel values on the
 * "receive_stomp_msg" event bus. The observer writes the resulting status code into the
 * "sobot_call_loginStatus" preference and then calls getV6CallSeatLoginStatus, which reads that
 * preference back to redraw the title, so most paths share that preference as their state. Status
 * changes the user picks go out as STOMP requests and show on screen only when the matching event
 * comes back, while SIP registration, a keep-alive service and the wrap-up countdown window are
 * started from those same events.
 */
package com.sobot.callsdk.v6.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.dialog.SobotActionItem;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.model.SobotExplicitRuleEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.callbase.model.SobotOutboundRoutesEntity;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CommonUtils;
import com.sobot.callbase.websocket.util.PermissionUtil;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callbase.widget.tab.SobotCallSlidingTab;
import com.sobot.callsdk.R;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.dialog.OutboundRulesPopDialog;
import com.sobot.callsdk.fargment.SobotBaseFragment;
import com.sobot.callsdk.listener.SobotPhoneStatusListener;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.service.SobotJanusService;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.SobotCallApiUtils;
import com.sobot.callsdk.v6.activity.CallNumberActivity;
import com.sobot.callsdk.v6.activity.SignInActivity;
import com.sobot.callsdk.v6.activity.SignInInfoActivity;
import com.sobot.callsdk.v6.dialog.SobotTitileMoreMenuV6;
import com.sobot.callsdk.widget.SobotViewPagerAdapter;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotResourceUtils;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.permission.SobotPermissionTipDialog;
import com.sobot.widget.ui.toast.SobotToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one onClick serves the status, more, rules and login
 * views; it tells them apart by comparing the clicked view against the stored field references,
 * not by view id.
 */
public class SobotCallV6Fragment extends SobotBaseFragment implements View.OnClickListener {

    private static final String TAG = "SobotCallV6Fragment";
    //启动方式
    private int startupMode = 0;
    /**
     * Last value read from the "sobot_call_loginStatus" preference. "0" means offline, and the
     * other codes are the status codes mapped in getV6CallSeatLoginStatus (for example "1", "2",
     * "4", "11" to "15" and "98"). Most methods re-read the preference into this field before they
     * branch on it, so a stale value here is overwritten rather than trusted.
     */
    private String call_loingStatus = "0";
    /**
     * Only the wrap-up countdown in showWrapUp posts to this handler. That lets showWrapUp clear
     * everything queued on it without dropping any other work; the other delayed tasks in this
     * class each create their own new Handler().
     */
    private Handler mHandler;
    /**
     * Menu rows for the status popup. onStatusClike clears this list and rebuilds it from the
     * cached status list each time the popup opens, so rows never pile up across clicks.
     */
    private List<SobotActionItem> lineStatusActionItems;

    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    private TextView titleMenu, loginMenu;
    //登录后的状态控件
    private TextView statusMenu, moreMenu;
    /**
     * Holds whichever popup was opened last, either the status menu or the outbound-rules
     * dropdown. The item click handlers dismiss it through this field, so opening one popup
     * replaces the reference to the other.
     */
    private PopupWindow popupWindow;

    /**
     * Seconds left in the wrap-up countdown. It is set from the server (the wrap-up duration on
     * EventReleased, or the remaining after-call-work time on a session snapshot), decremented
     * once per tick in showWrapUp, and forced to 0 by the complete and busy buttons so that the
     * next tick closes the window.
     */
    private int arrangeDuration;
    /**
     * Total wrap-up length as last reported by the server. It is stored alongside arrangeDuration
     * but is not decremented; the countdown uses arrangeDuration only.
     */
    private int wrapUpDuration;
    //提示文字
    private TextView callNotifyTip;
    /**
     * Current service info, re-read from SobotLoginTools in onResume, initView, getHeadText, the
     * version receiver, the network receiver and the status popup. Many branches treat null as "no
     * signed-in account" and skip SIP teardown, rule queries or the login button.
     */
    private SobotServiceInfoModel serviceVo;

    /**
     * Kept as a field so that onDestroyView can remove exactly this instance. It is attached with
     * observeForever, so it is not tied to the fragment lifecycle and keeps firing until it is
     * removed.
     */
    private Observer<CallStompMsgModel> stompMsgObserver;

    /**
     * True while a call is ringing, dialing or established, and reset by the login, logout, ready,
     * not-ready, delete and release events. While true, onStatusClike refuses status changes and
     * doRequestReleaseBlueGreen postpones the reconnect.
     */
    private boolean isCalling;

    /**
     * Raw Observer on the "sobot_call_change_rules" bus key. Any value posted there only triggers
     * a silent re-query of the outbound rules; the payload itself is ignored.
     */
    private Observer changeRulesObserver;
    //已登录状态
    private LinearLayout ll_logined;
    //呼叫号码
    private TextView tv_mobile;
    //呼叫的号码的类型
    private TextView tv_waixian;
    /**
     * Last outbound-route data. It is filled by getOutboudRoutesRules and replaced by the entity
     * returned from a selection in the rules popup; showRulesDialog does nothing while it is null.
     */
    private SobotOutboundRoutesEntity outboundRoutes;
    //下拉tab
    private SobotCallSlidingTab sobot_call_tab;
    private ViewPager vp_call_viewpager;
    private String callModel;
    private SobotViewPagerAdapter adapter;
    //呼叫数字键盘控件
    private LinearLayout ll_open_keyword;
    //是否需要释放蓝绿
    private boolean isRequestReleaseBlueGreen;
    //记录上次挂断电话的时间，因为出现挂断一般接着会走回退，then，再走呼出，所以处理掉这个
    private long tempCurrentTime;
    //通话任务和历史记录
    private CallHistoryV6Fragment historyV6Fragment;
    /**
     * Both child fragments are created in initView whether or not their tabs are permitted, so
     * this reference and historyV6Fragment are never null once the view exists.
     */
    private CallTaskListV6Fragment taskListV6Fragment;
    /**
     * Written by getHeadText with the last status text passed through it; no other shown method
     * reads it back.
     */
    private String nowStatus;//当前状态文字

    //切换版本广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service info is re-read before the action check because the version lookup needs
            // the service id. On "SOBOT_ACTION_CALL_CHANGE_VERSION", version 6 fetches the V6
            // login status and any other version fetches the older status list; the receiver
            // itself is passed as the request tag.
            serviceVo = SobotLoginTools.getInstance().getServiceInfo();
            SobotLogUtils.d("=====SOBOT_CALL_CURRENT_VERSION==" + ZCSobotCallApi.getCallVersion(context, serviceVo.getServiceId()));
            if (intent.getAction().equals("SOBOT_ACTION_CALL_CHANGE_VERSION")) {
                // getCallVersion is keyed by service id, so two accounts on one device can report
                // different versions.
                if (ZCSobotCallApi.getCallVersion(context, serviceVo.getServiceId()) == 6) {
                    SobotCallApiUtils.getLoginStatusV6(zhiChiApi, this, context, null);
                } else {
                    SobotCallApiUtils.getCallServiceStatusList(zhiChiApi, this, context, null);
                }
            }
        }
    };

    public static SobotCallV6Fragment newInstance(int mode) {
        // Factory that stores the start mode under the "StartupMode" key; onCreate reads it back
        // from the arguments.
        SobotCallV6Fragment fragment = new SobotCallV6Fragment();
        Bundle args = new Bundle();
        args.putInt("StartupMode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0 when the key is absent. When the fragment was created without
            // arguments the field keeps its initial 0 as well.
            startupMode = getArguments().getInt("StartupMode", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sobot_fragment_v6_call_main, container, false);
        // initView also registers every receiver and bus observer, so each view creation pairs
        // with one onDestroyView that unregisters them.
        initView(view);
        return view;
    }

    private void initBrocastReceiver() {
        // The local receiver is reused if one already exists. The version receiver is a
        // final-style field set at construction, and the network receiver is recreated only when
        // onDestroyView has nulled it.
        if (localReceiver == null) {
            localReceiver = new LocalReceiver();
        }

        // The local manager only delivers in-process broadcasts, so session-timeout and version
        // actions sent with it never reach the system-wide receivers registered below, and the
        // reverse is also true.
        localBroadcastManager = LocalBroadcastManager.getInstance(getSobotActivity());

        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("sobot_broadcast_session_timeout");
        itFilter.addAction("sobot_call_current_version");
        localBroadcastManager.registerReceiver(localReceiver, itFilter);
        //注册切换版本广播

        IntentFilter intentFilter = new IntentFilter();
        // This version-change action is registered on the Activity context rather than the local
        // manager, so it only receives intents sent with Context.sendBroadcast.
        intentFilter.addAction("SOBOT_ACTION_CALL_CHANGE_VERSION");
        getSobotActivity().registerReceiver(receiver, intentFilter);

        //注册网络变化广播
        if (receiverNet == null) {
            receiverNet = new NetWorkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // CONNECTIVITY_CHANGE is a sticky broadcast, so the receiver is handed the current state
        // right after registration; NetWorkChangeReceiver ignores that first delivery through
        // connectivity_action_count.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getSobotActivity().registerReceiver(receiverNet, filter);

        //注册更新坐席的出呼规则操作
        changeRulesObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                // Passing false refreshes only the rule label under the title; the rules dropdown
                // is not opened.
                getOutboudRoutesRules(false);
            }
        };
        // observeForever keeps this observer alive beyond the view's lifecycle, which is why
        // onDestroyView removes it by reference.
        SobotLiveEventBus.get("sobot_call_change_rules").observeForever(changeRulesObserver);
        /**-----------------------监听stomp 发过来的全局信息-----------------------**/

        stompMsgObserver = new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel stompMsgModel) {
                // A null message is dropped before any field is read.
                if(stompMsgModel == null)
                {

                    return;
                }
                SobotLogUtils.i(" SobotCallV6Fragment 收到stomp 消息:"+ SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID()));
                String messageId = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageID());
                String stompMessageContent = SobotStringUtils.checkStringIsNull(stompMsgModel.getStompMessageContent());
                String agentStatusInfo = SobotStringUtils.checkStringIsNull(stompMsgModel.getAgentStatusInfo());
                String agentCallStatusInfo = SobotStringUtils.checkStringIsNull(stompMsgModel.getAgentCallStatusInfo());
                String clientType = SobotStringUtils.checkStringIsNull(stompMsgModel.getClientType());
                SobotStringUtils.checkStringIsNull(stompMsgModel.getErrorMessage());
                // Both the message ID and its content must be non-empty; messages missing either
                // are logged above but otherwise ignored, including session snapshots that carry
                // only agentStatusInfo.
                if (!TextUtils.isEmpty(stompMessageContent) && !TextUtils.isEmpty(messageId)) {
                    if ("EventAgentLogin".equals(messageId)) {
                        //坐席登录成功
                        isCalling = false;
                        // A fresh login re-queries the outbound display rule, so the label under
                        // the title matches what the server now holds for this agent.
                        getOutboudRoutesRules(false);
                        SobotEventAgentLogin eventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (eventAgentLogin != null) {
                            // Agent state 1 is stored as status "1" and state 2 as "2". Other
                            // states leave the stored status unchanged, although the title below
                            // is still switched to logged-in and the dial pad shown. For example,
                            // state 1 makes getV6CallSeatLoginStatus show the free text with the
                            // online icon.
                            if (eventAgentLogin.getAgentState() == 1) {
                                //对应 online
                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                                getSobotActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getV6CallSeatLoginStatus();
                                    }
                                });

                            } else if (eventAgentLogin.getAgentState() == 2) {
                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "2");
                                getSobotActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getV6CallSeatLoginStatus();
                                    }
                                });

                            }
                        }
                        // These two run directly in the observer, unlike the status refresh above,
                        // which is posted with runOnUiThread.
                        updateTitle(true);
                        ll_open_keyword.setVisibility(View.VISIBLE);
                    } else if ("EventAgentLogout".equals(messageId) || "EventAgentConnectionChanged".equals(messageId)){
                        // Handles both a logout and a connection change the same way. The status
                        // is stored as "0", the STOMP client is disconnected, the title and dial
                        // pad are switched to logged-out, and the SIP side is stopped. Only a
                        // connection change also sends the go-to-login broadcast.
                        isCalling = false;
                        //被客户端踢下线，或者坐席被管理员踢下线,其他端登录被踢下线
                        SobotLogUtils.i("sobotallV6Fragment 座席下线");
                        // Writing "0" here is what later reads of the preference in onResume,
                        // onStatusClike and getV6CallSeatLoginStatus rely on to treat the agent as
                        // offline.
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");
                        SobotStompClient.getInstance(getSobotActivity()).disconnect();
                        getSobotActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTitle(false);
                                ll_open_keyword.setVisibility(View.GONE);
                            }
                        });
                        // Mode 2 is the value stored for a "webrtc" phone type in the session
                        // handler below. In that mode the SIP user is logged out and the
                        // registration flag cleared, in addition to stopping the SIP service.
                        if (CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3) == 2) {
                            //只需要退出登录
                            SobotRegistrationListener.getInstance().setRegistrationOk(false);
                            //退出登录两个都退出一下
                            if (serviceVo != null) {
                                SobotSipUtils.logoutUser(true);
                                SobotSipUtils.stopService(true, getSobotActivity());
                            }

                        }
                        // The SIP service is stopped for every mode whenever service info is
                        // present, so a mode 3 agent still has the service stopped here.
                        if (serviceVo != null) {
                            SobotSipUtils.stopService(true, getSobotActivity());
                        }



                        // Only EventAgentConnectionChanged raises "sobot_exit_go_to_login", as a
                        // system-wide broadcast sent from the Activity context; a plain logout
                        // keeps the user on this screen.
                        if ("EventAgentConnectionChanged".equals(messageId)){
                            Intent intent = new Intent();
                            intent.setAction("sobot_exit_go_to_login");
                            getSobotActivity().sendBroadcast(intent);
                        }

                        // The attached data is scanned for a "reasonCode" entry. When its value is
                        // "97", the call_str_update_set_login toast is shown; any other value, or
                        // a message with no attached data, produces no toast.
                        SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (sobotCallEvent != null){
                            Map<String, String> attachedData = sobotCallEvent.getAttachedData();
                            if (attachedData != null){
                                for (Map.Entry<String, String> entry : attachedData.entrySet()) {
                                    if ("reasonCode".equals(entry.getKey())) {
                                        String reasonCode = SobotStringUtils.checkStringIsNull(entry.getValue());
                                        if (reasonCode.equals("97")){
                                            //toast账号在其他设备登录
                                            SobotToastUtil.showCustomToast(getSobotActivity(), getResources().getString(R.string.call_str_update_set_login));
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("EventTierRemoved".equals(messageId)) {
                        // The queue name comes from the attached data under "queueName" and is
                        // formatted into the call_event_tier_removed template; the same pattern
                        // with call_event_tier_add handles EventTierAdded.
                        SobotEventAgentLogin sobotEventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        String queueName = (String) sobotEventAgentLogin.getAttachedData().get("queueName");
                        String eventTierRemoved = String.format(getSobotActivity().getResources().getString(R.string.call_event_tier_removed), com.sobot.callbase.utils.SobotStringUtils.checkStringIsNull(queueName));
                        Toast toast =  Toast.makeText(getContext(), eventTierRemoved, Toast.LENGTH_LONG);
                        toast.show();
                    } else if ("EventTierAdded".equals(messageId)) {
                        // Shown with a plain Toast built on getContext(), not the custom toast
                        // utility used for errors.
                        SobotEventAgentLogin sobotEventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        String queueName = (String) sobotEventAgentLogin.getAttachedData().get("queueName");
                        String eventTierAdd = String.format(getSobotActivity().getResources().getString(R.string.call_event_tier_add), com.sobot.callbase.utils.SobotStringUtils.checkStringIsNull(queueName));
                        Toast toast =  Toast.makeText(getContext(), eventTierAdd, Toast.LENGTH_LONG);
                        toast.show();
                    } else if ("EventAgentReady".equals(messageId)) {
                        // A ready event closes any "call_status" floating window, such as an
                        // unfinished wrap-up countdown, before the status is set to "1" and the
                        // dial pad is shown.
                        isCalling = false;
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }
                        CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "1");
                        getV6CallSeatLoginStatus();
                        ll_open_keyword.setVisibility(View.VISIBLE);
                    } else if ("EventAgentNotReady".equals(messageId)) {
                        isCalling = false;
                        // Not-ready stores the event's reason code as the status. For example, a
                        // reason code of 11 is stored as "11", and getV6CallSeatLoginStatus then
                        // shows the little-rest text with the "other" icon. If parsing yields
                        // null, the stored status is left as it was.
                        SobotEventAgentLogin eventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (eventAgentLogin != null) {
                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "" + eventAgentLogin.getReasonCode());
                            getSobotActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getV6CallSeatLoginStatus();
                                }
                            });

                        }
                    } else if ("EventRinging".equals(messageId) || "EventDialing".equals(messageId) || "EventEstablished".equals(messageId)) {
                        // Only dialing is filtered by time; ringing and established events mark
                        // the call active at once.
                        if ("EventDialing".equals(messageId)) {
                            // A dialing event less than 1000 ms after the last hang-up is not
                            // treated as a new call. For example, hang-up at t=10000 and dialing
                            // at t=10600 gives 600, so isCalling stays false, while dialing at
                            // t=11200 gives 1200 and marks the call active.
                            if ((System.currentTimeMillis() - tempCurrentTime) > 1000) {
                                //刚挂断后紧接着的拨号事件不算作通话中
                                isCalling = true;
                                ll_open_keyword.setVisibility(View.GONE);
                            }
                        } else {
                            isCalling = true;
                            ll_open_keyword.setVisibility(View.GONE);
                        }
                    } else if ("EventCallDeleted".equals(messageId)) {
                        //挂断电话
                        tempCurrentTime = System.currentTimeMillis();
                        // The dial pad is hidden first and then shown again unless a "call_status"
                        // floating window exists and is currently showing; with no window at all
                        // it ends up visible.
                        isCalling = false;
                        ll_open_keyword.setVisibility(View.GONE);

                        //改变开启键盘的方式
                        if (SobotFloatWindow.get("call_status") != null) {
                            // An existing but hidden window counts the same as no window, so the
                            // dial pad returns.
                            if (!SobotFloatWindow.get("call_status").isShowing()) {
                                //如果悬浮窗不显示，就显示拨号键盘
                                ll_open_keyword.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ll_open_keyword.setVisibility(View.VISIBLE);
                        }

                    } else if ("EventReleased".equals(messageId)) {
                        // On release, both wrap-up fields take the event's wrap-up duration. A
                        // positive value (say 30) keeps the dial pad hidden, while 0 shows the pad
                        // and closes the floating window. The countdown window itself is not
                        // opened by this event.
                        isCalling = false;
                        //通话释放
                        SobotCallEvent sobotCallEvent = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);

                        if (sobotCallEvent != null) {
                            // wrapUpDuration and arrangeDuration get the same value here, so the
                            // countdown would start from the full duration.
                            wrapUpDuration = sobotCallEvent.getWrapUpDuration();
                            arrangeDuration = sobotCallEvent.getWrapUpDuration();
                            if (sobotCallEvent.getWrapUpDuration() > 0) {
                                //说明需要小结
                                ll_open_keyword.setVisibility(View.GONE);
                            } else {
                                ll_open_keyword.setVisibility(View.VISIBLE);
                                if (SobotFloatWindow.get("call_status") != null) {
                                    SobotFloatWindow.destroy("call_status");
                                }
                            }
                        }

                        // Page 1 of the call history is reloaded 2000 ms after the release. The
                        // Handler is created on the observer's thread, so the reload is posted to
                        // that thread's looper.
                        if (historyV6Fragment != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    historyV6Fragment.getCallRecordList(1);
                                }
                            }, 2000);
                        }
                    } else if ("EventWebSocketSession".equals(messageId)) {

                        // A non-empty agentStatusInfo is a snapshot of a logged-in agent. An empty
                        // one falls to the else branch, which treats the agent as logged out and
                        // clears the stored status.
                        if (!TextUtils.isEmpty(agentStatusInfo)) {
                            SobotAgentStatusInfo sobotAgentStatusInfo = SobotGsonUtil.jsonToBean(agentStatusInfo, SobotAgentStatusInfo.class);
                            if (sobotAgentStatusInfo != null) {
                                // Snapshots whose clientType is not "SysAppAndroid" are parsed but
                                // otherwise ignored.
                                if ("SysAppAndroid".equals(clientType)) {
                                    //保存登录的数据
                                    String reasonCode = "";

                                    if (sobotAgentStatusInfo != null) {
                                        // The reason code wins when it is set and not "0",
                                        // otherwise the agent state is used. For example,
                                        // reasonCode "11" with agentState "2" gives "11", while
                                        // reasonCode "0" with agentState "1" gives "1".
                                        if (!SobotStringUtils.isEmpty(sobotAgentStatusInfo.getReasonCode()) && !"0".equals(sobotAgentStatusInfo.getReasonCode())) {
                                            reasonCode = sobotAgentStatusInfo.getReasonCode();
                                        } else {
                                            reasonCode = sobotAgentStatusInfo.getAgentState();
                                        }
                                        if (!SobotStringUtils.isEmpty(reasonCode)) {
                                            // Status "4" reopens the wrap-up countdown only when
                                            // both the total duration and the remaining time are
                                            // positive. The countdown resumes from the remaining
                                            // time: a 60-second wrap-up with 25 seconds left shows
                                            // 25 and counts down from there. Any other status
                                            // shows the dial pad.
                                            if ("4".equals(reasonCode)) {
                                                //这个是话后
                                                SobotCallStatusEntity statusEntity = SobotGsonUtil.jsonToBean(agentCallStatusInfo, SobotCallStatusEntity.class);
                                                // Both durations must be above zero; a snapshot with
                                                // no call status info parses to null and skips the
                                                // window.
                                                if (statusEntity != null && statusEntity.getWrapUpDuration() > 0 && statusEntity.getAcwRemainTime() > 0) {
                                                    wrapUpDuration = statusEntity.getWrapUpDuration();
                                                    arrangeDuration = statusEntity.getAcwRemainTime();
                                                    showWrapUp();
                                                }
                                                //重新计时，，要弹一个话后的那个弹窗
                                            } else {
                                                ll_open_keyword.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        //查询外显规则
                                        getOutboudRoutesRules(false);
                                        // The display name for the status code is resolved once
                                        // here and handed to SIP registration in both the
                                        // cached-credential and fetched-credential paths.
                                        String statusName = SobotCallApiUtils.getLoginStatusV6(getSobotActivity(), reasonCode);
                                        // A "webrtc" agent is stored as mode 2 and needs a SIP
                                        // registration. All three cached values (number, password,
                                        // server) must be non-empty to register at once; otherwise
                                        // the extension list is fetched and the credentials cached
                                        // before registering.
                                        if ("webrtc".equals(sobotAgentStatusInfo.getPhoneType())) {
                                            //如果是网络电话
                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_V6", 2);
                                            String sip_number = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_number");
                                            String sip_pwd = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_pwd");
                                            String sip_service_ip = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_service_ip");

                                            // The status is stored before registering, so the
                                            // refresh posted right after shows the new status even
                                            // while SIP registration is still running.
                                            if (!SobotStringUtils.isEmpty(sip_number) && !SobotStringUtils.isEmpty(sip_pwd) && !SobotStringUtils.isEmpty(sip_service_ip)) {
                                                //如果信息存在
                                                CallSipModel callSipModel = new CallSipModel();
                                                callSipModel.setAgentNumber(sip_number);
                                                callSipModel.setAgentPwd(sip_pwd);
                                                callSipModel.setServerIP(sip_service_ip);
                                                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", reasonCode);
                                                if (!SobotStringUtils.isEmpty(reasonCode)) {
                                                    // SIP  注册
                                                    registerSipLongin(callSipModel, reasonCode, statusName);
                                                }
                                                getSobotActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getV6CallSeatLoginStatus();
                                                    }
                                                });

                                            } else {
                                                //从接口重新获取
                                                String finalReasonCode = reasonCode;
                                                // The first extension with bindStatus 1 is used and
                                                // the loop stops there. Its extension, password and
                                                // domain become the cached SIP credentials and
                                                // "sip_rerver_scheme" is set to "2", which
                                                // notifyTipChange reads to hide the tip in mode 2.
                                                zhiChiApi.getExtensionList(this, serviceVo.getServiceId(), "1", new SobotResultCallBack<List<SobotExtensionEntity>>() {
                                                    @Override
                                                    public void onSuccess(List<SobotExtensionEntity> sobotExtensionModelList) {
                                                        if (sobotExtensionModelList != null) {
                                                            for (int i = 0; i < sobotExtensionModelList.size(); i++) {
                                                                SobotExtensionEntity extensionModel = sobotExtensionModelList.get(i);

                                                                // Extensions with any other bind status are skipped;
                                                                // if none match, nothing is cached, no registration
                                                                // happens and the status UI is not refreshed on this
                                                                // path.
                                                                if (extensionModel.getBindStatus() == 1) {
                                                                    //保存数据----
                                                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_number", extensionModel.getExt());
                                                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_pwd", extensionModel.getPassword());
                                                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_service_ip", extensionModel.getDomain());
                                                                    //保存状态
                                                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sip_rerver_scheme", "2");
                                                                    //注册SIP
                                                                    CallSipModel callSipModel = new CallSipModel();
                                                                    callSipModel.setAgentNumber(extensionModel.getExt());
                                                                    callSipModel.setAgentPwd(extensionModel.getPassword());
                                                                    callSipModel.setServerIP(extensionModel.getDomain());
                                                                    CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", finalReasonCode);
                                                                    if (!SobotStringUtils.isEmpty(finalReasonCode)) {
                                                                        // SIP 注册
                                                                        registerSipLongin(callSipModel, finalReasonCode, statusName);
                                                                    }
                                                                    getSobotActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            getV6CallSeatLoginStatus();
                                                                        }
                                                                    });
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // A failed extension query is ignored, leaving the
                                                    // agent without SIP registration until another
                                                    // snapshot arrives.
                                                    @Override
                                                    public void onFailure(Exception e, String des) {

                                                    }
                                                });


                                            }
                                        }
                                        // A "pstn" agent is stored as mode 3, its status is saved
                                        // and refreshed, and SobotJanusService is started with
                                        // callType 1.
                                        if ("pstn".equals(sobotAgentStatusInfo.getPhoneType())) {
                                            //如果是手机电话
                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sp_key_call_model_type_V6", 3);
                                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", reasonCode);
                                            getSobotActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getV6CallSeatLoginStatus();
                                                }
                                            });
                                            //保活服务
                                            Intent janusIntent = new Intent(Intent.ACTION_MAIN);
                                            // Intent.ACTION_MAIN is set on the intent but the
                                            // explicit class decides which service runs.
                                            janusIntent.setClass(getSobotActivity(), SobotJanusService.class);
                                            janusIntent.putExtra("callType", 1);
                                            //开启一个service
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // From Android 8.0 a background start must use
                                                // startForegroundService, and the started service
                                                // then has to call startForeground within the
                                                // system's time limit.
                                                getSobotActivity().startForegroundService(janusIntent);
                                            } else {
                                                getSobotActivity().startService(janusIntent);
                                            }
                                        }
                                        //服务开启后，检测一下悬浮窗口是否存在
                                        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity())) {
                                            // The overlay-permission check runs after every
                                            // Android snapshot, whatever the phone type. The right
                                            // button opens the system overlay settings for this
                                            // package with request code 4100 and the left button
                                            // only dismisses the dialog.
                                            SobotPermissionTipDialog sobotPermissionTipDialog = new SobotPermissionTipDialog(getSobotActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                                                @Override
                                                public void clickRightView(Context mContext, SobotPermissionTipDialog mPermissionDialog) {

                                                    mPermissionDialog.dismiss();
                                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                                    intent.setData(Uri.parse("package:" + getSobotActivity().getPackageName()));
                                                    // onActivityResult in this class only forwards to
                                                    // super, so returning from the settings screen does
                                                    // not trigger any extra step here.
                                                    startActivityForResult(intent, 4100);

                                                }

                                                @Override
                                                public void clickLeftView(Context mContext, SobotPermissionTipDialog mPermissionDialog) {
                                                    mPermissionDialog.dismiss();
                                                }


                                            });
                                            sobotPermissionTipDialog.show();
                                        }
                                    }


                                }
                            }
                        } else {
                            // The cached status is read before it is overwritten, so SIP teardown
                            // happens only when the agent was not already offline.
                            call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
                            //如果关闭当前的进行中的服务
                            if (!"0".equals(call_loingStatus)) {

                                // Mode 2 also logs the SIP user out and clears the registration
                                // flag; every mode with service info then stops the SIP service.
                                if (CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3) == 2) {
                                    //只需要退出登录
                                    SobotRegistrationListener.getInstance().setRegistrationOk(false);
                                    //退出登录两个都退出一下
                                    if (serviceVo != null) {
                                        SobotSipUtils.logoutUser(true);
                                        SobotSipUtils.stopService(true, getSobotActivity());
                                    }

                                }
                                if (serviceVo != null) {
                                    SobotSipUtils.stopService(true, getSobotActivity());
                                }

                            }
                            // Stored as "0" even when it already was, so the title refresh below
                            // shows the logged-out layout.
                            CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");

                            getSobotActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTitle(false);
                                    ll_open_keyword.setVisibility(View.GONE);
                                }
                            });

                        }


                        // An empty call status means no call is active. isCalling is reset and any
                        // "call_status" window is removed; this also covers the extra message sent
                        // when the agent switches status type during wrap-up.
                        if (SobotStringUtils.isEmpty(agentCallStatusInfo)) {
                            //处理坐席继续的时候不会有小休状态
                            isCalling = false;
                            //小结小休，切换类型时，会触发两条消息，一个会发送 通话状态，一个是状态，这里处理异常
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    } else if ("RequestReleaseBlueGreen".equals(messageId)) {
                        // The flag is set before the call. If a call is in progress,
                        // doRequestReleaseBlueGreen returns early and leaves the flag set.
                        isRequestReleaseBlueGreen = true;
                        doRequestReleaseBlueGreen();
                    }else if (messageId.toLowerCase().contains("error")) {
                        // Any remaining message ID containing "error", compared in lower case, is
                        // shown as a toast. The text is looked up as the string resource
                        // "call_retcode_" plus the return code, then falls back to retMsg and then
                        // errorMessage. For example, return code 330035 maps to
                        // call_retcode_330035, the same text onStatusClike shows when a call
                        // blocks a status change.
                        String reasonText = "";
                        SobotEventAgentLogin eventAgentLogin = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        if (eventAgentLogin != null) {
                            try {
                                // If no string resource matches the built name, getString throws
                                // Resources.NotFoundException, which is caught and leaves
                                // reasonText empty so that the fallbacks apply.
                                String apiError = "call_retcode_" + eventAgentLogin.getRetCode();
                                int errorId = SobotResourceUtils.getResStrId(getSobotActivity(), apiError);
                                SobotLogUtils.d(apiError + "===========id====" + errorId);
                                reasonText = getResources().getString(errorId);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                            // retMsg is preferred over errorMessage; if both are empty, no toast
                            // is shown.
                            if (SobotStringUtils.isEmpty(reasonText)) {
                                if (!SobotStringUtils.isEmpty(eventAgentLogin.getRetMsg())) {
                                    reasonText = eventAgentLogin.getRetMsg();
                                } else if (!SobotStringUtils.isEmpty(eventAgentLogin.getErrorMessage())) {
                                    reasonText = eventAgentLogin.getErrorMessage();

                                }
                            }
                            if (!SobotStringUtils.isEmpty(reasonText)) {
                                // A "{0}" placeholder is replaced with the other party's number
                                // only when one is supplied; otherwise the text is shown with the
                                // placeholder left in.
                                if(reasonText.contains("{0}") && !TextUtils.isEmpty(eventAgentLogin.getOtherDN())){
                                    reasonText = reasonText.replace("{0}", eventAgentLogin.getOtherDN());
                                }
                                SobotToastUtil.showToast(getSobotActivity(), reasonText);
                            }
                        }

                    }
                }
            }
        };
        // Registered with the model class so the bus delivers typed CallStompMsgModel values to
        // the observer.
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(stompMsgObserver);
    }

    //更新title 信息
    private void updateTitle(boolean isLogin) {
        // Logged in shows the rule selector, status and more menus, and hides the title, login
        // button and tip. Logged out shows the title, and shows the login button and not-logged-in
        // tip only with service info and the "app-cccv6-dht-dht" permission.
        if (isLogin) {
            ll_logined.setVisibility(View.VISIBLE);
            titleMenu.setVisibility(View.GONE);//标题隐藏
            statusMenu.setVisibility(View.VISIBLE);
            moreMenu.setVisibility(View.VISIBLE);
            loginMenu.setVisibility(View.GONE);
            callNotifyTip.setVisibility(View.GONE);
        } else {
            ll_logined.setVisibility(View.GONE);
            titleMenu.setVisibility(View.VISIBLE);
            statusMenu.setVisibility(View.GONE);
            moreMenu.setVisibility(View.GONE);
            // The same visibility rules are repeated in initView for the first draw, so a change
            // here usually needs the same change there.
            if(serviceVo != null && CallPermissionManager.isHasPermission("app-cccv6-dht-dht")){
                loginMenu.setVisibility(View.VISIBLE);
                callNotifyTip.setText(this.getContext().getResources().getString(R.string.sobot_call_not_login_tip));
                callNotifyTip.setVisibility(View.VISIBLE);
                // A non-empty role id must be numeric here, since Integer.parseInt throws
                // NumberFormatException otherwise. A role id of 3333 hides the login button and
                // tip again.
                if(!SobotStringUtils.isEmpty(serviceVo.getCusRoleId()) && 3333 == Integer.parseInt(serviceVo.getCusRoleId())){
                    loginMenu.setVisibility(View.GONE);
                    callNotifyTip.setVisibility(View.GONE);
                }
            }else{
                loginMenu.setVisibility(View.GONE);
                callNotifyTip.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Undoes what initBrocastReceiver registered: both bus observers, the network receiver, the
     * local receiver and the version receiver. Each unregister sits in a try block because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        if (stompMsgObserver != null) {
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(stompMsgObserver);
        }

        if (changeRulesObserver != null) {
            SobotLiveEventBus.get("sobot_call_change_rules").removeObserver(changeRulesObserver);
        }

        // receiverNet is nulled after unregistering so that the next initBrocastReceiver creates
        // and registers a new instance.
        try {
            if (receiverNet != null) {
                getSobotActivity().unregisterReceiver(receiverNet);
                receiverNet = null;
            }
        } catch (Exception e) {
        }

        try {
            if (localBroadcastManager != null && localReceiver != null) {
                localBroadcastManager.unregisterReceiver(localReceiver);
            }
            // The version receiver is nulled after it is unregistered, and initBrocastReceiver
            // does not recreate it.
            if (receiver != null) {
                getSobotActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroyView();
    }

    /**
     * Each resume reloads service info, reconnects STOMP if needed and redraws the status from the
     * stored preference, so changes made on other screens (such as sign-in) show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloaded first because stompConnect's permission check and the status refresh below both
        // depend on a current account.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        stompConnect();
        try {
            getV6CallSeatLoginStatus();
            // RxJavaPlugins.setErrorHandler is process-wide. Installing it makes RxJava errors
            // with no subscriber to receive them get logged here instead of being rethrown on the
            // thread where they occur, and it replaces any handler set earlier.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.d(TAG, "RxJava error handler accept: " + Log.getStackTraceString(throwable));
                }
            });
        } catch (Exception e) {
        }
        //判断是否有登录过，如果登录过的话就显示拨打电话按钮
        if(serviceVo != null) {
            // The dial pad is shown only when the STOMP client is already connected and the stored
            // status is not "0"; otherwise the visibility set by the status refresh stands.
            if (SobotStompClient.getInstance(getSobotActivity()).isConnected()) {
                call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
                if (!"0".equals(call_loingStatus)) {
                    ll_open_keyword.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finds the views, wires the dial pad to CallNumberActivity, registers all listeners, builds
     * the permitted tabs, and draws the initial title from the stored status.
     */
    private void initView(View view) {
        isCalling = false;
        mHandler = new Handler();
        loginMenu = view.findViewById(R.id.sobot_call_title_login);
        titleMenu = view.findViewById(R.id.sobot_text_title);
        ll_logined = view.findViewById(R.id.ll_logined);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        tv_waixian = view.findViewById(R.id.tv_waixian);
        sobot_call_tab = view.findViewById(R.id.call_fragment_tab);
        vp_call_viewpager = view.findViewById(R.id.vp_call_viewpager);
        ll_open_keyword = view.findViewById(R.id.ll_open_keyword);
        ll_open_keyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getSobotActivity(), CallNumberActivity.class);
                startActivity(intent);

            }
        });
        // Loaded before initBrocastReceiver so that observers firing soon after registration see
        // the current account.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // Called once per view creation; onDestroyView removes what this registers.
        initBrocastReceiver();
        lineStatusActionItems = new ArrayList<>();
        statusMenu = view.findViewById(R.id.sobot_call_title_status);
        moreMenu = view.findViewById(R.id.sobot_call_title_more);
        callNotifyTip = view.findViewById(R.id.sobot_call_task_notify_tip);
        statusMenu.setOnClickListener(this);
        loginMenu.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        ll_logined.setOnClickListener(this);

        // Titles and pages are filled from the same two permission checks in the same order, so
        // the title at each index matches its page. With only "cccv6-whrw", for example, there is
        // one tab titled call_out_task holding the task list.
        List<String> list = new ArrayList<>();
        if (CallPermissionManager.isHasPermission("cccv6-thjl")) {//通话记录
            list.add(getContext().getResources().getString(R.string.sobot_call_record));
        }

        if (CallPermissionManager.isHasPermission("cccv6-whrw")) {//呼出任务
            list.add(getContext().getResources().getString(R.string.call_out_task));
        }
        String[] tittles = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            tittles[i] = list.get(i);
        }
        // Both fragments are built unconditionally; only the permitted ones are added to the
        // pager.
        List<SobotBaseFragment> mFragmentList = new ArrayList<>();
        historyV6Fragment = new CallHistoryV6Fragment();
        taskListV6Fragment = new CallTaskListV6Fragment();

        // With neither permission the tab strip is hidden and the adapter receives empty title and
        // page lists.
        if (!CallPermissionManager.isHasPermission("cccv6-thjl") && !CallPermissionManager.isHasPermission("cccv6-whrw")) {
            sobot_call_tab.setVisibility(View.GONE);
        } else {
            sobot_call_tab.setVisibility(View.VISIBLE);
        }
        if (CallPermissionManager.isHasPermission("cccv6-thjl")) {//通话记录
            mFragmentList.add(historyV6Fragment);
        }

        if (CallPermissionManager.isHasPermission("cccv6-whrw")) {//呼出任务
            mFragmentList.add(taskListV6Fragment);
        }

        // getFragmentManager hands the pages to the fragment manager that hosts this fragment, not
        // to a child fragment manager.
        adapter = new SobotViewPagerAdapter(getContext(), getFragmentManager(), tittles, mFragmentList);
        vp_call_viewpager.setAdapter(adapter); //给ViewPager设置适配器
        sobot_call_tab.setViewPager(vp_call_viewpager); //将TabLayout和ViewPager关联起来
        // The first draw uses the stored status; the logged-in branch then confirms it against the
        // server after 500 ms.
        call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
        if (call_loingStatus.equals("0")) {
            //离线状态
            titleMenu.setVisibility(View.VISIBLE);
            statusMenu.setVisibility(View.GONE);
            ll_logined.setVisibility(View.GONE);
            moreMenu.setVisibility(View.GONE);

            if(serviceVo != null && CallPermissionManager.isHasPermission("app-cccv6-dht-dht")){
                callNotifyTip.setText(this.getContext().getResources().getString(R.string.sobot_call_not_login_tip));
                callNotifyTip.setVisibility(View.VISIBLE);
                loginMenu.setVisibility(View.VISIBLE);
                if(!SobotStringUtils.isEmpty(serviceVo.getCusRoleId()) && 3333 == Integer.parseInt(serviceVo.getCusRoleId())){
                    callNotifyTip.setVisibility(View.GONE);
                    loginMenu.setVisibility(View.GONE);
                }
            }else{
                loginMenu.setVisibility(View.GONE);
                callNotifyTip.setVisibility(View.GONE);
            }

        } else {
            loginMenu.setVisibility(View.GONE);
            //在线状态，当前有坐席信息，直接走开启连接
            callNotifyTip.setVisibility(View.GONE);
            // With service info, the plain title is kept and the rules label is fetched. Without
            // it, the rule selector row is shown in place of the title.
            if (serviceVo != null) {
                titleMenu.setVisibility(View.VISIBLE);
                ll_logined.setVisibility(View.GONE);
                getOutboudRoutesRules(false);

            } else {
                //在线状态，当前没有坐席信息
                titleMenu.setVisibility(View.GONE);
                ll_logined.setVisibility(View.VISIBLE);
            }

            statusMenu.setVisibility(View.VISIBLE);
            moreMenu.setVisibility(View.VISIBLE);
            // The STOMP connect and status refresh are delayed by 500 ms on a new Handler, so the
            // first layout is drawn from the cached status before the live state replaces it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stompConnect();
                    //重新连接、立即改变确定
                    getV6CallSeatLoginStatus();
                }
            }, 500);

        }
    }

    /**
     * The status menu needs the microphone permission, the more menu opens SignInInfoActivity, the
     * rule row fetches rules and opens the dropdown, and the login button checks the network and
     * overlay permission before SignInActivity.
     */
    @Override
    public void onClick(View v) {
        if (v == statusMenu) {
            // Stored so that, once the microphone permission is granted, onStatusClike runs
            // without a second tap.
            permissionListener = new SobotPermissionListenerImpl() {
                @Override
                public void onPermissionSuccessListener() {
                    onStatusClike();
                }
            };
            // Either permission check can end the click early: one when it shows the microphone
            // explanation, the other when the audio permission is not yet held.
            if (checkIsShowPermissionPop(getSobotActivity().getResources().getString(R.string.sobot_microphone), getSobotActivity().getResources().getString(R.string.sobot_microphone_yongtu))) {
                return;
            }
            if (!checkAudioPermission()) {
                return;
            }
            // With no network, the status menu shows the network-error toast instead of opening.
            if (CommonUtils.isNetWorkConnected(getSobotActivity())) {
                onStatusClike();
            } else {
                SobotToastUtil.showToast(this.getContext(), this.getContext().getResources().getString(R.string.sobot_call_net_error_string));
            }
        } else if (v == moreMenu) {
            //打开多功能菜单
            Intent intent = new Intent(getContext(), SignInInfoActivity.class);
            startActivity(intent);
        } else if (v == ll_logined) {
            //显示 内呼外呼规则
            getOutboudRoutesRules(true);
        } else if (v == loginMenu) {
            // Login is refused without a network connection. Without overlay permission the user
            // is sent to the overlay settings first, and SignInActivity opens only when the
            // permission is already held.
            if (!CommonUtils.isNetWorkConnected(getSobotActivity())) {
                //无网络状态不允许登录
                SobotToastUtil.showToast(this.getContext(), this.getContext().getResources().getString(R.string.sobot_call_net_error_string));
                return;
            }
            //登录
            if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity())) {
                //如果没有悬浮窗的权限，就跳转到设置里
                SobotPermissionTipDialog sobotPermissionTipDialog = new SobotPermissionTipDialog(getSobotActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                    @Override
                    public void clickRightView(Context mContext, SobotPermissionTipDialog mPermissionDialog) {

                        mPermissionDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getSobotActivity().getPackageName()));
                        startActivityForResult(intent, 4100);

                    }

                    @Override
                    public void clickLeftView(Context mContext, SobotPermissionTipDialog mPermissionDialog) {
                        mPermissionDialog.dismiss();
                    }
                });
                sobotPermissionTipDialog.show();
            } else {

                // Sign-in happens in a separate activity; this screen learns the result through
                // the STOMP login event or through the refresh in onResume.
                Intent intent = new Intent(getContext(), SignInActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Turns a status menu choice into a STOMP request: code "1" sends RequestAgentReady, code "0"
     * sends RequestAgentLogout, and any other code sends RequestAgentNotReady with that code as
     * reasonCode. The stored status is not changed here; it changes when the matching event comes
     * back.
     */
    private SobotTitileMoreMenuV6.PopItemClick popItemClick = new SobotTitileMoreMenuV6.PopItemClick() {
        @Override
        public void onPopItemClick(SobotActionItem item, int position) {
            if (!CommonUtils.isNetWorkConnected(getSobotActivity())) {
                SobotToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.sobot_call_net_error_string));
                return;
            }
            // Without service info no request is sent, since the JSON needs the company and agent
            // ids.
            SobotCallV6Fragment.this.serviceVo = SobotLoginTools.getInstance().getServiceInfo();
            if (SobotCallV6Fragment.this.serviceVo == null) {
                return;
            }
            call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");

            //点击状态后
            String termSeq = System.currentTimeMillis() + "";
            // The chosen code and title are also handed to the registration listener, so SIP
            // registration reports the status the user picked.
            SobotRegistrationListener.getInstance().setLineStatus(item.getDicId() + "");
            SobotRegistrationListener.getInstance().setLineStatusName(item.getmTitle());
            //接口需要id 和文字
            if ("1".equals(item.getDicId())) {
                // The JSON is built by string concatenation: referenceID and creationTime are the
                // same millisecond timestamp written as bare numbers, and the ids are quoted
                // strings. subscribe() is called with no result callback.
                SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                        "    \"messageID\": \"RequestAgentReady\",\n" +
                        "    \"referenceID\": " + termSeq + ",\n" +
                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                        "    \"agentType\": \"1\",\n" +
                        "    \"creationTime\": " + termSeq + "\n" +
                        "}\n").subscribe();
            } else if ("0".equals(item.getDicId()) || "0".equals(item.getDicId())) {
                SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                        "    \"messageID\": \"RequestAgentLogout\",\n" +
                        "    \"referenceID\": " + termSeq + ",\n" +
                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                        "    \"agentType\": \"1\",\n" +
                        "    \"creationTime\": " + termSeq + "\n" +
                        "}\n").subscribe();
            } else {
                // For example, choosing code "11" sends RequestAgentNotReady with reasonCode "11";
                // the server's EventAgentNotReady reply then stores "11" and redraws the title.
                SobotStompClient.getInstance(getSobotActivity()).send("/cc/app/request", "{\n" +
                        "    \"messageID\": \"RequestAgentNotReady\",\n" +
                        "    \"referenceID\": " + termSeq + ",\n" +
                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                        "    \"agentType\": \"1\",\n" +
                        "    \"reasonCode\": \"" + item.getDicId() + "\",\n" +
                        "    \"creationTime\": " + termSeq + "\n" +
                        "}\n").subscribe();
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
            }

        }
    };

    /**
     * 显示外显规则弹窗
     */
    private void showRulesDialog() {

        // Opens only when outbound routes are loaded. getOutboudRoutesRules substitutes an empty
        // entity when asked to show the dropdown with no data.
        if (outboundRoutes != null) {
            popupWindow = new OutboundRulesPopDialog(getSobotActivity(), outboundRoutes, new OutboundRulesPopDialog.PopItemClick() {
                @Override
                public void onPopItemClick(SobotOutboundRoutesEntity sobotOutboundRoutesEntity, SobotExplicitRuleEntity sobotExplicitRuleEntity, SobotExplicitRuleEntity itemRuleEntity) {
                    // The entity returned by the popup becomes the local copy, so reopening shows
                    // the user's latest pick even before the server confirms it.
                    outboundRoutes = sobotOutboundRoutesEntity;

                    // Label precedence: the rule name, then the item's number if set, then the
                    // item's plan name when the item has a code. For example, an item with number
                    // N and no code shows N, and a schema item with a code shows its plan name.
                    String text = sobotExplicitRuleEntity.getName();
                    if (itemRuleEntity != null) {
                        if (!TextUtils.isEmpty(itemRuleEntity.getNumber())) {
                            text = itemRuleEntity.getNumber();
                        }
                        if (!TextUtils.isEmpty(itemRuleEntity.getCode())) {
                            text = itemRuleEntity.getPlanName();
                        }
                        // The rule code must parse as an integer; only codes above 0 are sent to
                        // the server, with an empty code and number when no item was chosen.
                        if (Integer.parseInt(sobotExplicitRuleEntity.getCode()) > 0) {
                            //默认
                            changeOutboudRoutesRules(sobotExplicitRuleEntity.getCode(), itemRuleEntity.getCode(), itemRuleEntity.getNumber());
                        }
                    } else {

                        if (Integer.parseInt(sobotExplicitRuleEntity.getCode()) > 0) {
                            //默认
                            changeOutboudRoutesRules(sobotExplicitRuleEntity.getCode(), "", "");
                        }
                    }
                    // The label is set right away whatever the switch request returns; a
                    // successful switch re-queries the rules and redraws it from the server data.
                    tv_mobile.setText(text);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }).getPopWindow();
            // Anchored below the rule row with no offset.
            popupWindow.showAsDropDown(ll_logined, 0, 0);
        }
    }


    /**
     * Decides what tapping the status shows: a blocked toast during a call, sign-in when offline,
     * a refusal during wrap-up, and otherwise the list of statuses to switch to.
     */
    private void onStatusClike() {
        // isCalling is the only call check; it follows the STOMP events, so a call the server has
        // not yet reported does not block the menu.
        if (isCalling) {
            SobotToastUtil.showCustomToast(getSobotActivity(), getString(R.string.call_retcode_330035));
        } else {
            //更改座席的状态
            call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
            // Offline starts the STOMP connection before opening SignInActivity, so login events
            // can arrive as soon as sign-in succeeds.
            if (call_loingStatus.equals("0")) {
                stompConnect();
                Intent intent = new Intent(getContext(), SignInActivity.class);
                startActivity(intent);
            } else {
                lineStatusActionItems.clear();
                //话后状态下不允许切换
                if ("4".equals(call_loingStatus)) {
                    // Status "4" is wrap-up; the menu does not open and the rows list was already
                    // cleared.
                    SobotToastUtil.showToast(getSobotActivity(), getSobotActivity().getResources().getString(R.string.sobot_error_switch_status));
                    return;
                }
                // The list is read from the "sobot_call_StatusList_V6" preference; if it is
                // missing the popup still opens, with no rows.
                List<SobotLoginStatusEntity> loginStatusList = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_StatusList_V6", ArrayList.class);
                if (loginStatusList != null) {
                    for (int i = 0; i < loginStatusList.size(); i++) {
                        // Status "98" and any entry whose enabled flag is not 1 are skipped. Codes
                        // "1", "2" and "0" get the online, busy and offline icons, and all others
                        // get the "other" icon.
                        if (!loginStatusList.get(i).getCode().equals("98") && loginStatusList.get(i).getEnabled() == 1) {//除去系统忙状态
                            Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                            if (loginStatusList.get(i).getCode().equals("1")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                            } else if (loginStatusList.get(i).getCode().equals("2")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                            } else if (loginStatusList.get(i).getCode().equals("0")) {
                                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                            }
                            // A row is marked selected when its code equals the stored status, so
                            // with status "11" the "11" row is ticked.
                            lineStatusActionItems.add(new SobotActionItem(loginStatusList.get(i).getName(), drawable, call_loingStatus.equals(loginStatusList.get(i).getCode()), loginStatusList.get(i).getCode()));
                        }

                    }
                }

                // The popup's item clicks go to popItemClick, which sends the STOMP request and
                // dismisses this popup.
                popupWindow = new SobotTitileMoreMenuV6(getContext(), lineStatusActionItems, SobotTitileMoreMenuV6.TYPE_BOTTOM_CIRCULAR, true, popItemClick).getPopWindow();
                //点击状态
                popupWindow.showAsDropDown(statusMenu, 0, 0);
            }
        }
    }


    /**
     * Connects only with the "app-cccv6-dht-dht" permission and only when not already connected,
     * so repeated calls from onResume, the network receiver and registration do not open extra
     * connections.
     */
    private void stompConnect() {
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-dht") ) {
            // The URL carries the access token as a bearer authorization query parameter and the
            // saved language, which defaults to "zh".
            if (!SobotStompClient.getInstance(getSobotActivity()).isConnected()) {
                String token = SobotLoginTools.getInstance().getAccessToken();

                String lang = CallBaseSharedPreferencesUtils.getInstance(getSobotActivity()).get("SobotLanguageStr", "zh");
                //初始化请求设置header
                SobotStompClient.getInstance(getSobotActivity()).over(SobotStompClient.ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() +
                        "?authorization=Bearer " + token + "&language=" + lang, null, null);
                SobotLogUtils.i("stomp 链接地址====="+ SobotCallBaseUrl.getStompSocketUri());
                // over() sets the connection parameters first; connectStomp then opens the
                // connection with them.
                SobotStompClient.getInstance(getSobotActivity()).connectStomp(0);
            }
        }
    }

    /**
     * 显示当前坐席状态--更新当前状态及UI
     */
    private void getV6CallSeatLoginStatus() {

        // Reads the stored status and redraws both the title layout and the status text and icon;
        // most event handlers call this right after writing the preference.
        call_loingStatus = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "0");
        SobotLogUtils.i("---------------------------"+ call_loingStatus);
        if (call_loingStatus.equals("0")) {
            //因为判断需要设置title的状态
            updateTitle(false);
            ll_open_keyword.setVisibility(View.GONE);
        } else {
            updateTitle(true);
        }

        SobotLogUtils.i("---------------------------"+ call_loingStatus);
        switch (call_loingStatus) {
            case "0":
                // The offline case sets its text directly, not through getHeadText, so the offline
                // SIP teardown in getHeadText does not run from here.
                statusMenu.setText(call_loingStatus.equals("0") ? getSobotActivity().getResources().getString(R.string.sobot_custom_offline_and_click_login) : getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_offline)));
                Drawable drawable = getSobotActivity().getDrawable(R.drawable.custom_service_offline);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                break;
            case "1":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_online);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_v6_free)));
                break;
            case "2":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_do_not_disturb)));
                break;
            case "4":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_busy);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_call_finishing)));
                break;
            case "11":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_little_rest)));
                break;
            case "12":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_peixun)));
                break;
            case "13":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_huiyi)));
                break;
            case "14":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_yongcan)));
                break;
            case "15":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_custom_huodong)));
                break;
            case "98":
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                statusMenu.setText(getHeadText(getSobotActivity().getResources().getString(R.string.sobot_call_system_busy)));
                break;
            // Unlisted codes get the "other" icon and a name looked up for the code, falling back
            // to the do-not-disturb text when the lookup returns empty.
            default:
                drawable = getSobotActivity().getDrawable(R.drawable.custom_service_other);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusMenu.setCompoundDrawables(drawable, null, null, null);
                // Custom not-ready reasons beyond the fixed cases are shown by name this way.
                String status = SobotCallApiUtils.getLoginStatusV6(getSobotActivity(), call_loingStatus);
                statusMenu.setText(getHeadText(TextUtils.isEmpty(status) ? getSobotActivity().getResources().getString(R.string.sobot_custom_do_not_disturb) : status));
                break;
        }
    }

    /**
     * Returns its argument unchanged; it exists for side effects. It records the text in
     * nowStatus, tears down SIP when the text is the offline string in mode 2, and in mode 1
     * updates the tip through notifyTipChange.
     */
    private String getHeadText(String methodName) {
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo != null) {
            int modelType = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3);
            nowStatus = methodName;
            // The match is on the displayed offline string, not on a status code, so it depends on
            // the same resource text being passed in.
            if (getSobotActivity().getResources().getString(R.string.sobot_custom_offline).equals(methodName)) {
                if (callNotifyTip != null) {
                    callNotifyTip.setVisibility(View.GONE);
                    if (2 == modelType) {
                        //注销操作
                        if (SobotSipUtils.isServiceRun(true)) {
                            SobotSipUtils.logoutUser(true);
                            //通用注销
                            SobotRegistrationListener.getInstance().setRegistrationOk(false);
                            SobotSipUtils.stopService(true, getActivity());
                        }

                    }
                }
            }
            // Modes 2 and 3 leave the tip untouched here.
            if (1 == modelType) {
                //文字处理
                notifyTipChange(modelType);
            }
        }
        return methodName;
    }

    /**
     * 显示tip的文字
     *
     * @param modelType
     */
    private void notifyTipChange(final int modelType) {
        // Mode 2 with scheme "2", the value cached after extension credentials are fetched, hides
        // the tip and returns. Any other combination shows the tip.
        if (2 == modelType) {
            String stateSip = CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_rerver_scheme", "1");
            if ("2".equals(stateSip)) {
                if (callNotifyTip != null) {
                    callNotifyTip.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // Nothing is shown if the tip view has not been found yet.
        if (callNotifyTip != null) {
            callNotifyTip.setVisibility(View.VISIBLE);
            // The phone-type label inserted into sobot_call_tip_app_no_support is picked by mode:
            // 1, 2, or anything else. For example, mode 3 inserts the third label.
            String text = String.format(getString(R.string.sobot_call_tip_app_no_support), 1 == modelType ? "网络电话" : 2 == modelType ? "SIP电话" : "手机电话");
            callNotifyTip.setText(text);
        }
    }

    /**
     * SIP注册登录
     */
    public void registerSipLongin(final CallSipModel sipModel, String lineStatus, final String lineStatusName) {
        // Needs an agent number; without one it returns before starting anything. It starts the
        // SIP service and the STOMP connection at once, then attaches the listeners, sets the
        // account and logs in 1500 ms later.
        SobotLogUtils.i("registerSipLongin");
        if (sipModel == null || TextUtils.isEmpty(sipModel.getAgentNumber())) {
            return;
        }
        if (null != sipModel) {
            try {

                // Exceptions from the immediate steps are caught and printed; the delayed block
                // runs outside this try.
                SobotSipUtils.startService(true, getSobotActivity());
                //重连
                stompConnect();
                //注册监听
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SobotRegistrationListener sipRegisListener = SobotRegistrationListener.getInstance();
                        sipRegisListener.setContext(getSobotActivity().getApplicationContext());
                        sipRegisListener.setLineStatus(lineStatus);
                        sipRegisListener.setLineStatusName(lineStatusName);
                        sipRegisListener.setSipModel(sipModel);
                        SobotPhoneStatusListener phoneStatesListener = SobotPhoneStatusListener.getInstance();
                        phoneStatesListener.setContext(getSobotActivity());
                        // Without service info the SIP service is left started but no listeners,
                        // account or login are set up.
                        if (serviceVo != null) {
                            SobotSipUtils.addPhoneCallStatesback(true, sipRegisListener, phoneStatesListener);//监听
                            //工号
                            SobotSipUtils.setAccount(true, sipModel.getAgentNumber(), sipModel.getAgentPwd(), sipModel.getServerIP());//设置账号
                            SobotSipUtils.login(true, getSobotActivity());//登录
                        }
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 4100 from the overlay settings prompts is not handled beyond the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Acts only on "sobot_broadcast_session_timeout". It clears the stored status, redraws the
     * title, and sends the same action again as a system-wide broadcast carrying the "httpinfo"
     * extra.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SobotLogUtils.i("广播是  SobotCallV6Fragment:" + intent.getAction());
            // The re-sent broadcast cannot loop back here, because this receiver listens only
            // through the local broadcast manager.
            if ("sobot_broadcast_session_timeout".equals(intent.getAction())) {
                //断开链接
                if (2 == CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sp_key_call_model_type_V6", 3)) {
                    SobotStompClient.getInstance(getSobotActivity()).disconnect();
                    SobotSipUtils.logoutUser(true);//取消注册
                    SobotSipUtils.stopService(true, getSobotActivity());
                }
                // In mode 2 the STOMP connection and SIP are torn down as well; other modes only
                // have the stored status set to offline.
                CallSharedPreferencesUtils.getInstance(getSobotActivity()).put("sobot_call_loginStatus", "0");
                getSobotActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //处理正常流程
                        getV6CallSeatLoginStatus();
                    }
                });
                //转发会话超时广播
                Intent intent1 = new Intent();
                // The "httpinfo" extra is copied from the local intent so that system-wide
                // listeners get the same payload.
                intent1.putExtra("httpinfo", intent.getStringExtra("httpinfo"));
                intent1.setAction("sobot_broadcast_session_timeout");
                getSobotActivity().sendBroadcast(intent1);
            }
        }
    }

    private NetWorkChangeReceiver receiverNet;

    /**
     * Reconnects STOMP when the network comes back. It skips the sticky delivery made at
     * registration and ignores changes that come within 2000 ms of the last one it handled.
     */
    public class NetWorkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // The first delivery finds the count at 0 and is skipped; the count rises on every
                // delivery after that.
                if (connectivity_action_count > 0) {
                    long nowCurrentTime = Calendar.getInstance().getTimeInMillis();
                    // The timer moves only when a change is handled. For example, with one handled
                    // at T, a change at T+1500 is ignored and one at T+2500 is handled.
                    if (nowCurrentTime - lastConnectivitytime > 2000) {
                        lastConnectivitytime = nowCurrentTime;
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager == null) {
                            return;
                        }
                        try {
                            NetworkInfo info = null;
                            // getActiveNetworkInfo requires ACCESS_NETWORK_STATE, so without that
                            // permission the change is dropped.
                            if (PermissionUtil.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                                //如果有网络变化，立即重新连接stomp
                                info = connectivityManager.getActiveNetworkInfo();
                                if (info != null) {
                                    if (info.isConnected()) {
                                        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
                                        stompConnect();
                                    } else {
                                        SobotLogUtils.i("SobotCallV6Fragment 当前没有可用网络");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SobotLogUtils.e("SobotCallV6Fragment 网络状态获取错误", e);
                        }
                    }

                }
                connectivity_action_count++;
            }
        }
    }

    /**
     * Public counter used only to skip the first connectivity delivery; it is never reset.
     */
    public int connectivity_action_count = 0;
    /**
     * Starts at 0, so the first handled change always passes the 2000 ms check against a real
     * clock time.
     */
    private long lastConnectivitytime = 0l;


    //判断如果已经注册 的时候使用通道消息
    private void doRequestReleaseBlueGreen() {
        // Deferred while a call is active and runs only if a release was requested.
        if (isCalling) {
            return;
        }
        if (!isRequestReleaseBlueGreen) {
            return;
        }
        // The flag is cleared before reconnecting so a second request during this run starts a
        // fresh cycle.
        isRequestReleaseBlueGreen = false;
        // Disconnect then reconnect without calling over(), so the connection parameters already
        // set by stompConnect are used again.
        SobotStompClient.getInstance(getSobotActivity()).disconnect();
        SobotStompClient.getInstance(getSobotActivity()).connectStomp(0);
        CallSipModel sipModel = new CallSipModel();
        sipModel.setAgentNumber(CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_number"));
        sipModel.setAgentPwd(CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_pwd"));
        sipModel.setServerIP(CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sip_service_ip"));
        // SIP is re-registered from the cached credentials with the stored status, defaulting to
        // "1"; an empty cached number makes registerSipLongin return at once.
        registerSipLongin(sipModel, CallSharedPreferencesUtils.getInstance(getSobotActivity()).get("sobot_call_loginStatus", "1"), "");
    }


    /**
     * 查询 内外显规则 网络请求
     */
    private void getOutboudRoutesRules(final boolean isShowDialog) {
        // Without service info no request is made and the label keeps its text.
        if (serviceVo == null) {
            return;
        }
        zhiChiApi.queryOutBoudRoutesRules(getContext(), serviceVo.getServiceId(), new SobotResultCallBack<SobotOutboundRoutesEntity>() {
            @Override
            public void onSuccess(final SobotOutboundRoutesEntity sobotOutboundRoutes) {
                // The result is stored before the posted block runs, so a concurrent
                // showRulesDialog already sees it.
                outboundRoutes = sobotOutboundRoutes;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (outboundRoutes != null) {

                            if (outboundRoutes.getExplicitRule() != null && outboundRoutes.getExplicitRule().size() > 0) {
                                String text = "";
                                for (int i = 0; i < outboundRoutes.getExplicitRule().size(); i++) {
                                    // Only rules marked as set are used. Code "1" shows the rule
                                    // name, "2" the plan name of the last selected schema, and "3"
                                    // the last selected number with its nickname in parentheses,
                                    // for example "N(Desk)". Loops do not stop early, so later
                                    // matches win.
                                    if (outboundRoutes.getExplicitRule().get(i).isHasSet()) {//当前选择的内外呼规则
                                        if ("1".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {//默认
                                            text = outboundRoutes.getExplicitRule().get(i).getName();
                                        } else if ("2".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {//出呼方案
                                            // With no selected schema the text stays as set by any
                                            // earlier rule, or empty.
                                            if (outboundRoutes.getExplicitSchema() != null && outboundRoutes.getExplicitSchema().size() > 0) {
                                                for (int j = 0; j < outboundRoutes.getExplicitSchema().size(); j++) {
                                                    if (outboundRoutes.getExplicitSchema().get(j).isHasSet()) {
                                                        text = outboundRoutes.getExplicitSchema().get(j).getPlanName();
                                                    }
                                                }
                                            }
                                        } else if ("3".equals(outboundRoutes.getExplicitRule().get(i).getCode())) {//固定号码
                                            // A number without a nickname is shown alone.
                                            if (outboundRoutes.getExplicitNumbers() != null && outboundRoutes.getExplicitNumbers().size() > 0) {
                                                for (int j = 0; j < outboundRoutes.getExplicitNumbers().size(); j++) {
                                                    if (outboundRoutes.getExplicitNumbers().get(j).isHasSet()) {
                                                        text = outboundRoutes.getExplicitNumbers().get(j).getNumber();
                                                        if (!TextUtils.isEmpty(outboundRoutes.getExplicitNumbers().get(j).getNickName())) {
                                                            text = outboundRoutes.getExplicitNumbers().get(j).getNumber() + "(" + outboundRoutes.getExplicitNumbers().get(j).getNickName() + ")";
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                final String finalText = text;
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty result falls back to the call_select_hint
                                        // prompt.
                                        tv_mobile.setText(TextUtils.isEmpty(finalText) ? getSobotActivity().getResources().getString(R.string.call_select_hint) : finalText);

                                    }
                                });

                            } else {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_mobile.setText(getSobotActivity().getResources().getString(R.string.call_select_hint));
                                    }
                                });
                            }
                            // The dropdown opens only for a tap on the rule row; event-driven
                            // refreshes pass false.
                            if (isShowDialog) {
                                showRulesDialog();
                            }

                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    tv_mobile.setText(getSobotActivity().getResources().getString(R.string.call_select_hint));
                                }
                            });
                            // A null response still opens the dropdown, on an empty entity, so the
                            // tap always gives a visible response.
                            if (isShowDialog) {
                                outboundRoutes = new SobotOutboundRoutesEntity();
                                showRulesDialog();
                            }
                        }
                    }
                });

            }


            // A failed query leaves the label unchanged and opens no dropdown.
            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    /**
     * 切换 内外显规则 网络请求
     *
     * @param explicitRule   外显规则
     * @param explicitCode   规则标识
     * @param explicitNumber 规则的号码
     */
    private void changeOutboudRoutesRules(String explicitRule, String explicitCode, String explicitNumber) {
        // Uses serviceVo without a null check, so callers reach it only after a rules popup built
        // from a successful query. On success the rules are re-queried to redraw the label; a
        // failure is ignored and the label set by the popup stays.
        zhiChiApi.switchOutBoudRoutesRules(getContext(), serviceVo.getServiceId(), explicitRule, explicitCode, explicitNumber, new SobotResultCallBack<SobotOutboundRoutesEntity>() {
            @Override
            public void onSuccess(SobotOutboundRoutesEntity outboundRoutesEntity) {
                //重新查询没有带弹窗
                getOutboudRoutesRules(false);
            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    ///服务小结，显示整个执行过程
    private void showWrapUp() {
        // Shown only with overlay permission. An existing "call_status" window is reused and
        // shown; otherwise one is built under that tag, which the event handlers and buttons use
        // to destroy it.
        if (FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotActivity().getApplicationContext())) {
            View view;
            IFloatWindow iFloatWindow = SobotFloatWindow.get("call_status");
            // The reused window is moved back when its x is above 0, so it reopens in the same
            // place a new window would use.
            if (iFloatWindow != null) {
                view = iFloatWindow.getView();
                if (iFloatWindow.getX() > 0) {
                    iFloatWindow.updateX(0, 0.73f);
                }
                iFloatWindow.show();
            } else {
                // The window is built from the application context with desktop display enabled,
                // so it is not tied to this activity.
                view = LayoutInflater.from(getSobotActivity().getApplicationContext()).inflate(R.layout.call_float_window, null, false);
                SobotFloatWindow.with(getSobotActivity().getApplicationContext())
                        .setView(view)
                        .setTag("call_status")
                        .setX(0, 0.73f)
                        .setY(1, 0.2f)
                        .setMoveType(3) //设置贴边动画
                        .setMoveStyle(500, new BounceInterpolator())   //贴边动画时长为500ms
                        .setDesktopShow(true).build();
                if (SobotFloatWindow.get("call_status") != null) {
                    SobotFloatWindow.get("call_status").show();
                }
            }
            ImageView iv_call_status = view.findViewById(R.id.iv_call);
            iv_call_status.setVisibility(View.GONE);
            final TextView tv_call_statue = view.findViewById(R.id.tv_call_statue);
            final TextView tv_complete = view.findViewById(R.id.tv_complete);
            final TextView tv_extend = view.findViewById(R.id.tv_extend);
            final TextView tv_set_busy = view.findViewById(R.id.tv_set_busy);
            final ImageView iv_expand = view.findViewById(R.id.iv_expand);

            tv_complete.setVisibility(View.VISIBLE);
            tv_extend.setVisibility(View.GONE);
            tv_set_busy.setVisibility(View.GONE);

            // The first text uses the full remaining value, and the first tick one second later
            // shows one less. For example, 25 shows 25, then 24, and the window closes after the
            // tick that reaches 0.
            tv_call_statue.setText(getResources().getString(R.string.sobot_call_finishing) + " " + arrangeDuration + getResources().getString(R.string.sobot_call_second));

            // The expand arrow appears only when at least one of the extend or set-busy
            // permissions is held; those buttons start hidden.
            if (CallPermissionManager.isHasPermission("app-cccv6-dht-yczlsc") || CallPermissionManager.isHasPermission("app-cccv6-dht-jszlbzm")) {
                iv_expand.setVisibility(View.VISIBLE);
            } else {
                iv_expand.setVisibility(View.GONE);
            }
            // The strings are read once so the ticks do not need fragment resources later.
            final String finishing = getResources().getString(R.string.sobot_call_finishing);
            final String second = getResources().getString(R.string.sobot_call_second);
            // The first tick fires one second after the window appears. Each tick reposts itself
            // until arrangeDuration reaches 0. Any countdown still pending on the handler is
            // cleared first, so only one chain runs at a time.
            mHandler.removeCallbacksAndMessages(null);
            // If arrangeDuration is already 0 at a tick, the text shows 0 and the window is
            // destroyed on that tick.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_call_statue.setText(finishing + " " + (arrangeDuration > 0 ? --arrangeDuration : 0) + second);
                    SobotLogUtils.i("会话小结倒计时：" + arrangeDuration);
                    if (arrangeDuration == 0) {
                        if (SobotFloatWindow.get("call_status") != null) {
                            SobotFloatWindow.destroy("call_status");
                        }
                        mHandler.removeCallbacks(this);
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }

                }
            }, 1000);

            // The tag holds the toggle state: 0 is collapsed and 1 is expanded, and it is reset to
            // collapsed on each show.
            iv_expand.setTag(0);
            iv_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Integer) iv_expand.getTag()) == 0) {
                        //展开
                        tv_complete.setVisibility(View.VISIBLE);
                        iv_expand.setVisibility(View.VISIBLE);
                        iv_expand.setImageResource(R.drawable.icon_call_arraw_up);

                        iv_expand.setTag(1);
                        if (CallPermissionManager.isHasPermission("app-cccv6-dht-yczlsc")) {
                            tv_extend.setVisibility(View.VISIBLE);
                        } else {
                            tv_extend.setVisibility(View.GONE);
                        }
                        if (CallPermissionManager.isHasPermission("app-cccv6-dht-jszlbzm")) {
                            tv_set_busy.setVisibility(View.VISIBLE);
                        } else {
                            tv_set_busy.setVisibility(View.GONE);
                        }
                    } else {
                        tv_complete.setVisibility(View.VISIBLE);
                        tv_extend.setVisibility(View.GONE);
                        tv_set_busy.setVisibility(View.GONE);
                        iv_expand.setVisibility(View.VISIBLE);
                        iv_expand.setImageResource(R.drawable.icon_call_arraw_down);

                        iv_expand.setTag(0);
                    }
                }
            });
            // Setting arrangeDuration to 0 makes the next tick close the window even if the
            // request is slow. The window is also destroyed when the request returns, whatever
            // result code it gives.
            tv_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zeroed before the request so that the countdown stops regardless of the
                    // reply.
                    arrangeDuration = 0;
                    SobotCallOpenApi.finishCallAfterWork(getSobotActivity().getApplicationContext(), new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object dataObj) {
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    });

                }
            });
            // Asks the server for 60 more seconds. arrangeDuration is not changed here, so the
            // local countdown keeps running from its current value unless a later session snapshot
            // reopens the window with the new remaining time.
            tv_extend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //延长小结
                    SobotCallOpenApi.delayCallAfterWork(getSobotActivity().getApplicationContext(), 60, new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object dataObj) {

                        }
                    });
                }
            });
            tv_set_busy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置忙碌
                    arrangeDuration = 0;
                    // Reason "2" matches status code "2", shown as do-not-disturb. The countdown
                    // is zeroed first and the window is destroyed when the request returns.
                    SobotCallOpenApi.agentNotReady(getSobotActivity().getApplicationContext(), "2", new SobotResultBlock() {
                        @Override
                        public void resultBolok(SobotResultCode code, String msg, Object dataObj) {
                            if (SobotFloatWindow.get("call_status") != null) {
                                SobotFloatWindow.destroy("call_status");
                            }
                        }
                    });
                }
            });
            // Clears any click listener on the window's root view, including one left on a reused
            // window.
            view.setOnClickListener(null);


        }
    }

}
