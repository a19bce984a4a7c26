/*
 * Shows and drives one phone call for an agent: it either starts an outbound call or presents an
 * incoming one, then keeps the layout in step with call events that arrive as STOMP messages on a
 * live event bus. The integer currentStatus (-1 for none, 0 to 9 for ringing, dialing, consulted,
 * transferred, talking, consultation, conference, transfer after consult, phone mode and barge-in)
 * chooses which of the *UI methods repaints the screen, and a one-second Handler runnable advances
 * three elapsed-time counters. Leaving the screen by back, Home or the info buttons saves all call
 * state as JSON inside a floating window and finishes the activity. Tapping that window relaunches
 * this activity, whose init reads the extras back and redraws from currentStatus.
 */
package com.sobot.callsdk.v6.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.model.CallCurrentStatusModel;
import com.sobot.callbase.model.CallNumberCity;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.callbase.model.SobotAgentStatusInfo;
import com.sobot.callbase.model.SobotCallEvent;
import com.sobot.callbase.model.SobotCallStatusEntity;
import com.sobot.callbase.model.SobotEventAgentLogin;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.callbase.utils.HomeWatcher;
import com.sobot.callbase.widget.floatwindow.FloatingWindowPermissionUtil;
import com.sobot.callbase.widget.floatwindow.IFloatWindow;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.R;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.janus.SobotJanusSipPhoneUtils;
import com.sobot.callsdk.model.SobotCallCustomerModel;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v6.callenum.CallStage;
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
import com.sobot.widget.ui.statusbar.SobotStatusBarUtils;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通话状态界面
 */
public class CallStatusActivity extends SobotCallBaseActivity implements View.OnClickListener {

    /**
     * Call mode read from preferences, with 3 as the default. The value 3 disables the
     * speakerphone button in several UI methods and makes ringingOrDialing switch to the phone
     * layout (stage 8).
     */
    int callWay;
    /**
     * Session description of the incoming call, handed to SobotSipUtils.accept. It travels through
     * the intent and the floating-window JSON, so a relaunched screen can still answer.
     */
    String incomimgJsep;
    /**
     * Watches the Home key so that pressing it runs the same minimize path as back. Started in
     * initView and stopped in onDestroy.
     */
    HomeWatcher mHomeWatcher;
    /**
     * Main-thread handler that runs timeRunnable. It is created in initView, so every timer use
     * must come after that.
     */
    private Handler mHandler;
    /**
     * Display number and dialed number. initData copies mNum into mScreenNum when no screen number
     * is given, and callout prefers mNum as the party to dial.
     */
    private String mScreenNum;
    /**
     * callId comes from call events or intent extras and is the key for the number-location lookup
     * in requestNumber.
     */
    private String mNum, callId;
    /**
     * Call type from the latest call event. The value "Internal" switches duringCallUI and
     * ringingOrDialing to the internal-call layout.
     */
    private String callType;

    private ImageView iv_retract;

    private TextView mTvNick;
    private TextView mTvNum;
    private View v_num_split;
    private TextView tv_address;
    private TextView mTvStatus;
    private TextView tv_transfer_from_nick;
    private TextView tv_consult_you;
    private TextView tv_phone_call_you;
    private LinearLayout ll_seats;
    private TextView tv_seats_nick;
    private TextView tv_seats_status;
    private TextView tv_seats_time;
    private LinearLayout ll_user_card;
    private TextView tv_user_card_nick;
    private TextView tv_user_card_status;
    private TextView tv_user_card_time;
    private TextView tv_user_card_num;
    private TextView tv_user_card_address;
    private LinearLayout ll_hung_accept;
    private LinearLayout call_hang_up_ll;
    private LinearLayout call_accept_ll;
    private TextView tv_exit;
    private ImageView iv_exit;
    private LinearLayout ll_head;
    private TableLayout tl_keyword;
    private TextView tv_keyword_number;

    private LinearLayout mLlNum1;
    private LinearLayout mLlNum2;
    private LinearLayout mLlNum3;
    private LinearLayout mLlNum4;
    private LinearLayout mLlNum5;
    private LinearLayout mLlNum6;
    private LinearLayout mLlNum7;
    private LinearLayout mLlNum8;
    private LinearLayout mLlNum9;
    private LinearLayout mLlNum10;
    private LinearLayout mLlNum11;
    private LinearLayout mLlNum12;

    private LinearLayout ll_meau;
    private LinearLayout ll_meau_first;
    private LinearLayout ll_hang_up;
    private TextView tv_mute;
    private TextView tv_hold;
    private TextView tv_hung_invite;
    private TextView tv_on_speakerphone;
    private TextView tv_keyword;
    private LinearLayout ll_userinfo_summary_bg;
    private View v_service_summary_split;
    private LinearLayout ll_user_info;
    private TextView tv_user_info;
    private TextView tv_service_summary;
    private LinearLayout ll_service_summary;
    private String customerId = "";//用户编号
    private String customerAddress = "";//用户归属地
    private String customerNick = "";//用户昵称
    private String customerPhone = "";//电话号码
    private String privacyNumber = "";//加密手机号

    private String _otherAgentName = "";// 坐席显示名
    private String _thirdAgentName = "";// 转接坐席
    private boolean isShowKeywordOn = false;//键盘是否打开
    private boolean isSpeakerphoneOn = false;//扬声器是否打开
    private boolean isHoldOn = false;//保持通话是否打开
    private boolean isMuteOn = false;//静音是否打开
    /**
     * Epoch milliseconds at which each counter would have started. minimize derives them from the
     * second counters and init turns them back, so elapsed time keeps running while the screen is
     * closed.
     */
    private long currentCallDuration = 0;
    private long currentUserDuration = 0;
    private long currentThirdDuration = 0;
    /**
     * Current call stage. -1 means no stage is known yet, and then minimize does nothing. Values 0
     * to 9 select the layout in init and are set by the event handlers.
     */
    private int currentStatus = -1;
    /**
     * Last non-empty STOMP message ID and JSON content. Every accepted message overwrites them,
     * and minimize saves them so a restored ringing screen can parse the call event again.
     */
    private String mStompMessageID, mStompMessageContent;

    /**
     * Status label that timeRunnable draws in front of the call time. The UI methods and the hold
     * toggle change it.
     */
    private String mStatus;
    private boolean callRunning;
    /**
     * Elapsed seconds for the whole call, the customer card and the other-agent card. timeRunnable
     * shows and then increments each one every second, and events reset them to 0 when a new stage
     * starts.
     */
    private long callDuration = 0;
    private long userDuration = 0;
    private long thirdDuration = 0;
    /**
     * Epoch milliseconds when ringing began, passed as an extra. initCallInData hands it to
     * ringingOrDialing so the call timer continues instead of starting at zero.
     */
    long callDurationStart;
    private SobotServiceInfoModel serviceVo;
    private int inComingcallType;
    /**
     * Preference flag that, together with the summary permission, makes the service-summary entry
     * visible.
     */
    private boolean call_service_summary_flag;
    /**
     * When true, init answers the call right after the screen is set up, on both the outbound and
     * the incoming path.
     */
    boolean isAutoAccept = false;
    /**
     * True for an outbound call, which is also the default when the extra is missing; false for an
     * incoming one. init chooses callout or initCallInData from it.
     */
    private boolean isCall;
    /**
     * Result of the customer lookup, passed to CallDetailsActivity: -1 not looked up, 0 none
     * found, 1 one match or a known customer ID, 2 several matches.
     */
    private int userInfoType = -1;
    private String recordId;//任务ID
    private String campaignId;//活动ID
    private int dialCount;//外呼次数
    private int status;//任务状态
    private int taskFromType;//任务来源类型
    private String contactName;//联系人
    /**
     * Task records forwarded as a Serializable extra to the task detail screen and through the
     * floating-window state.
     */
    private ArrayList<CallTaskDetailsModel> taskRecordList;
    /**
     * 初始化通话状态
     */
    public static Intent initIntent(Context context, String mNum, String mScreenNum) {
        // Marks the call as outbound, so init calls callout, which dials mNum if present and
        // otherwise the screen number.
        Intent intent = new Intent(context, CallStatusActivity.class);
        intent.putExtra("num", mNum);
        intent.putExtra("screenNum", mScreenNum);
        intent.putExtra("isCallOut", true);
        return intent;

    }

    /**
     * 初始化来电状态
     */
    public static Intent initCallMeIntent(Context context, String mNum) {
        // There is no screenNum extra here, so initData falls back to mNum for display, and
        // isCallOut false routes init to initCallInData. The floating window also uses this
        // builder to relaunch, adding its saved state as extras.
        Intent intent = new Intent(context, CallStatusActivity.class);
        intent.putExtra("num", mNum);
        intent.putExtra("isCallOut", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors the status bar to match the gradient. Any failure is swallowed so the screen
        // still opens.
        try {
            SobotStatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.call_status_gradient_start));
        } catch (Exception e) {
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_call_status;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls in init read the new extras, such as the state
        // restored from the floating window.
        setIntent(intent);
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        isAutoAccept = getIntent().getBooleanExtra("isAutoAccept", false);
        callDurationStart = getIntent().getLongExtra("callDurationStart", 0);
        isCall = getIntent().getBooleanExtra("isCallOut", true);
        // Passing false keeps callout from dialing again in an activity that already exists.
        init(false);
    }

    /**
     * Looks up every view, wires the click handlers and applies permission-based visibility.
     * initData and init write to these view fields, so they must be bound first.
     */
    @Override
    protected void initView() {
        // Reuses the watcher if one exists, so repeated initView calls do not create a second one.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
        }
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Pressing Home takes the same path as back: the overlay permission check, then
                // minimize.
                closeBack();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
        // Read once here. Every later summary-visibility check uses this cached value.
        call_service_summary_flag = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("call_service_summary_flag", false);

        // Default label until a call event or the hold toggle replaces it.
        mStatus = getString(R.string.call_in_call);

        mHandler = new Handler();
        // Agent account info. callout fetches it again and skips dialing when it is null.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();

        iv_retract = findViewById(R.id.iv_retract);
        iv_retract.setOnClickListener(this);

