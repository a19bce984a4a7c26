/*
 * Drives the in-call screen for both outgoing calls and incoming calls, which are chosen by the
 * "isCallOut" extra set by the static Intent builders. initData checks the stored login status and
 * the microphone permission, then runs init. init either places the call (callout) or shows the
 * answer row (initCallInData). In the non-V6 mode, a Handler re-posts mRunnable every three
 * seconds to poll the agent status, while a second runnable ticks a seconds counter into the
 * status text. The poll can close the screen, and so can hangUp, which also tells the server and
 * the SIP layer to end the call.
 */
package com.sobot.callsdk.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sobot.callbase.api.SobotCallBaseResult;
import com.sobot.callbase.api.SobotStringResultCallBack;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callsdk.R;
import com.sobot.callsdk.activity.SobotCallBaseActivity;
import com.sobot.callsdk.listener.SobotPhoneStatusListener;
import com.sobot.callsdk.listener.SobotRegistrationListener;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.utils.CallStatusUtils;
import com.sobot.callsdk.v1.entity.v1.SobotCallSeatCurrentStatus;
import com.sobot.callsdk.v1.entity.v1.SobotWorkOrderUser;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.pictureframe.SobotBitmapUtil;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;
import com.sobot.widget.ui.image.SobotRCImageView;
import com.sobot.widget.ui.permission.SobotPermissionListenerImpl;
import com.sobot.widget.ui.toast.SobotToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫中界面 拨打  接听  界面
 */

public class SobotCallStatusActivity extends SobotCallBaseActivity {

    /**
     * 状态指示灯
     */
    ImageView mIvAnim;
    /**
     * 头像
     */
    SobotRCImageView mIvHead;
    /**
     * 昵称
     */
    TextView mTvNick;
    /**
     * 挂断按钮
     */
    ImageView mIvHangUp;
    /**
     * 接听按钮
     */
    ImageView ivAccept;
    /**
     * 号码
     */
    TextView mTvNum;
    /**
     * Shows the dialing or ringing text first; once the timer runs, it shows the elapsed call time
     * instead.
     */
    TextView mTvStatus;

    /**
     * Row holding the accept button: visible only for incoming calls, and hidden again after
     * accept, hang-up or an outgoing dial.
     */
    LinearLayout callAcceptLl;
    /**
     * Hang-up row, which hangUp dims and disables so a second tap cannot send a second hang-up
     * request.
     */
    LinearLayout callHangUpLl;
    /**
     * 计时
     */
    private boolean callRunning;
    /**
     * Elapsed seconds, advanced by one on each timer tick. It is never reset here, so re-arming
     * the timer continues from the last value.
     */
    private long callDuration = 0;
    /**
     * 通话状态监听
     */
    SobotPhoneStatusListener phoneStatusListener = SobotPhoneStatusListener.getInstance();
    /**
     * 电话注册状态监听
     */
    SobotRegistrationListener registrationListener = SobotRegistrationListener.getInstance();
    /**
     * 手机号码
     */
    private String mNum;

    /**
     * Number shown on screen. initData falls back to mNum when no "screenNum" extra is given, so
     * it is empty only if both are empty.
     */
    private String mScreenNum;
    /**
     * 客服组ID
     */
    private String groupId;
    /**
     * 是否外呼
     */
    private boolean isCall;

    /**
     * Read from the "hiddenFlag" extra (default 0) and passed unchanged to the non-V6 callOut
     * request.
     */
    private int hiddenFlag;// 是否展示隐私号码

    /**
     * Created in initView, which must run before any runnable or pollingStatus call, because they
     * all post to this handler.
     */
    private Handler mHandler;

    /**
     * Login service info. Its getCallV6Flag value picks the V6 path (1) or the older path at every
     * step.
     */
    private SobotServiceInfoModel serviceVo;
    /**
     * 通话记录ID
     */
    private String recordId;
    /**
     * These three task identifiers are read from extras of the same names. None of the Intent
     * builders in this class sets them, so they are null unless a caller adds them.
     */
    private String taskId;
    /**
     * 活动id
     */
    private String campaignId;
    /**
     * 任务明细id
     */
    private String taskDetailId;