        mTvNick = findViewById(R.id.tv_nick);
        mTvNum = findViewById(R.id.tv_num);
        v_num_split = findViewById(R.id.v_num_split);
        tv_address = findViewById(R.id.tv_address);
        mTvStatus = findViewById(R.id.tv_status);
        tv_transfer_from_nick = findViewById(R.id.tv_transfer_from_nick);
        tv_consult_you = findViewById(R.id.tv_consult_you);
        tv_phone_call_you = findViewById(R.id.tv_phone_call_you);
        ll_seats = findViewById(R.id.ll_seats);
        tv_seats_nick = findViewById(R.id.tv_seats_nick);
        tv_seats_status = findViewById(R.id.tv_seats_status);
        tv_seats_time = findViewById(R.id.tv_seats_time);
        ll_user_card = findViewById(R.id.ll_user_card);
        tv_user_card_nick = findViewById(R.id.tv_user_card_nick);
        tv_user_card_status = findViewById(R.id.tv_user_card_status);
        tv_user_card_time = findViewById(R.id.tv_user_card_time);
        tv_user_card_num = findViewById(R.id.tv_user_card_num);
        tv_user_card_address = findViewById(R.id.tv_user_card_address);
        ll_hung_accept = findViewById(R.id.ll_hung_accept);
        call_hang_up_ll = findViewById(R.id.call_hang_up_ll);
        call_accept_ll = findViewById(R.id.call_accept_ll);
        call_accept_ll.setOnClickListener(this);
        call_hang_up_ll.setOnClickListener(this);
        tv_exit = findViewById(R.id.tv_exit);
        iv_exit = findViewById(R.id.iv_exit);
        ll_head = findViewById(R.id.ll_head);

        tl_keyword = findViewById(R.id.tl_keyword);
        tv_keyword_number = findViewById(R.id.tv_keyword_number);

        mLlNum1 = findViewById(R.id.ll_num_1);
        mLlNum2 = findViewById(R.id.ll_num_2);
        mLlNum3 = findViewById(R.id.ll_num_3);
        mLlNum4 = findViewById(R.id.ll_num_4);
        mLlNum5 = findViewById(R.id.ll_num_5);
        mLlNum6 = findViewById(R.id.ll_num_6);
        mLlNum7 = findViewById(R.id.ll_num_7);
        mLlNum8 = findViewById(R.id.ll_num_8);
        mLlNum9 = findViewById(R.id.ll_num_9);
        mLlNum10 = findViewById(R.id.ll_num_10);
        mLlNum11 = findViewById(R.id.ll_num_11);
        mLlNum12 = findViewById(R.id.ll_num_12);

        mLlNum1.setOnClickListener(this);
        mLlNum2.setOnClickListener(this);
        mLlNum3.setOnClickListener(this);
        mLlNum4.setOnClickListener(this);
        mLlNum5.setOnClickListener(this);
        mLlNum6.setOnClickListener(this);
        mLlNum7.setOnClickListener(this);
        mLlNum8.setOnClickListener(this);
        mLlNum9.setOnClickListener(this);
        mLlNum10.setOnClickListener(this);
        mLlNum11.setOnClickListener(this);
        mLlNum12.setOnClickListener(this);

        ll_meau = findViewById(R.id.ll_meau);
        ll_meau_first = findViewById(R.id.ll_meau_first);