    /**
     * Each tick re-posts itself one second later and shows the current count. The chain stops on
     * the first tick that finds callRunning false. The first shown value is
     * formatCallTimeDuration(0) = "00:00:00", and after that the counter reads 1.
     */
    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (callRunning) {
                mHandler.postDelayed(this, 1000);
                mTvStatus.setText(formatCallTimeDuration(callDuration++));
            }
        }
    };

    /**
     * Stays true until one contact lookup gets a non-null list, so a failed lookup is retried on
     * the next poll.
     */
    private boolean isFirst = true;
    /**
     * One status poll. Both success and failure end in pollingStatus, so polling continues every
     * three seconds until the screen is destroyed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            zhiChiApi.appGetAgentStatus(getSobotBaseActivity(), new SobotResultCallBack<SobotCallSeatCurrentStatus>() {
                @Override
                public void onSuccess(SobotCallSeatCurrentStatus model) {
                    if (model != null) {
                        if (!TextUtils.isEmpty(model.getUserPhone())) {
                            // A non-empty phone number from the server replaces the one passed in
                            // the Intent, and the contact lookup below uses it.
                            mNum = model.getUserPhone();
                        }
                        if (!TextUtils.isEmpty(mNum) && isFirst) {
                            getCallPhoneMessage();
                        }
                        if (!TextUtils.isEmpty(model.getAgentStatus())) {
                            if (CallStatusUtils.isRinging(model.getAgentStatus())) {
                                // Call way "3" only changes the prompt, which asks the agent to
                                // answer on a phone, naming the agent number when there is one;
                                // the timer is not started.
                                if (!TextUtils.isEmpty(model.getCallWay()) && "3".equals(model.getCallWay())) {
                                    if (TextUtils.isEmpty(model.getAgentNumber())) {
                                        mTvStatus.setText(getResources().getString(R.string.sobot_please_use_phone_answer));
                                    } else {
                                        mTvStatus.setText(getResources().getString(R.string.sobot_please_use) +" "+
                                                model.getAgentNumber()+" "+getResources().getString(R.string.sobot_phone_answer));
                                    }
                                } else {
                                    // While ringing and callWay is not "3", this arms the call
                                    // timer. The poll runs again every three seconds during
                                    // ringing; removing the pending tick first keeps one
                                    // timeRunnable chain, which runs while callRunning is true.
                                    mHandler.removeCallbacks(timeRunnable);
                                    mHandler.postDelayed(timeRunnable, 1000);
                                }
                            } else {
                                // Any non-ringing status of "115" or "1" closes the screen; other
                                // statuses keep polling without a UI change.
                                if ("115".equals(model.getAgentStatus()) || "1".equals(model.getAgentStatus())) {
                                    finish();
                                }
                            }
                        }
                    }
                    pollingStatus();
                }

                @Override
                public void onFailure(Exception e, String des) {
                    pollingStatus();
                }
            });
        }
    };

    /**
     * 初始化 Intent
     */
    public static Intent initIntent(Context context, String num, String groupId, String screenNum) {
        // Outgoing call with a skill group. The group reaches the server only through the non-V6
        // callOut request.
        Intent intent = new Intent(context, SobotCallStatusActivity.class);
        intent.putExtra("num", num);
        intent.putExtra("screenNum", screenNum);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isCallOut", true);
        return intent;
    }

    /**
     * Outgoing call without a group, so groupId stays null.
     */
    public static Intent initIntent(Context context, String num, String screenNum) {
        Intent intent = new Intent(context, SobotCallStatusActivity.class);
        intent.putExtra("num", num);
        intent.putExtra("screenNum", screenNum);
        intent.putExtra("isCallOut", true);
        return intent;
    }

    /**
     * 初始化呼入电话界面
     * @param context
     * @param tel  如果有设置坐席隐私保护则获取隐私保护的号码 否则为打入的真实号码
     * @return
     */
    public static Intent initCallMeIntent(Context context, String tel) {
        // Incoming call that carries only a number; the display number falls back to it in
        // initData.
        Intent intent = new Intent(context, SobotCallStatusActivity.class);
        intent.putExtra("num", tel);
        intent.putExtra("isCallOut", false);
        return intent;
    }

    /**
     * 初始化呼入电话界面 用于云客呼入
     *
     * @param context
     * @param tel
     * @param groupId
     * @return
     */
    public static Intent initCallMeIntent(Context context, String tel, String groupId, String img, String nick, int callHiddenflag, int v1CallModelType) {
        // Incoming call with extra data. "img", "nick" and "modelType" are stored as extras, but
        // initData in this class does not read them.
        Intent intent = new Intent(context, SobotCallStatusActivity.class);
        intent.putExtra("num", tel);
        intent.putExtra("hiddenFlag", callHiddenflag);
        intent.putExtra("groupId", groupId);
        intent.putExtra("img", img);
        intent.putExtra("nick", nick);
        intent.putExtra("modelType", v1CallModelType);
        intent.putExtra("isCallOut", false);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.sobot_activity_call_sip_status;
    }

    @Override
    protected void initView() {

        // The handler binds to the current thread's looper; when initView runs on the UI thread,
        // the runnables can update views directly.
        mHandler = new Handler();
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();

        mTvNick = (TextView) findViewById(R.id.tv_nick);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mIvAnim = (ImageView) findViewById(R.id.iv_anim);
        mIvHead = (SobotRCImageView) findViewById(R.id.iv_head);
        mIvHead.setRoundAsCircle(true);
        mIvHangUp = (ImageView) findViewById(R.id.iv_hang_up);
        ivAccept = (ImageView) findViewById(R.id.iv_accept);
        callAcceptLl = (LinearLayout) findViewById(R.id.call_accept_ll);
        callHangUpLl = (LinearLayout) findViewById(R.id.call_hang_up_ll);

        ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        mIvHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    @Override
    protected void initData() {
        // The stored login status defaults to "-1" when missing. Only values other than "4", "-1"
        // and "0" let the call screen go on; the other two groups get different toasts.
        String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "-1");
        if (loginStatus.equals("4")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
            finish();
        } else if (loginStatus.equals("-1") || loginStatus.equals("0")) {
            SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error_hint));
            finish();
        } else {
            if (getIntent() != null) {
                mNum = getIntent().getStringExtra("num");
                mScreenNum = getIntent().getStringExtra("screenNum");
                groupId = getIntent().getStringExtra("groupId");
                taskDetailId = getIntent().getStringExtra("taskDetailId");
                // With no extra the default is true, so a missing flag is treated as an outgoing
                // call.
                isCall = getIntent().getBooleanExtra("isCallOut", true);
                recordId = getIntent().getStringExtra("recordId");
                campaignId = getIntent().getStringExtra("campaignId");
                taskId = getIntent().getStringExtra("taskId");
                hiddenFlag = getIntent().getIntExtra("hiddenFlag", 0);
            }
            mTvNum.setVisibility(View.VISIBLE);
            if (SobotStringUtils.isEmpty(mScreenNum)) {
                mScreenNum = mNum;
            }
            mTvNum.setText(mScreenNum);

            // Runs init later if the permission flow grants access after this method has returned.
            permissionListener = new SobotPermissionListenerImpl() {
                @Override
                public void onPermissionSuccessListener() {
                    init();
                }
            };
            // 检查是否有麦克风权限
            boolean b = checkIsShowPermissionPop(getResources().getString(R.string.sobot_microphone),
                    getResources().getString(R.string.sobot_microphone_yongtu), 2, 3);
            // A true result from the permission pop closes the screen. If finish() has run, init()
            // below is skipped in this same call.
            if (b) {
                finish();
                return;
            }
            // A refused audio permission also closes the screen before any call request is sent.
            if (!checkAudioPermission()) {
                finish();
                return;
            }
            init();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // init can run twice, once directly and once from the permission callback, so callers
        // depend on callout and initCallInData being entered only once.
        if (isCall) {
            // The login status is checked again because init may run later from the permission
            // callback, after it could have changed.
            String loginStatus = CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sobot_call_loginStatus", "-1");
            if (loginStatus.equals("4")) {
                SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_error_switch_status));
                return;
            }
            mTvStatus.setText(getResources().getString(R.string.sobot_call_dialing));
            callout();
        } else {
            mTvStatus.setText(getResources().getString(R.string.sobot_call_ringing));
            initCallInData();
        }
        ((AnimationDrawable) mIvAnim.getBackground()).start();
    }

    /**
     * 拨打电话
     */
    private void callout() {
        // An outgoing call needs no accept button.
        callAcceptLl.setVisibility(View.GONE);
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        // sip 模式 注册通话状态监听
        int callModelType = serviceVo.getCallV6Flag() == 1 ? CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type_V6", 3) :
                CallSharedPreferencesUtils.getInstance(getSobotBaseActivity()).get("sp_key_call_model_type_v1", 3);
        // Only call model type 2 (default 3 when unset) hooks into SIP call-state events. Any
        // reported status sets callRunning, which lets the timer keep ticking and blocks the back
        // key.
        if (callModelType == 2) {
            phoneStatusListener.setCallBack(new SobotPhoneStatusListener.CallBack() {
                @Override
                public void callStatus(String status) {
                    callRunning = true;
                }
            });
            SobotSipUtils.addPhoneCallStatesback(serviceVo.getCallV6Flag() == 1, registrationListener, phoneStatusListener);
        }
        if (serviceVo != null) {
            if (serviceVo.getCallV6Flag() == 1) {
                // 呼叫中心云客
                if (!TextUtils.isEmpty(mScreenNum)) {
                    Map<String, String> userData = new HashMap<>();
                    // The real number goes as "privacyNumber" in userData, while otherDN carries
                    // the display number.
                    userData.put("privacyNumber", mNum);
                    String u = SobotGsonUtil.beanToJson(userData);
                    // When both recordId and campaignId are set, a task call is placed through the
                    // API instead of the direct STOMP request. A success message is only shown as
                    // a toast, and a failure closes the screen.
                    if (!SobotStringUtils.isEmpty(recordId) && !SobotStringUtils.isEmpty(campaignId)) {
                        zhiChiApi.taskCallV6(this, this, recordId, campaignId, new SobotResultCallBack<String>() {
                            @Override
                            public void onSuccess(String msg) {
                                if (!SobotStringUtils.isEmpty(msg)) {
                                    SobotToastUtil.showCustomToast(SobotCallStatusActivity.this, msg);
                                }
                            }

                            @Override
                            public void onFailure(Exception e, String des) {
                                SobotToastUtil.showCustomToast(SobotCallStatusActivity.this, SobotStringUtils.isEmpty(des) ? getResources().getString(R.string.sobot_call_net_error_string) : des);
                                finish();
                            }
                        });
                    } else {
                        // The same millisecond timestamp fills both referenceID and creationTime
                        // in the request.
                        long creationTime = System.currentTimeMillis();
                        SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", "{\n" +
                                "    \"messageID\": \"RequestMakeCall\",\n" +
                                "    \"referenceID\": " + creationTime + "," +
                                "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                                "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                                "    \"agentType\": \"1\",\n" +
                                "    \"otherDN\": \"" + mScreenNum + "\",\n" +
                                "    \"userData\": " + u + ",\n" +
                                "    \"creationTime\": " + creationTime + "" +
                                "\n}\n").subscribe();
                    }
                } else {
                    SobotToastUtil.showToast(getSobotBaseActivity(), getResources().getString(R.string.sobot_call_error1_hint));
                    finish();
                }
            } else {
                // 旧版本外呼
                zhiChiApi.callOut(this, getSobotBaseActivity(), hiddenFlag, taskDetailId, taskId, mNum, groupId, new SobotResultCallBack<SobotCallBaseResult>() {
                    @Override
                    public void onSuccess(SobotCallBaseResult data) {
                        // Only the "000000" return code starts status polling; any other code
                        // shows the server message and closes, and a network failure closes
                        // without a message.
                        if ("000000".equals(data.getRetCode())) {
                            pollingStatus();
                        } else {
                            SobotToastUtil.showCustomToast(getSobotBaseActivity(), data.getRetMsg());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        finish();
                    }
                });
            }
        }

    }

    /**
     * 初始化页面 接听
     */
    protected void initCallInData() {
        // Shows the accept button. Only the non-V6 mode polls status; the V6 mode sends no poll
        // from this class.
        callAcceptLl.setVisibility(View.VISIBLE);
        serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceVo.getCallV6Flag() == 0) {
            pollingStatus();
        }
    }

    /**
     * 接听电话
     */
    public void accept() {
        // Marking the call running here disables the back key. The visible timer still advances
        // only if timeRunnable is posted, which the ringing branch of the poll does.
        callRunning = true;
        // 接听电话
        SobotSipUtils.accept(serviceVo.getCallV6Flag() == 1, SobotCallStatusActivity.this, getIntent().getStringExtra("incomimgJsep"));
        callAcceptLl.setVisibility(View.GONE);
    }

    /**
     * 挂断电话
     */
    public void hangUp() {
        // The buttons are disabled before any request, so repeated taps cannot send more than one
        // hang-up.
        callAcceptLl.setVisibility(View.GONE);
        callHangUpLl.setAlpha(0.5f);
        callHangUpLl.setClickable(false);
        callHangUpLl.setEnabled(false);
        if (serviceVo == null) {
            serviceVo = SobotLoginTools.getInstance().getServiceInfo();
        }
        if (serviceVo != null) {
            // The V6 mode sends a RequestHangup frame over STOMP; the other mode calls the hungUp
            // API, whose result is only logged.
            if (serviceVo.getCallV6Flag() == 1) {
                long creationTime = System.currentTimeMillis();
                SobotStompClient.getInstance(getSobotBaseActivity()).send("/cc/app/request", "{\n" +
                        "    \"messageID\": \"RequestHangup\",\n" +
                        "    \"referenceID\": " + creationTime + "," + "\n" +
                        "    \"agentID\": \"" + serviceVo.getServiceId() + "\",\n" +
                        "    \"companyId\": \"" + serviceVo.getCompanyId() + "\",\n" +
                        "    \"agentType\": \"1\",\n" +
                        "    \"creationTime\": " + creationTime + "" +
                        "\n}\n").subscribe();
            } else {
                zhiChiApi.hungUp(this, getApplicationContext(), new SobotStringResultCallBack<SobotCallBaseResult>() {
                    @Override
                    public void onSuccess(SobotCallBaseResult s) {
                        SobotLogUtils.d("====v1挂断====code==" + s.getRetCode());
                    }

                    @Override
                    public void onFailure(Exception e, String des) {
                        e.printStackTrace();
                        SobotLogUtils.d("====v1挂断======");
                    }
                });
            }
            // The local SIP session is also ended in both modes, and the screen closes right away
            // without waiting for either server reply.
            SobotSipUtils.hangUp(serviceVo.getCallV6Flag() == 1);
        }
        callRunning = false;
        finish();
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // While a call is running the back key is ignored, so hangUp is the only way out.
        if (callRunning) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives 3725/60 = 62, so
     * hours 62/60 = 1, minutes 62%60 = 2 and seconds 3725%60 = 5, which reads "01:02:05". Zero or
     * negative input returns "00:00:00", and 100 hours or more print three hour digits.
     */
    public static String formatCallTimeDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(String.format("%02d", ((seconds / 60) / 60))).append(":")
                    .append(String.format("%02d", ((seconds / 60) % 60))).append(":")
                    .append(String.format("%02d", seconds % 60));

            return buffer.toString();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing both runnables stops the poll and the timer from touching views or calling
        // finish after destruction. The handler is null only if initView never ran.
        if (mHandler != null) {
            mHandler.removeCallbacks(timeRunnable);
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    /**
     * 轮询获取电话状态
     */
    private void pollingStatus() {
        // Removing before posting keeps at most one poll pending, even though both the callback
        // paths and callOut success call this method.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3 * 1000);
    }

    private void getCallPhoneMessage() {
        // Looks up the contact for mNum and fills the nick, number and avatar from the first
        // match. An empty list shows the number as the nick, and a failed request changes nothing.
        zhiChiApi.getAppUserListByCallNum(SobotCallStatusActivity.this, getSobotBaseActivity(), mNum, new SobotResultCallBack<List<SobotWorkOrderUser>>() {
            @Override
            public void onSuccess(List<SobotWorkOrderUser> orderUserList) {
                if (orderUserList != null) {
                    isFirst = false;
                    String nick = mNum;
                    try {
                        if (orderUserList.size() > 0) {
                            SobotWorkOrderUser call = orderUserList.get(0);
                            // With no nick, the number itself becomes the title, so the separate
                            // number line is hidden to avoid showing it twice.
                            if (TextUtils.isEmpty(call.getNick())) {
                                mTvNick.setText(nick);
                                mTvNum.setVisibility(View.GONE);
                            } else {
                                mTvNum.setText(TextUtils.isEmpty(mScreenNum) ? nick : mScreenNum);
                                mTvNum.setVisibility(View.VISIBLE);
                                mTvNick.setText(call.getNick());
                            }
                            // Loads the contact image, using the default head drawable as both the
                            // placeholder and the error image.
                            SobotBitmapUtil.display(getSobotBaseActivity(), call.getImg(), mIvHead,
                                    R.drawable.sobot_default_head, R.drawable.sobot_default_head);
                        } else {
                            mTvNick.setText(nick);
                            mTvNum.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Exception e, String des) {

            }
        });
    }

    private void taskCallOut() {

    }
}