        ll_hang_up = findViewById(R.id.ll_hang_up);
        ll_hang_up.setOnClickListener(this);
        tv_mute = findViewById(R.id.tv_mute);
        tv_mute.setOnClickListener(this);
        // Mute, hold, invite and keypad start disabled. duringCallUI and the later stage layouts
        // enable them once the call connects.
        tv_mute.setClickable(false);
        tv_mute.setEnabled(false);
        tv_hold = findViewById(R.id.tv_hold);
        tv_hold.setOnClickListener(this);
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        tv_hung_invite = findViewById(R.id.tv_hung_invite);
        tv_hung_invite.setOnClickListener(this);
        tv_hung_invite.setClickable(false);
        tv_hung_invite.setEnabled(false);
        tv_on_speakerphone = findViewById(R.id.tv_on_speakerphone);
        tv_on_speakerphone.setOnClickListener(this);
        tv_keyword = findViewById(R.id.tv_keyword);
        tv_keyword.setOnClickListener(this);
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);

        ll_userinfo_summary_bg = findViewById(R.id.ll_userinfo_summary_bg);
        v_service_summary_split = findViewById(R.id.v_service_summary_split);
        ll_user_info = findViewById(R.id.ll_user_info);
        tv_user_info = findViewById(R.id.tv_user_info);
        tv_service_summary = findViewById(R.id.tv_service_summary);
        ll_service_summary = findViewById(R.id.ll_service_summary);
        ll_user_info.setOnClickListener(this);
        ll_service_summary.setOnClickListener(this);
        // Each permission key only decides whether the button is shown. Whether it is enabled is
        // still decided by the call stage.
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-baoc")) {
            tv_hold.setVisibility(View.VISIBLE);
        } else {
            tv_hold.setVisibility(View.GONE);
        }
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-jingy")) {
            tv_mute.setVisibility(View.VISIBLE);
        } else {
            tv_mute.setVisibility(View.GONE);
        }
        if (CallPermissionManager.isHasPermission("app-cccv6-dht-fsmyd")) {
            tv_hung_invite.setVisibility(View.VISIBLE);
        } else {
            tv_hung_invite.setVisibility(View.GONE);
        }

        // The tinted background is used when the customer permission is present, or when the
        // summary flag and the summary permission are both present. Otherwise the background is
        // set to color 0, which is transparent.
        if (CallPermissionManager.isHasPermission("cccv6-thxq-xzkh") || (call_service_summary_flag && CallPermissionManager.isHasPermission("cccv6-thxq-fwzj"))) {
            ll_userinfo_summary_bg.setBackgroundColor(getResources().getColor(R.color.call_userinfo_summary_bg));
        } else {
            ll_userinfo_summary_bg.setBackgroundColor(0);
        }
    }

    /**
     * Saves the whole call state as JSON into a hidden text view of a floating window, shows that
     * window and finishes this screen. The window's click listener relaunches the activity with
     * the state as extras. It returns at once while currentStatus is -1, so no window appears
     * before any call stage is known.
     */
    private void minimize() {
        if (currentStatus == -1) {
            return;
        }

        IFloatWindow status_float = SobotFloatWindow.get("call_status");
        // Converts elapsed seconds into start timestamps. With callDuration 90 at time T the
        // stored value is T-90000 ms; init, run 5 s later, computes (T+5000-(T-90000))/1000 = 95
        // s, so the timer keeps counting across the gap.
        currentCallDuration = System.currentTimeMillis() - callDuration * 1000;
        currentUserDuration = System.currentTimeMillis() - userDuration * 1000;
        currentThirdDuration = System.currentTimeMillis() - thirdDuration * 1000;


        CallCurrentStatusModel currentStatusModel = new CallCurrentStatusModel();
        currentStatusModel.setCustomerAddress(customerAddress);
        currentStatusModel.setCustomerId(customerId);
        currentStatusModel.setCustomerNick(customerNick);
        currentStatusModel.setIncomimgJsep(incomimgJsep);
        currentStatusModel.setCustomerPhone(customerPhone);
        currentStatusModel.setPrivacyNumber(privacyNumber);
        currentStatusModel.set_otherAgentName(_otherAgentName);
        currentStatusModel.setCurrentCallDuration(currentCallDuration);
        currentStatusModel.setCurrentUserDuration(currentUserDuration);
        currentStatusModel.setCurrentThirdDuration(currentThirdDuration);
        currentStatusModel.setCurrentStatus(currentStatus);
        currentStatusModel.setStompMessageID(mStompMessageID);
        currentStatusModel.setStompMessageContent(mStompMessageContent);
        currentStatusModel.setInComingcallType(inComingcallType);
        currentStatusModel.setSpeakerphoneOn(isSpeakerphoneOn);
        currentStatusModel.setHoldOn(isHoldOn);
        currentStatusModel.setMuteOn(isMuteOn);
        currentStatusModel.setCallId(callId);
        currentStatusModel.setCallType(callType);
        currentStatusModel.setRecordId(recordId);
        currentStatusModel.setCampaignId(campaignId);
        currentStatusModel.setDialCount(dialCount);
        currentStatusModel.setStatus(status);
        currentStatusModel.setTaskFromType(taskFromType);
        currentStatusModel.setContactName(contactName);
        currentStatusModel.setTaskRecordList(taskRecordList);
        // Once the activity finishes, this JSON string is the only copy of the state. It is kept
        // in the floating window's tv_data view.
        String aniModelJson = SobotGsonUtil.beanToJson(currentStatusModel);

        // Builds the window with tag call_status on first use and shows the existing one
        // otherwise, so repeated minimizing reuses the same tagged window.
        if (status_float == null) {
            SobotFloatWindow.with(getApplicationContext())
                    .setView(R.layout.call_float_window)
                    .setTag("call_status")
                    .setX(0, 0.73f)
                    .setY(1, 0.2f)
                    .setMoveType(3)
                    .setMoveStyle(500, new BounceInterpolator())
                    .setDesktopShow(true)
                    .build();

            SobotFloatWindow.get("call_status").show();
        } else {
            status_float.show();
        }

        // The window is looked up by tag again, so this line works after either branch above.
        View status_float_view = SobotFloatWindow.get("call_status").getView();
        TextView tv_data = status_float_view.findViewById(R.id.tv_data);
        if (tv_data != null && !SobotStringUtils.isEmpty(aniModelJson)) {
            tv_data.setText(aniModelJson);
        }
        TextView tv_call_statue = status_float_view.findViewById(R.id.tv_call_statue);
        // Shows the current status label on the window, without the running time.
        tv_call_statue.setText(mStatus);

        // Runs after this activity has finished. It reads the state back from tv_data into the
        // fields, copies them into the relaunch intent, starts it and destroys the window.
        status_float_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CallStatusActivity.initCallMeIntent(getSobotBaseActivity(), "");
                // CLEAR_TOP with SINGLE_TOP lets an existing instance receive the state through
                // onNewIntent instead of a second instance being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TextView tv_data = status_float_view.findViewById(R.id.tv_data);
                if (tv_data != null && !SobotStringUtils.isEmpty(tv_data.getText().toString())) {
                    // Parses the JSON written by minimize. If tv_data is empty or parsing gives
                    // null, the current field values are sent unchanged.
                    CallCurrentStatusModel currentStatusModel = SobotGsonUtil.jsonToBean(tv_data.getText().toString(), CallCurrentStatusModel.class);
                    if (currentStatusModel != null) {
                        customerAddress = currentStatusModel.getCustomerAddress();
                        customerId = currentStatusModel.getCustomerId();
                        customerNick = currentStatusModel.getCustomerNick();
                        incomimgJsep = currentStatusModel.getIncomimgJsep();
                        customerPhone = currentStatusModel.getCustomerPhone();
                        privacyNumber = currentStatusModel.getPrivacyNumber();
                        _otherAgentName = currentStatusModel.get_otherAgentName();
                        currentCallDuration = currentStatusModel.getCurrentCallDuration();
                        currentUserDuration = currentStatusModel.getCurrentUserDuration();
                        currentThirdDuration = currentStatusModel.getCurrentThirdDuration();
                        currentStatus = currentStatusModel.getCurrentStatus();
                        mStompMessageID = currentStatusModel.getStompMessageID();
                        mStompMessageContent = currentStatusModel.getStompMessageContent();
                        inComingcallType = currentStatusModel.getInComingcallType();
                        currentStatusModel.isSpeakerphoneOn();
                        currentStatusModel.isHoldOn();
                        currentStatusModel.isMuteOn();
                        callId = currentStatusModel.getCallId();
                        callType = currentStatusModel.getCallType();
                        recordId = currentStatusModel.getRecordId();
                        campaignId = currentStatusModel.getCampaignId();
                        dialCount = currentStatusModel.getDialCount();
                        status = currentStatusModel.getStatus();
                        taskFromType = currentStatusModel.getTaskFromType();
                        contactName = currentStatusModel.getContactName();
                        taskRecordList = currentStatusModel.getTaskRecordList();
                    }
                }
                // These extra names match the keys init reads, so a key renamed here must be
                // renamed there too. recordId, campaignId, dialCount, status, taskFromType,
                // contactName and taskRecordList are read by initData rather than init, so they
                // are picked up only when a new instance is created.
                intent.putExtra("customerAddress", customerAddress);
                intent.putExtra("customerId", customerId);
                intent.putExtra("customerNick", customerNick);
                intent.putExtra("incomimgJsep", incomimgJsep);
                intent.putExtra("customerPhone", customerPhone);
                intent.putExtra("privacyNumber", privacyNumber);
                intent.putExtra("_otherAgentName", _otherAgentName);
                intent.putExtra("currentCallDuration", currentCallDuration);
                intent.putExtra("currentUserDuration", currentUserDuration);
                intent.putExtra("currentThirdDuration", currentThirdDuration);
                intent.putExtra("currentStatus", currentStatus);
                intent.putExtra("stompMessageID", mStompMessageID);
                intent.putExtra("stompMessageContent", mStompMessageContent);
                intent.putExtra("inComingcallType", inComingcallType);
                intent.putExtra("isSpeakerphoneOn", isSpeakerphoneOn);
                intent.putExtra("isHoldOn", isHoldOn);
                intent.putExtra("isMuteOn", isMuteOn);
                intent.putExtra("callId", callId);
                intent.putExtra("callType", callType);
                intent.putExtra("recordId", recordId);
                intent.putExtra("campaignId", campaignId);
                intent.putExtra("dialCount", dialCount);
                intent.putExtra("status", status);
                intent.putExtra("taskFromType", taskFromType);
                intent.putExtra("contactName", contactName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taskRecordList", taskRecordList);
                intent.putExtras(bundle);
                SobotLogUtils.i("点击通话浮层时 currentStatus=======" + currentStatus);
                startActivity(intent);
                if (SobotFloatWindow.get("call_status") != null) {
                    SobotFloatWindow.destroy("call_status");
                }
            }
        });

        // After finishing, the floating window is the only way back to the call screen until it is
        // tapped.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // This first if-chain handles the info, summary, answer and decline buttons. A second
        // chain below checks the remaining views, and a view matched here matches none of those.
        if (v.getId() == R.id.ll_user_info) {
            // minimize needs the overlay permission. Without it, a dialog offers to open the
            // system overlay settings for this package (request 4100) and nothing else happens.
            if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
                new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                    @Override
                    public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                        startActivityForResult(intent, 4100);
                    }

                    @Override
                    public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // minimize finishes this activity first, but the detail screen is still started
                // from it. The floating window lets the agent return to the call.
                minimize();
                // Task calls open the task contact screen on tab 0. Other calls open call details
                // on tab 2, with the customer lookup result in userInfoType.
                if (!SobotStringUtils.isEmpty(recordId)) {
                    Intent intent = new Intent(this, CallTaskContactDetailActivity.class);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("campaignId", campaignId);
                    intent.putExtra("dialCount", dialCount);
                    intent.putExtra("status", status);
                    intent.putExtra("taskFromType", taskFromType);
                    intent.putExtra("defaultIndex", 0);
                    intent.putExtra("fromCall", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", taskRecordList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CallDetailsActivity.class);
                    intent.putExtra("callID", callId);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("callNumber", customerPhone);
                    intent.putExtra("encryptCustomerNumber", privacyNumber);
                    intent.putExtra("userInfoType", userInfoType);
                    intent.putExtra("defaultIndex", 2);
                    intent.putExtra("fromPage", "callStatus");
                    startActivity(intent);
                }

            }
        } else if (v.getId() == R.id.ll_service_summary) {
            if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
                new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                    @Override
                    public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                        startActivityForResult(intent, 4100);
                    }

                    @Override
                    public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                minimize();
                // Same flow as the info button, except that both the task screen and the call
                // details screen open on tab 1.
                if (!SobotStringUtils.isEmpty(recordId)) {
                    Intent intent = new Intent(this, CallTaskContactDetailActivity.class);
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("campaignId", campaignId);
                    intent.putExtra("dialCount", dialCount);
                    intent.putExtra("status", status);
                    intent.putExtra("taskFromType", taskFromType);
                    intent.putExtra("defaultIndex", 1);
                    intent.putExtra("fromCall", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskRecordList", taskRecordList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, CallDetailsActivity.class);
                    intent.putExtra("callID", callId);
                    intent.putExtra("customerId", customerId);
                    intent.putExtra("callNumber", customerPhone);
                    intent.putExtra("encryptCustomerNumber", privacyNumber);
                    intent.putExtra("fromPage", "callStatus");
                    intent.putExtra("userInfoType", userInfoType);
                    intent.putExtra("defaultIndex", 1);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.call_hang_up_ll) {
            hangUp();
        } else if (v.getId() == R.id.call_accept_ll) {
            accept();
        }

        // This second chain matches views by object identity rather than by id.
        if (iv_retract.equals(v)) {
            closeBack();
        } else if (mLlNum1.equals(v)) {
            clickNum("1");
        } else if (mLlNum2.equals(v)) {
            clickNum("2");
        } else if (mLlNum3.equals(v)) {
            clickNum("3");
        } else if (mLlNum4.equals(v)) {
            clickNum("4");
        } else if (mLlNum5.equals(v)) {
            clickNum("5");
        } else if (mLlNum6.equals(v)) {
            clickNum("6");
        } else if (mLlNum7.equals(v)) {
            clickNum("7");
        } else if (mLlNum8.equals(v)) {
            clickNum("8");
        } else if (mLlNum9.equals(v)) {
            clickNum("9");
        } else if (mLlNum10.equals(v)) {
            // Keypad cells 10, 11 and 12 send *, 0 and # in that order.
            clickNum("*");
        } else if (mLlNum11.equals(v)) {
            clickNum("0");
        } else if (mLlNum12.equals(v)) {
            clickNum("#");
        } else if (ll_hang_up.equals(v)) {
            hangUp();
        } else if (tv_mute.equals(v)) {
            // The local mute flag flips right after the request is sent. The null callback means
            // no result is checked, so the icon follows the request that was sent.
            Drawable drawable;
            if (isMuteOn) {
                SobotCallOpenApi.unMuteCall(getSobotBaseActivity(), null);
                drawable = getResources().getDrawable(R.drawable.icon_mute);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_mute.setCompoundDrawables(null, drawable, null, null);
                tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            } else {
                SobotCallOpenApi.muteCall(getSobotBaseActivity(), null);
                drawable = getResources().getDrawable(R.drawable.icon_mute_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_mute.setCompoundDrawables(null, drawable, null, null);
                tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            isMuteOn = !isMuteOn;
        } else if (tv_hold.equals(v)) {
            Drawable drawable;
            // Hold also changes mStatus, which the timer shows within a second: the talking label
            // after retrieve, the keeping label after hold.
            if (isHoldOn) {
                mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
                SobotCallOpenApi.retrieveCall(getSobotBaseActivity(), null);
                drawable = getResources().getDrawable(R.drawable.icon_hold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_hold.setCompoundDrawables(null, drawable, null, null);
                tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            } else {
                mStatus = getResources().getString(R.string.sobot_custom_keeping);
                SobotCallOpenApi.holdCall(getSobotBaseActivity(), null);
                drawable = getResources().getDrawable(R.drawable.icon_hold_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_hold.setCompoundDrawables(null, drawable, null, null);
                tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            isHoldOn = !isHoldOn;
        } else if (tv_hung_invite.equals(v)) {
            // Sends the satisfaction invite with value 1 and finishes the screen when the callback
            // returns, whatever the result code.
            SobotCallOpenApi.sendSatisfacion(getSobotBaseActivity(), 1, new SobotResultBlock() {
                @Override
                public void resultBolok(SobotResultCode code, String msg, Object obj) {
                    finish();
                }
            });

        } else if (tv_on_speakerphone.equals(v)) {
            // Ignores taps within 1000 ms of the last accepted one. The color is set right away,
            // while isSpeakerphoneOn flips only when changedPlayCategory calls back.
            if (CallFastClickUtils.isCanClick(1000)) {

                if (!isSpeakerphoneOn) {
                    tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                } else {
                    tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
                }
                SobotCallOpenApi.changedPlayCategory(this, !isSpeakerphoneOn, new SobotResultBlock() {
                    @Override
                    public void resultBolok(SobotResultCode code, String msg, Object obj) {
                        isSpeakerphoneOn = !isSpeakerphoneOn;
                    }
                });
            }
        } else if (tv_keyword.equals(v)) {
            // Toggles between the action menu with the header and the DTMF keypad with its digit
            // strip. The header is hidden while the keypad shows.
            if (isShowKeywordOn) {
                ll_meau_first.setVisibility(View.VISIBLE);
                tl_keyword.setVisibility(View.GONE);
                tv_keyword_number.setVisibility(View.GONE);
                ll_head.setVisibility(View.VISIBLE);
                tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            } else {
                ll_meau_first.setVisibility(View.GONE);
                tl_keyword.setVisibility(View.VISIBLE);
                tv_keyword_number.setVisibility(View.VISIBLE);
                ll_head.setVisibility(View.GONE);
                tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            isShowKeywordOn = !isShowKeywordOn;
        }
    }

    /**
     * Shared by back, Home and the collapse arrow. It calls minimize when the overlay permission
     * exists; otherwise it asks for the permission and the screen stays.
     */
    private void closeBack() {
        if (!FloatingWindowPermissionUtil.hasSuspendedWindowPermission(getSobotBaseActivity())) {
            new SobotPermissionTipDialog(getSobotBaseActivity(), getString(R.string.call_str_floating_permissions), getString(R.string.call_str_floating_tip), new SobotPermissionTipDialog.ClickViewListener() {
                @Override
                public void clickRightView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getSobotBaseActivity().getPackageName()));
                    startActivityForResult(intent, 4100);
                }

                @Override
                public void clickLeftView(Context context, SobotPermissionTipDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            minimize();
        }
    }

    private void clickNum(String keyWord) {
        // Sends one DTMF tone and appends the key to the shown digits; for example, pressing 1, 2
        // and # shows 12#.
        SobotCallOpenApi.sendDtmf(getSobotBaseActivity(), keyWord, null);
        String preKeyWord = tv_keyword_number.getText().toString();
        tv_keyword_number.setText(preKeyWord + keyWord);
    }

    @Override
    protected void initData() {
        // Uses 3 when the preference is missing.
        callWay = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type_V6", 3);
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        isAutoAccept = getIntent().getBooleanExtra("isAutoAccept", false);
        callDurationStart = getIntent().getLongExtra("callDurationStart", 0);

        // The default "0" means a missing login status also ends here. "4", "98" and "0" each show
        // their own toast and finish before the event listener is registered.
        String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
        if (loginStatus.equals("4")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_error_switch_status));
            finish();
            return;
        } else if (loginStatus.equals("98")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.call_str_system_Lock_toast));
            finish();
            return;
        } else if (loginStatus.equals("0")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_call_error_hint));
            finish();
            return;
        }

        // Registered with this activity as the lifecycle owner, before the intent fields below are
        // read.
        receiveStompMsg();
        if (getIntent() != null) {
            mNum = getIntent().getStringExtra("num");
            mScreenNum = getIntent().getStringExtra("screenNum");
            isCall = getIntent().getBooleanExtra("isCallOut", true);
            recordId = getIntent().getStringExtra("recordId");
            campaignId = getIntent().getStringExtra("campaignId");
            dialCount = getIntent().getIntExtra("dialCount", 0);
            status = getIntent().getIntExtra("status", 0);
            // Task fields come only from the creating intent. Defaults are 0, except taskFromType,
            // which defaults to 1.
            taskFromType = getIntent().getIntExtra("taskFromType", 1);
            contactName = getIntent().getStringExtra("contactName");
            taskRecordList = (ArrayList<CallTaskDetailsModel>) getIntent().getSerializableExtra("taskRecordList");
        }
        mTvNum.setVisibility(View.VISIBLE);
        // Without a screen number, the raw number is displayed.
        if (SobotStringUtils.isEmpty(mScreenNum)) {
            mScreenNum = mNum;
        }
        // Task calls relabel and show both entry points, and set the tinted background regardless
        // of permissions.
        if (!SobotStringUtils.isEmpty(recordId)) {
            tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
            tv_service_summary.setText(getResources().getString(R.string.call_str_task_summary));
            ll_user_info.setVisibility(View.VISIBLE);
            ll_service_summary.setVisibility(View.VISIBLE);
            ll_userinfo_summary_bg.setBackgroundColor(getResources().getColor(R.color.call_userinfo_summary_bg));
        }
        mTvNum.setText(mScreenNum);
        checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone), getResources().getString(R.string.sobot_microphone_yongtu), 2, 3);


        // Passing true allows callout to dial; onNewIntent passes false.
        init(true);
    }

    /**
     * Looks up the location for callId and writes it to the header, the user card and
     * customerAddress. Province and city are joined with a hyphen (A and B give "A-B"), and either
     * one alone is used as is. With neither, the address and its divider are hidden. A null result
     * or a failure changes nothing.
     */
    private void requestNumber(final String callId) {
        zhiChiApi.queueNumberInfo(this, callId, new SobotResultCallBack<CallNumberCity>() {
            @Override
            public void onSuccess(CallNumberCity numberCity) {
                if (numberCity != null) {
                    String province = "";
                    if (!TextUtils.isEmpty(numberCity.getAreaProvince())) {
                        province = numberCity.getAreaProvince();
                    }
                    String city = "";
                    if (!TextUtils.isEmpty(numberCity.getAreaCity())) {
                        city = numberCity.getAreaCity();
                    }
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        tv_address.setText(province + "-" + city);
                        tv_user_card_address.setText(province + "-" + city);
                        customerAddress = province + "-" + city;
                    } else if (!TextUtils.isEmpty(province)) {
                        tv_address.setText(province);
                        tv_user_card_address.setText(province);
                        customerAddress = province;
                    } else if (!TextUtils.isEmpty(city)) {
                        tv_address.setText(city);
                        tv_user_card_address.setText(city);
                        customerAddress = city;
                    } else {
                        customerAddress = "";
                        v_num_split.setVisibility(View.GONE);
                        tv_address.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }


    /**
     * 根据传入的数据恢复或启动通话界面
     *
     * @param isFirst 是否首次进入（首次才发起外呼）
     */
    private void init(boolean isFirst) {
        // Reads call state from the current intent. On a fresh call these extras are absent, so
        // the strings are null and currentStatus defaults to -1, which selects the new-call branch
        // below.
        callType = getIntent().getStringExtra("callType");
        callId = getIntent().getStringExtra("callId");
        customerNick = getIntent().getStringExtra("customerNick");
        incomimgJsep = getIntent().getStringExtra("incomimgJsep");
        customerAddress = getIntent().getStringExtra("customerAddress");
        customerId = getIntent().getStringExtra("customerId");
        customerPhone = getIntent().getStringExtra("customerPhone");
        privacyNumber = getIntent().getStringExtra("privacyNumber");

        SobotLogUtils.d("====698=customerPhone=" + customerPhone + "===========" + privacyNumber);
        _otherAgentName = getIntent().getStringExtra("_otherAgentName");
        currentCallDuration = getIntent().getLongExtra("currentCallDuration", 0);
        currentUserDuration = getIntent().getLongExtra("currentUserDuration", 0);
        currentThirdDuration = getIntent().getLongExtra("currentThirdDuration", 0);
        mStompMessageID = getIntent().getStringExtra("stompMessageID");
        mStompMessageContent = getIntent().getStringExtra("stompMessageContent");
        inComingcallType = getIntent().getIntExtra("inComingcallType", 0);
        isSpeakerphoneOn = getIntent().getBooleanExtra("isSpeakerphoneOn", false);
        isHoldOn = getIntent().getBooleanExtra("isHoldOn", false);
        isMuteOn = getIntent().getBooleanExtra("isMuteOn", false);
        currentStatus = getIntent().getIntExtra("currentStatus", -1);
        SobotLogUtils.i("currentStatus=======" + currentStatus);
        SobotLogUtils.i("inComingcallType=======" + inComingcallType);
        SobotLogUtils.i("mStompMessageID=======" + mStompMessageID);
        SobotLogUtils.i("mStompMessageContent=======" + mStompMessageContent);
        SobotLogUtils.i("incomimgJsep=======" + incomimgJsep);

        // The location lookup runs whenever a call ID is known, whatever the stage.
        if (!SobotStringUtils.isEmpty(callId)) {
            requestNumber(callId);
        }
        // Restore branch: a stage was saved by minimize and is redrawn here.
        if (currentStatus > -1) {
            searchCustomByType();
            v_num_split.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(customerNick)) {
                mTvNick.setText(customerNick);
                tv_user_card_nick.setText(customerNick);
            } else {
                customerNick = getString(R.string.call_unknown_customer);
                mTvNick.setText(getString(R.string.call_unknown_customer));
                tv_user_card_nick.setText(getString(R.string.call_unknown_customer));
            }
            // A task contact name replaces the customer nickname in the header, but not on the
            // user card.
            if (!SobotStringUtils.isEmpty(contactName)) {
                mTvNick.setText(contactName);
            }
            if (!TextUtils.isEmpty(customerPhone)) {
                mTvNum.setText(customerPhone);
                tv_user_card_num.setText(customerPhone);
            }
            if (!TextUtils.isEmpty(customerAddress)) {
                tv_address.setText(customerAddress);
                tv_user_card_address.setText(customerAddress);
            } else {
                v_num_split.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
            }


            // Turns the saved start timestamps back into elapsed seconds (see minimize) and
            // restarts the timer at once.
            long currentTime = System.currentTimeMillis();
            callDuration = (currentTime - currentCallDuration) / 1000;
            userDuration = (currentTime - currentUserDuration) / 1000;
            thirdDuration = (currentTime - currentThirdDuration) / 1000;

            mHandler.removeCallbacks(timeRunnable);
            mHandler.postDelayed(timeRunnable, 0);

            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);

            // Replays the saved stage with the same UI methods the event handler would have used,
            // in the same order. For example, status 6 draws consulted, talking, consultation and
            // then conference, and each call overrides the visibility set by the previous one.
            if (currentStatus == 0) {
                ll_hung_accept.setVisibility(View.VISIBLE);
                // ringingOrDialing receives startTime 0, so it sets the durations computed above
                // back to 0. It also chooses stage 0 or 1 again from mStompMessageID.
                ringingOrDialing(mStompMessageContent, mStompMessageID, 0);
            } else if (currentStatus == 1) {
                ringingOrDialing(mStompMessageContent, mStompMessageID, 0);
            } else if (currentStatus == 2) {
                beingConsultedUI();
            } else if (currentStatus == 3) {
                singleSteptransferUI();
            } else if (currentStatus == 4) {
                duringCallUI(callType);
            } else if (currentStatus == 5) {
                beingConsultedUI();
                duringCallUI(callType);
                acceptConsultationUI();
            } else if (currentStatus == 6) {
                beingConsultedUI();
                duringCallUI(callType);
                acceptConsultationUI();
                meetingAfterConsultationUI();
            } else if (currentStatus == 7) {
                beingConsultedUI();
                duringCallUI(callType);
                acceptConsultationUI();
                transferAfterConsultationUI();
            } else if (currentStatus == 8) {
                mStatus = getResources().getString(R.string.sobot_call_ringing);
                phoneUI();
            } else if (currentStatus == 9) {
                intrusionUI();
            }
            // Redraws the toggle buttons from the restored flags, after the stage methods have
            // reset them to their inactive look.
            Drawable drawable;
            if (isSpeakerphoneOn) {
                tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            if (isHoldOn) {
                drawable = getResources().getDrawable(R.drawable.icon_hold_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_hold.setCompoundDrawables(null, drawable, null, null);
                tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
            if (isMuteOn) {
                drawable = getResources().getDrawable(R.drawable.icon_mute_activation);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_mute.setCompoundDrawables(null, drawable, null, null);
                tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
            }
        } else {

            // New-call branch. An outbound call dials unless the login status is "4", which
            // returns early and also skips auto-accept.
            if (isCall) {
                String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "0");
                if (loginStatus.equals("4")) {
                    SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_error_switch_status));
                    return;
                } else {
                    callout(isFirst);
                }
            } else {
                initCallInData();
            }
            // Auto-accept applies to both the outbound and the incoming path.
            if (isAutoAccept) {
                accept();
            }
        }
    }

    /**
     * Subscribes to call events from the bus and updates currentStatus and the layout according to
     * the message ID. Messages with an empty ID or empty content are ignored. Message IDs with no
     * branch below only update the saved ID and content.
     */
    private void receiveStompMsg() {
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeSticky(this, new Observer<CallStompMsgModel>() {
            @Override
            public void onChanged(CallStompMsgModel statusModel) {
                if (statusModel != null) {
                    SobotLogUtils.i("CallStatusActivity 收到stomp 消息:" + SobotStringUtils.checkStringIsNull(statusModel.getStompMessageID()));
                    String stompMessageID = SobotStringUtils.checkStringIsNull(statusModel.getStompMessageID());
                    String stompMessageContent = SobotStringUtils.checkStringIsNull(statusModel.getStompMessageContent());
                    String agentStatusInfoJson = SobotStringUtils.checkStringIsNull(statusModel.getAgentStatusInfo());
                    String agentCallStatusInfoJson = SobotStringUtils.checkStringIsNull(statusModel.getAgentCallStatusInfo());
                    String clientType = SobotStringUtils.checkStringIsNull(statusModel.getClientType());
                    String errorInfo = SobotStringUtils.checkStringIsNull(statusModel.getErrorMessage());
                    if (TextUtils.isEmpty(stompMessageContent) || TextUtils.isEmpty(stompMessageID)) {
                        return;
                    }

                    // Saved before the dispatch, so minimize carries the latest event, including
                    // IDs that have no branch below.
                    mStompMessageID = stompMessageID;
                    mStompMessageContent = stompMessageContent;
                    if ("EventRinging".equals(stompMessageID) //振铃
                            || "EventDialing".equals(stompMessageID)) {//拨号
                        ringingOrDialing(stompMessageContent, stompMessageID, 0);
                    } else if ("EventWebSocketSession".equals(stompMessageID)) {
                        // Session events from other client types finish the screen. Android
                        // session events with empty agent status JSON leave the screen untouched.
                        if ("SysAppAndroid".equals(clientType)) {
                            // 只接受来自android的消息
                            if (!TextUtils.isEmpty(agentStatusInfoJson)) {
                                SobotAgentStatusInfo agentStatusInfo = SobotGsonUtil.jsonToBean(agentStatusInfoJson, SobotAgentStatusInfo.class);
                                if (agentStatusInfo != null) {
                                    // workStatus is used when present; otherwise agentState is
                                    // used.
                                    String status = "";
                                    if (!SobotStringUtils.isEmpty(agentStatusInfo.getWorkStatus())) {
                                        status = agentStatusInfo.getWorkStatus();
                                    } else {
                                        status = agentStatusInfo.getAgentState();
                                    }
                                    if (!SobotStringUtils.isEmpty(status)) {
                                        if ("5".equals(status) || "6".equals(status)) {
                                            // Call Talking 坐席正处于通话中，保持当前页面
                                        } else if ("7".equals(status) || "8".equals(status)) {
                                            // "外呼占用" & "内呼占用" 坐席正处于通话中
                                            if (!TextUtils.isEmpty(agentCallStatusInfoJson)) {
                                                SobotCallStatusEntity callstatus = SobotGsonUtil.jsonToBean(agentCallStatusInfoJson, SobotCallStatusEntity.class);
                                                if (callstatus == null) {
                                                    finish();
                                                }
                                            } else {
                                                finish();
                                            }
                                            // finish does not return from this handler, so even
                                            // after a finish request above, the stage becomes 4
                                            // and the talking layout is drawn.
                                            currentStatus = 4;
                                            duringCallUI(callType);
                                        } else {
                                            // 其他情况finish页面
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            finish();
                        }
                    } else if ("EventEstablished".equals(stompMessageID)) {//通话中
                        // Connection resets all three counters, so the call time starts again at
                        // 00:00. The stage becomes 4 even if the content fails to parse.
                        currentStatus = 4;
                        callDuration = 0;
                        userDuration = 0;
                        thirdDuration = 0;
                        SobotCallEvent established = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (established != null) {
                            callType = established.getCallType();
                            callId = established.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);
                            }
                            duringCallUI(callType);
                            // The other agent's name is cleared first and filled in only when the
                            // attached data carries it.
                            Map<String, String> established_attachedData = established.getAttachedData();
                            _otherAgentName = "";
                            if (established_attachedData != null) {
                                Iterator<Map.Entry<String, String>> iterator = established_attachedData.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, String> usec = iterator.next();
                                    if ("_otherAgentName".equals(usec.getKey())) {
                                        _otherAgentName = usec.getValue();
                                    }
                                }
                            }

                            // When this agent was the consulted party, the stage becomes 5, the
                            // other-agent timer restarts and the consultation layout is drawn.
                            String otherDNRole = established.getOtherDNRole();
                            if (!TextUtils.isEmpty(otherDNRole)) {
                                // 坐席被咨询
                                if (otherDNRole.equals(CallStage.ConsultBy.getValue())) {
                                    mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
                                    currentStatus = 5;
                                    thirdDuration = 0;
                                    acceptConsultationUI();
                                }
                            }
                        }

                    } else if ("EventAgentConnectionChanged".equals(stompMessageID)
                    ) {//坐席通信连接状态变更
                        // Connection changes, release, system error and agent logout all close the
                        // screen.
                        finish();
                    } else if ("EventPartyError".equals(stompMessageID)) {//操作错误
                        SobotEventAgentLogin eventPartyError = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        String errorCode = "";
                        if (eventPartyError != null) {
                            errorCode = eventPartyError.getErrorCode();
                            // Finishes only when an error code is present and the code text is not
                            // found within the listed codes string. The listed errors leave the
                            // call screen open.
                            if (!SobotStringUtils.isEmpty(errorCode) && !" 302005, 301029, 301033, 301034".contains(errorCode)) {
                                finish();
                            }
                        }
                    } else if ("EventAgentError".equals(stompMessageID)) {
                        SobotEventAgentLogin eventPartyError = SobotGsonUtil.jsonToBean(stompMessageContent, SobotEventAgentLogin.class);
                        String errorCode = "";
                        if (eventPartyError != null) {
                            errorCode = eventPartyError.getErrorCode();
                            if (!SobotStringUtils.isEmpty(errorCode)) {
                                // Finishes when the error code text is found within 302006; any
                                // other agent error leaves the screen open.
                                if ("302006".contains(errorCode)) {
                                    finish();
                                }

                            }
                        }
                    } else if ("EventReleased".equals(stompMessageID)) {
                        finish();
                    } else if ("EventPartyChanged".equals(stompMessageID)) {//参与者被更改
                        // Party changes hide the consult banner and the other-agent card before
                        // the new layout is chosen.
                        ll_seats.setVisibility(View.GONE);
                        tv_consult_you.setVisibility(View.GONE);
                        SobotCallEvent PartyChanged = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (PartyChanged != null) {
                            callId = PartyChanged.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);
                            }
                            // ConferenceBy leads to stage 6 with the conference layout, and
                            // TransferBy leads to stage 7 with the single-customer layout. Both
                            // roles are checked in turn, and each shows its own toast.
                            String thirdDNRole = PartyChanged.getThirdDNRole();
                            if (!TextUtils.isEmpty(thirdDNRole)) {
                                //第三方被增加到会议
                                if (thirdDNRole.equals(CallStage.ConferenceBy.getValue())) {
                                    currentStatus = 6;
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_add_third_party));
                                    meetingAfterConsultationUI();
                                }
                                //第三方为被转接方
                                if (thirdDNRole.equals(CallStage.TransferBy.getValue())) {
                                    currentStatus = 7;
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_transfer_to_you));
                                    transferAfterConsultationUI();
                                }
                            }
                        }
                    } else if ("EventPartyDeleted".equals(stompMessageID)) {//参与者被删除
                        ll_seats.setVisibility(View.GONE);
                        tv_consult_you.setVisibility(View.GONE);
                        SobotCallEvent eventPartyDeleted = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (eventPartyDeleted != null) {
                            callId = eventPartyDeleted.getCallID();
                            if (!SobotStringUtils.isEmpty(callId)) {
                                requestNumber(callId);
                            }
                            // DeletedBy leads to stage 7 and BargeinTo to stage 4. Both redraw
                            // with transferAfterConsultationUI.
                            String thirdDNRole = eventPartyDeleted.getThirdDNRole();
                            if (!TextUtils.isEmpty(thirdDNRole)) {
                                if (thirdDNRole.equals(CallStage.DeletedBy.getValue())) {
                                    currentStatus = 7;
                                    SobotToastUtil.showCustomToast(getSobotBaseActivity(), getString(R.string.call_transfer_to_you));
                                    transferAfterConsultationUI();
                                } else if (thirdDNRole.equals(CallStage.BargeinTo.getValue())) {
                                    currentStatus = 4;
                                    //第三方被删除
                                    transferAfterConsultationUI();
                                }
                            }
                        }
                    } else if ("EventSystemError".equals(stompMessageID)
                    ) {//系统错误
                        // Shows the error text when one is given, then closes the screen.
                        if (!SobotStringUtils.isEmpty(errorInfo)) {
                            SobotToastUtil.showToast(getApplicationContext(), errorInfo);
                        }
                        finish();
                    } else if ("EventDialOriginated".equals(stompMessageID)
                    ) {
                        SobotJanusSipPhoneUtils.callRingin(CallStatusActivity.this);
                    } else if ("EventPartyAdded".equals(stompMessageID)) {//插入
                        SobotCallEvent established = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
                        if (established != null) {
                            Map<String, String> established_attachedData = established.getAttachedData();
                            if (established_attachedData != null) {
                                Iterator<Map.Entry<String, String>> iterator = established_attachedData.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, String> usec = iterator.next();
                                    if ("_otherAgentName".equals(usec.getKey())) {
                                        _otherAgentName = usec.getValue();
                                    }
                                }
                            }
                        }
                        // Barge-in restarts the other-agent timer and switches to stage 9. The
                        // stage changes even when the content fails to parse, with the agent name
                        // then left as it was.
                        thirdDuration = 0;
                        currentStatus = 9;
                        intrusionUI();


                    } else if ("EventAgentLogout".equals(stompMessageID)) {
                        finish();
                    }
                }
            }
        });

    }


    /**
     * 开始呼叫
     */
    private void callout(final boolean isFirst) {
        tv_phone_call_you.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
        if (serviceVo != null && isFirst) {
            // An empty screen number is reported in a toast and closes the screen.
            if (!TextUtils.isEmpty(mScreenNum)) {
                if (!SobotStringUtils.isEmpty(recordId)
                        && !SobotStringUtils.isEmpty(campaignId)) {
                    // On failure it shows the server message, or a network error text when the
                    // message is empty, and closes. On success it only shows a non-empty message.
                    zhiChiApi.taskCallV6(CallStatusActivity.this, this, recordId, campaignId, new SobotResultCallBack<String>() {
                        @Override
                        public void onSuccess(String msg) {
                            if (!SobotStringUtils.isEmpty(msg)) {
                                SobotToastUtil.showCustomToast(CallStatusActivity.this, msg);
                            }
                        }

                        @Override
                        public void onFailure(Exception e, String msg) {
                            SobotToastUtil.showCustomToast(CallStatusActivity.this, (SobotStringUtils.isEmpty(msg) ? getString(R.string.sobot_call_net_error_string) : msg));
                            finish();
                        }
                    });
                } else {

                    // When mNum exists it becomes otherDN and is also sent as privacyNumber inside
                    // userData. Otherwise the screen number is dialed and no userData is added.
                    String userData = "";
                    String otherDN = mScreenNum;
                    if (!TextUtils.isEmpty(mNum)) {
                        Map<String, String> privacyNumberObj = new HashMap<>();
                        privacyNumberObj.put("privacyNumber", mNum);
                        userData = "    \"userData\": " + SobotGsonUtil.beanToJson(privacyNumberObj) + ",\n";
                        otherDN = mNum;
                    }
                    // The same millisecond timestamp is used both as referenceID and as
                    // creationTime.
                    String creationTime = "" + System.currentTimeMillis();
                    // The request goes to /cc/app/request. The screen then waits for the events
                    // handled in receiveStompMsg to change the stage.
                    SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", "" +
                            "{\n" +
                            "    \"messageID\": \"RequestMakeCall\",\n" +
                            "    \"referenceID\": " + creationTime + "," +
                            "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                            "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                            "    \"agentType\": \"1\",\n" +
                            "    \"otherDN\": \"" + otherDN + "\",\n" +
                            userData +
                            "    \"creationTime\": " + creationTime + "\n" +
                            "}\n").subscribe();
                }
            } else {
                SobotToastUtil.showToast(getSobotBaseActivity(), getString(R.string.sobot_call_error1_hint));
                finish();
            }
        }
    }

    /**
     * 来电
     */
    protected void initCallInData() {
        // Only inComingcallType 1 is handled. Other types leave the screen as initView drew it, at
        // stage -1.
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        mStompMessageID = getIntent().getStringExtra("stompMessageID");
        mStompMessageContent = getIntent().getStringExtra("stompMessageContent");
        inComingcallType = getIntent().getIntExtra("inComingcallType", 0);

        if (inComingcallType == 1) {
            if (!SobotStringUtils.isEmpty(mStompMessageID) && !SobotStringUtils.isEmpty(mStompMessageID)) {
                // An already connected call draws the phone layout and then the talking layout,
                // which repaints over it. The timer starts from zero because no duration was set
                // on this path.
                if ("EventEstablished".equals(mStompMessageID)) {//通话中
                    phoneUI();
                    currentStatus = 4;
                    duringCallUI(callType);
                    if (timeRunnable != null) {
                        mHandler.removeCallbacks(timeRunnable);
                        mHandler.postDelayed(timeRunnable, 10);
                    }
                } else {
                    // Otherwise ringing continues from callDurationStart; if ringing began 12 s
                    // ago, the timer opens at 00:12.
                    ringingOrDialing(mStompMessageContent, mStompMessageID, callDurationStart);
                }
            }
        }
    }

    @Override
    protected void onResume() {

        // Removes the incoming-call notice window, since this screen now shows the call.
        if (SobotFloatWindow.get("call_float_incoming_notice") != null) {
            SobotFloatWindow.destroy("call_float_incoming_notice");
            SobotLogUtils.i("----------onResume-------销毁浮窗来电-");
        }
        super.onResume();
    }

    /**
     * 接听
     */
    public void accept() {
        // Answers through SIP with the stored session description and hides the answer/decline
        // row.
        callRunning = true;
        SobotSipUtils.accept(true, this, incomimgJsep);
        ll_hung_accept.setVisibility(View.GONE);
    }

    /**
     * 挂断
     */
    public void hangUp() {
        // With a live STOMP connection the call is rejected through the API; otherwise the SIP
        // side hangs up directly. In both cases the screen closes at once without waiting for a
        // result.
        if (SobotStompClient.getInstance(getSobotBaseActivity()).isConnected()) {
            SobotCallOpenApi.rejectCall(getSobotBaseActivity(), null);
        } else {
            SobotSipUtils.hangUp(true);
        }
        callRunning = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the call screen directly; it goes through the overlay check and
        // minimize.
        closeBack();
    }

    //通话计时，每秒刷新一次
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second until removeCallbacks is called. Each counter is
            // formatted first and then incremented, so a counter that starts at 0 shows 00:00 on
            // the first tick.
            mHandler.postDelayed(this, 1000);
            tv_user_card_time.setText(formatCallTimeDuration(userDuration++));
            tv_seats_time.setText(formatCallTimeDuration(thirdDuration++));
            // An empty mStatus blanks the whole label, time included.
            mTvStatus.setText(TextUtils.isEmpty(mStatus) ? "" : mStatus + " " + formatCallTimeDuration(callDuration++));

        }
    };

    /**
     * 格式化通话时间
     */
    public static String formatCallTimeDuration(long seconds) {
        // Zero or negative input gives 00:00. Hours appear only from 3600 s upward: 59 gives
        // 00:59, while 3725 gives 62 minutes and 1 hour, printed as 01:02:05.
        if (seconds <= 0) {
            return "00:00";
        } else {
            StringBuffer buffer = new StringBuffer();
            long minute = seconds / 60;
            long hour = minute / 60;
            if (hour > 0) {
                buffer.append(String.format("%02d", hour));
                buffer.append(":");
            }
            buffer.append(String.format("%02d", minute % 60));
            buffer.append(":");
            buffer.append(String.format("%02d", seconds % 60));

            return buffer.toString();
        }
    }

    @Override
    protected void onDestroy() {

        // Stops the Home watcher and the timer, so neither keeps calling into a destroyed
        // activity.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(timeRunnable);
        }
        super.onDestroy();
    }

    /**
     * Handles a ringing or dialing event. It sets the ringing label and timers, picks stage 0 for
     * EventRinging or 1 for any other ID, then parses the event for customer, number, location and
     * roles, letting later checks override the stage. Order matters: consulted (2) and transferred
     * (3) are replaced by internal (0), and all of them by phone mode (8) when callWay is 3.
     */
    private void ringingOrDialing(String stompMessageContent, String stompMessageID, long startTime) {
        mStatus = getResources().getString(R.string.sobot_call_ringing);
        callDuration = 0;
        if (startTime > 0) {
            callDuration = (System.currentTimeMillis() - startTime) / 1000;
        }
        userDuration = 0;
        thirdDuration = 0;
        if ("EventRinging".equals(stompMessageID)) {//振铃
            currentStatus = 0;
            ll_hung_accept.setVisibility(View.VISIBLE);
        } else {
            currentStatus = 1;
            tv_phone_call_you.setVisibility(View.GONE);
            ll_hung_accept.setVisibility(View.GONE);
            ll_meau.setVisibility(View.VISIBLE);
        }
        // Restarts the timer after 10 ms, so the counters just reset are shown at once.
        mHandler.removeCallbacks(timeRunnable);
        mHandler.postDelayed(timeRunnable, 10);
        SobotCallEvent ringing = SobotGsonUtil.jsonToBean(stompMessageContent, SobotCallEvent.class);
        if (ringing != null) {
            callType = ringing.getCallType();
            callId = ringing.getCallID();
            if (!SobotStringUtils.isEmpty(callId)) {
                requestNumber(callId);
            }
            Map<String, String> ringing_attachedData;
            ringing_attachedData = ringing.getAttachedData();
            String province = "";
            String city = "";
            // Customer fields are cleared before parsing, so values from an earlier event do not
            // remain. _thirdAgentName is not cleared and keeps its old value when the event lacks
            // it.
            customerNick = "";//昵称
            customerId = "";//用户编号
            _otherAgentName = "";
            privacyNumber = "";
            if (ringing_attachedData != null) {
                Iterator<Map.Entry<String, String>> iterator = ringing_attachedData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> usec = iterator.next();
                    if ("customerProvince".equals(usec.getKey())) {//归属地省份
                        province = usec.getValue();
                    }
                    if ("customerCity".equals(usec.getKey())) {//归属地城市
                        city = usec.getValue();
                    }
                    if ("customerNick".equals(usec.getKey())) {//用户昵称
                        customerNick = usec.getValue();
                    }
                    if ("customerId".equals(usec.getKey())) {//用户编号
                        customerId = usec.getValue();
                    }
                    if ("_otherAgentName".equals(usec.getKey())) {//坐席显示名
                        _otherAgentName = usec.getValue();
                    }
                    if ("_thirdAgentName".equals(usec.getKey())) {//转接坐席
                        _thirdAgentName = usec.getValue();
                    }
                    if ("privacyNumber".equals(usec.getKey())) {//加密号码
                        privacyNumber = usec.getValue();
                    }
                }
            }
            v_num_split.setVisibility(View.VISIBLE);
            tv_address.setVisibility(View.VISIBLE);
            // Header name precedence is task contact name, then nickname, then the
            // unknown-customer text. The unknown-customer text is also stored in customerNick for
            // the floating window.
            if (!SobotStringUtils.isEmpty(contactName)) {
                mTvNick.setText(contactName);
            } else {
                if (!TextUtils.isEmpty(customerNick)) {
                    mTvNick.setText(customerNick);
                    tv_user_card_nick.setText(customerNick);
                    tv_user_info.setText(getString(R.string.call_str_user_info));
                } else {
                    customerNick = getString(R.string.call_unknown_customer);
                    mTvNick.setText(getString(R.string.call_unknown_customer));
                    tv_user_card_nick.setText(getString(R.string.call_unknown_customer));
                }
            }
            if (!SobotStringUtils.isEmpty(recordId)
            ) {
                tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
                tv_service_summary.setText(getResources().getString(R.string.call_str_task_summary));
            }
            // otherDN becomes the displayed and stored customer number.
            if (!TextUtils.isEmpty(ringing.getOtherDN())) {
                mTvNum.setText(ringing.getOtherDN());
                tv_user_card_num.setText(ringing.getOtherDN());
                customerPhone = ringing.getOtherDN();
            }
            // Same province/city join as requestNumber. The lookup started above can replace this
            // text when its result arrives.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                tv_address.setText(province + "-" + city);
                tv_user_card_address.setText(province + "-" + city);
                customerAddress = province + "-" + city;
            } else if (!TextUtils.isEmpty(province)) {
                tv_address.setText(province);
                tv_user_card_address.setText(province);
                customerAddress = province;
            } else if (!TextUtils.isEmpty(city)) {
                tv_address.setText(city);
                tv_user_card_address.setText(city);
                customerAddress = city;
            } else {
                customerAddress = "";
                v_num_split.setVisibility(View.GONE);
                tv_address.setVisibility(View.GONE);
            }


            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);

            // The role checks run one after another, so a later match overrides the stage set by
            // an earlier one.
            String otherDNRole = ringing.getOtherDNRole();
            String thirdDNRole = ringing.getThirdDNRole();

            // 坐席被咨询
            if (!TextUtils.isEmpty(otherDNRole) && otherDNRole.equals(CallStage.ConsultBy.getValue())) {
                currentStatus = 2;
                beingConsultedUI();
                // When this agent is consulted, the third party's number is shown instead of
                // otherDN.
                if (!TextUtils.isEmpty(ringing.getThirdDN())) {
                    mTvNum.setText(ringing.getThirdDN());
                    tv_user_card_num.setText(ringing.getThirdDN());
                    customerPhone = ringing.getThirdDN();
                }
            }
            // 坐席为被转接方
            if (!TextUtils.isEmpty(thirdDNRole) && thirdDNRole.equals(CallStage.TransferBy.getValue())) {
                currentStatus = 3;
                singleSteptransferUI();
            }
            if ("Internal".equals(SobotStringUtils.checkStringIsNull(ringing.getCallType()))) {
                currentStatus = 0;
                //内部呼叫标识
                internalCallUI(callType);
            }

            // Read again from preferences. With value 3, the phone layout is used and the number
            // shown is the event's ANI.
            callWay = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type_V6", 3);
            if (callWay == 3) {
                currentStatus = 8;
                phoneUI();
                customerPhone = ringing.getANI();
                customerPhone = SobotStringUtils.checkStringIsNull(customerPhone);
                mTvNum.setText(customerPhone);
            }
            // The customer lookup uses the fields just parsed, preferring privacyNumber.
            searchCustomByType();
        }
        // The summary entry is shown when the permission and the flag are both present, and also
        // for every task call.
        if (CallPermissionManager.isHasPermission("cccv6-thxq-fwzj") && call_service_summary_flag
        ) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_service_summary.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 内部呼叫来电UI
     */
    private void internalCallUI(String callType) {
        // The call type is checked again, so calling this for a non-internal call changes nothing.
        // It shows the other agent's name, hides the address, menu and summary, and leaves only
        // answer/decline.
        if ("Internal".equals(SobotStringUtils.checkStringIsNull(callType))) {
            mStatus = getResources().getString(R.string.sobot_call_ringing);
            tv_phone_call_you.setVisibility(View.GONE);
            tv_transfer_from_nick.setText(getString(R.string.sobot_custom_tnternal_call));
            tv_transfer_from_nick.setVisibility(View.VISIBLE);
            tv_consult_you.setVisibility(View.GONE);
            mTvNick.setVisibility(View.VISIBLE);
            mTvNick.setText(_otherAgentName);
            mTvNum.setVisibility(View.VISIBLE);
            v_num_split.setVisibility(View.GONE);
            tv_address.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
            ll_user_card.setVisibility(View.GONE);
            ll_seats.setVisibility(View.GONE);
            ll_meau.setVisibility(View.GONE);
            ll_hung_accept.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.GONE);
            ll_service_summary.setVisibility(View.GONE);
            ll_userinfo_summary_bg.setVisibility(View.GONE);
        }
    }

    /**
     * 通话中UI
     */
    private void duringCallUI(String callType) {
        // Talking layout: hides the banners and cards, shows the menu and enables mute. Internal
        // calls keep hold, invite and keypad disabled, while other calls enable them. mTvStatus
        // receives the label here so it does not wait for the next timer tick.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_transfer_from_nick.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        mTvStatus.setText(mStatus);
        ll_meau.setVisibility(View.VISIBLE);
        if (CallPermissionManager.isHasPermission("cccv6-thxq-xzkh")
        ) {
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            v_service_summary_split.setVisibility(View.GONE);
        }
        if (CallPermissionManager.isHasPermission("cccv6-thxq-fwzj") && call_service_summary_flag
        ) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_service_summary.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        if ("Internal".equals(SobotStringUtils.checkStringIsNull(callType))) {
            ll_userinfo_summary_bg.setVisibility(View.GONE);
            tv_transfer_from_nick.setText(getString(R.string.sobot_custom_tnternal_call));
            tv_transfer_from_nick.setVisibility(View.VISIBLE);
            mTvNick.setVisibility(View.VISIBLE);
            mTvNick.setText(_otherAgentName);
            tv_hold.setClickable(false);
            tv_hold.setEnabled(false);
            Drawable holdDrawable = getResources().getDrawable(R.drawable.icon_hold_disable);
            holdDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hold.setCompoundDrawables(null, holdDrawable, null, null);
            tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_hung_invite.setClickable(false);
            tv_hung_invite.setEnabled(false);
            Drawable inviteDrawable = getResources().getDrawable(R.drawable.icon_hung_invite_disable);
            inviteDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hung_invite.setCompoundDrawables(null, inviteDrawable, null, null);
            tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_keyword.setClickable(false);
            tv_keyword.setEnabled(false);
            tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        } else {
            tv_hold.setClickable(true);
            tv_hold.setEnabled(true);
            Drawable holdDrawable = getResources().getDrawable(R.drawable.icon_hold);
            holdDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hold.setCompoundDrawables(null, holdDrawable, null, null);
            tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            tv_hung_invite.setClickable(true);
            tv_hung_invite.setEnabled(true);
            Drawable inviteDrawable = getResources().getDrawable(R.drawable.icon_hung_invite);
            inviteDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_hung_invite.setCompoundDrawables(null, inviteDrawable, null, null);
            tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
            tv_keyword.setClickable(true);
            tv_keyword.setEnabled(true);
            tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        }
        // With callWay 3, the speakerphone button stays gray and disabled.
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }


    /**
     * 真实电话
     */
    private void phoneUI() {
        // Phone layout: speakerphone is disabled, and both the menu and the answer/decline row are
        // hidden. The screen then shows only who is calling, the status and the summary entry.
        tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_on_speakerphone.setClickable(false);
        tv_on_speakerphone.setEnabled(false);
        tv_phone_call_you.setVisibility(View.VISIBLE);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(customerNick);
        mTvNum.setVisibility(View.VISIBLE);
        mTvNum.setText(customerPhone);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        tv_address.setText(customerAddress);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(mStatus);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        tv_phone_call_you.setVisibility(View.VISIBLE);
        if (CallPermissionManager.isHasPermission("cccv6-thxq-fwzj") && call_service_summary_flag
        ) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_service_summary.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        if (!SobotStringUtils.isEmpty(recordId)) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 坐席被咨询
     */
    private void beingConsultedUI() {
        // Shows the consulting agent in the header and the customer card as on hold.
        // Answer/decline is visible, while the number, address, menu and summary are hidden.
        tv_phone_call_you.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.VISIBLE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(_otherAgentName);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        tv_user_card_status.setText(getString(R.string.sobot_custom_keeping));
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_service_summary.setVisibility(View.GONE);
    }

    /**
     * 坐席单步转接
     */
    private void singleSteptransferUI() {
        // Shows who transferred the call, using _thirdAgentName from the ringing event.
        // Answer/decline stays visible and the menu stays hidden.
        tv_phone_call_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setText(getString(R.string.call_transfer_from) + "：" + _thirdAgentName);
        tv_transfer_from_nick.setVisibility(View.VISIBLE);
        tv_consult_you.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNum.setVisibility(View.VISIBLE);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_meau.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.VISIBLE);
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }


    /**
     * 坐席接受咨询
     */
    private void acceptConsultationUI() {
        // Consultation layout with two cards: the customer on hold and the other agent in
        // consultation. Mute is enabled, while hold, invite and keypad are disabled.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        ll_user_card.setVisibility(View.VISIBLE);
        tv_user_card_status.setText(getString(R.string.sobot_custom_keeping));
        ll_seats.setVisibility(View.VISIBLE);
        tv_seats_nick.setText(TextUtils.isEmpty(_otherAgentName) ? "" : _otherAgentName);
        tv_seats_status.setText(getString(R.string.call_consult));
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_service_summary.setVisibility(View.GONE);
        tv_exit.setVisibility(View.VISIBLE);
        iv_exit.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable holdDrawable = getResources().getDrawable(R.drawable.icon_hold_disable);
        holdDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, holdDrawable, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_hung_invite.setClickable(false);
        tv_hung_invite.setEnabled(false);
        Drawable inviteDrawable = getResources().getDrawable(R.drawable.icon_hung_invite_disable);
        inviteDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hung_invite.setCompoundDrawables(null, inviteDrawable, null, null);
        tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
    }


    /**
     * 会议后电话
     */
    private void meetingAfterConsultationUI() {
        // Conference layout: both cards are marked as third party, the customer card's text colors
        // are reset, and the exit text replaces the exit icon. Of mute, hold, invite and keypad,
        // only mute stays enabled.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_seats.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_service_summary.setVisibility(View.GONE);
        tv_user_card_status.setText(getString(R.string.call_third_party));
        tv_user_card_status.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
        tv_user_card_time.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_user_card_nick.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_seats_status.setText(getString(R.string.call_third_party));
        tv_seats_nick.setText(_otherAgentName);
        tv_exit.setVisibility(View.VISIBLE);
        iv_exit.setVisibility(View.GONE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable holdDrawable = getResources().getDrawable(R.drawable.icon_hold_disable);
        holdDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, holdDrawable, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_hung_invite.setClickable(false);
        tv_hung_invite.setEnabled(false);
        Drawable inviteDrawable = getResources().getDrawable(R.drawable.icon_hung_invite_disable);
        inviteDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hung_invite.setCompoundDrawables(null, inviteDrawable, null, null);
        tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * 通话被插入
     */
    private void intrusionUI() {
        // Barge-in layout: the same two-card layout as the conference, but with the exit icon
        // shown and the invite action enabled.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_consult_you.setVisibility(View.GONE);
        tv_transfer_from_nick.setVisibility(View.GONE);
        mTvNick.setVisibility(View.GONE);
        mTvNum.setVisibility(View.GONE);
        v_num_split.setVisibility(View.GONE);
        tv_address.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        ll_seats.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.VISIBLE);
        v_service_summary_split.setVisibility(View.GONE);
        ll_service_summary.setVisibility(View.GONE);
        tv_user_card_status.setText(getString(R.string.call_third_party));
        tv_user_card_status.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
        tv_user_card_time.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_user_card_nick.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_seats_status.setText(getString(R.string.call_third_party));
        tv_seats_nick.setText(_otherAgentName);
        tv_exit.setVisibility(View.GONE);
        iv_exit.setVisibility(View.VISIBLE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(false);
        tv_hold.setEnabled(false);
        Drawable holdDrawable = getResources().getDrawable(R.drawable.icon_hold_disable);
        holdDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, holdDrawable, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        tv_hung_invite.setClickable(true);
        tv_hung_invite.setEnabled(true);
        Drawable inviteDrawable = getResources().getDrawable(R.drawable.icon_hung_invite);
        inviteDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hung_invite.setCompoundDrawables(null, inviteDrawable, null, null);
        tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_keyword.setClickable(false);
        tv_keyword.setEnabled(false);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }


    /**
     * 转接后电话
     */
    private void transferAfterConsultationUI() {
        // Returns to the single-customer talking layout with mute, hold, invite and keypad all
        // enabled. Unlike duringCallUI, it does not look at the call type.
        tv_phone_call_you.setVisibility(View.GONE);
        mStatus = getResources().getString(R.string.sobot_custom_tonghuazhong);
        tv_transfer_from_nick.setVisibility(View.GONE);
        tv_consult_you.setVisibility(View.GONE);
        mTvNick.setVisibility(View.VISIBLE);
        mTvNick.setText(customerNick);
        mTvNum.setVisibility(View.VISIBLE);
        mTvNum.setText(customerPhone);
        v_num_split.setVisibility(View.VISIBLE);
        tv_address.setVisibility(View.VISIBLE);
        mTvStatus.setVisibility(View.VISIBLE);
        ll_user_card.setVisibility(View.GONE);
        ll_seats.setVisibility(View.GONE);
        ll_hung_accept.setVisibility(View.GONE);
        if (CallPermissionManager.isHasPermission("cccv6-thxq-xzkh")
        ) {
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            v_service_summary_split.setVisibility(View.GONE);
        }
        if (CallPermissionManager.isHasPermission("cccv6-thxq-fwzj") && call_service_summary_flag
        ) {
            ll_service_summary.setVisibility(View.VISIBLE);
            v_service_summary_split.setVisibility(View.VISIBLE);
        } else {
            ll_service_summary.setVisibility(View.GONE);
            v_service_summary_split.setVisibility(View.GONE);
        }
        tv_exit.setVisibility(View.GONE);
        iv_exit.setVisibility(View.VISIBLE);
        ll_meau.setVisibility(View.VISIBLE);
        tv_mute.setClickable(true);
        tv_mute.setEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_mute);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_mute.setCompoundDrawables(null, drawable, null, null);
        tv_mute.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hold.setClickable(true);
        tv_hold.setEnabled(true);
        drawable = getResources().getDrawable(R.drawable.icon_hold);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hold.setCompoundDrawables(null, drawable, null, null);
        tv_hold.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hung_invite.setClickable(true);
        tv_hung_invite.setEnabled(true);
        drawable = getResources().getDrawable(R.drawable.icon_hung_invite);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_hung_invite.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        tv_hung_invite.setCompoundDrawables(null, drawable, null, null);
        tv_keyword.setClickable(true);
        tv_keyword.setEnabled(true);
        tv_keyword.setTextColor(getResources().getColor(R.color.call_wenzi_white_to_white));
        if (callWay == 3) {
            tv_on_speakerphone.setTextColor(getResources().getColor(R.color.call_wenzi_gray2));
            tv_on_speakerphone.setClickable(false);
            tv_on_speakerphone.setEnabled(false);
        }
    }

    /**
     * Decides how the customer entry is labeled and whether it is visible. Task calls get task
     * labels and stop, and a known customerId gives the plain customer entry (type 1) without a
     * search. With no number at all nothing changes. Otherwise a server search by number chooses
     * between new customer (0), one match (1) and several matches (2), each shown only with its
     * own permission.
     */
    protected void searchCustomByType() {
        // For task calls, visibility is left to initData and the UI methods.
        if (!SobotStringUtils.isEmpty(recordId)) {

            tv_user_info.setText(getResources().getString(R.string.call_str_task_info));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_user_info.setCompoundDrawables(drawable, null, null, null);
            tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
            tv_service_summary.setText(getResources().getString(R.string.call_str_task_summary));
            return;
        }
        if (!TextUtils.isEmpty(customerId)) {
            if (CallPermissionManager.isHasPermission("cccv6-thxq-khxx")
            ) {
                ll_user_info.setVisibility(View.VISIBLE);
            } else {
                ll_user_info.setVisibility(View.GONE);
            }
            tv_user_info.setText(getString(R.string.call_str_user_info));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_user_info.setCompoundDrawables(drawable, null, null, null);
            tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
            userInfoType = 1;
            return;
        }
        if (TextUtils.isEmpty(customerPhone) && TextUtils.isEmpty(privacyNumber)) {
            return;
        }

        // The encrypted number, when present, is used for the search instead of the plain one.
        String phoneNumber = customerPhone;
        if (!TextUtils.isEmpty(privacyNumber)) {
            phoneNumber = privacyNumber;
        }
        // The result arrives asynchronously and only then updates the entry.
        zhiChiApi.searchCustom(getSobotBaseActivity(), "4", phoneNumber, new SobotResultCallBack<List<SobotCallCustomerModel>>() {
            @Override
            public void onSuccess(List<SobotCallCustomerModel> callCustomerModels) {
                // A null list or a failure leaves the entry and userInfoType as they were.
                if (callCustomerModels != null) {
                    if (callCustomerModels.size() == 0) {
                        if (CallPermissionManager.isHasPermission("cccv6-thxq-xzkh")
                        ) {
                            ll_user_info.setVisibility(View.VISIBLE);
                        } else {
                            ll_user_info.setVisibility(View.GONE);
                        }
                        tv_user_info.setText(getString(R.string.call_str_new_customer));
                        Drawable drawable = getResources().getDrawable(R.drawable.call_icon_new_customer);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_user_info.setCompoundDrawables(drawable, null, null, null);
                        tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                        userInfoType = 0;
                    } else if (callCustomerModels.size() == 1) {
                        if (CallPermissionManager.isHasPermission("cccv6-thxq-khxx")
                        ) {
                            ll_user_info.setVisibility(View.VISIBLE);
                        } else {
                            ll_user_info.setVisibility(View.GONE);
                        }
                        tv_user_info.setText(getString(R.string.call_str_user_info));
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_call_user_info);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_user_info.setCompoundDrawables(drawable, null, null, null);
                        tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_gray3));
                        userInfoType = 1;
                    } else if (callCustomerModels.size() > 1) {
                        if (CallPermissionManager.isHasPermission("cccv6-thxq-glkh")
                        ) {
                            ll_user_info.setVisibility(View.VISIBLE);
                        } else {
                            ll_user_info.setVisibility(View.GONE);
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.call_icon_relevance);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_user_info.setCompoundDrawables(drawable, null, null, null);
                        tv_user_info.setText(getString(R.string.call_str_relevance));
                        tv_user_info.setTextColor(getResources().getColor(R.color.call_wenzi_yellow));
                        userInfoType = 2;
                    }
                }

            }

            @Override
            public void onFailure(Exception e, String msg) {

            }
        });
    }
}
