/*
 * Maps agent status codes, kept as strings, to display text and to two yes/no checks.
 * getCallStatusString, canChange and isRinging switch only on the older code set. The V6 constants
 * form a separate set that no method here reads. canChange and isRinging split the same codes:
 * offline, SIP error, free, busy, rest, after-call, training, meeting, meal and activity give true
 * from canChange and false from isRinging, and every other code gets the reverse. Null is the one
 * input where they agree, being true for both.
 */
package com.sobot.callsdk.utils;

import android.content.Context;

import com.sobot.callsdk.R;

/**
 * 坐席的状态
 * 两版本共用
 */
public class CallStatusUtils {

    //离线
    public static final String OFF_LINE = "-1";
    //用户端连接坐席SIP时出错等情况,坐席SIP收发消息解析错误等情况
    public static final String ERROR_SIP = "-2";
    //忙碌
    public static final String BUSY = "0";
    //空闲
    public static final String FREE = "1";
    //振铃
    public static final String RINGING = "2";
    //通话中
    public static final String CALLING = "3";
    //呼叫中
    public static final String interior_dialing = "34";
    //振铃
    public static final String listen_RINGING_IN = "12";
    /**
     * Grouped with listen_RINGING_IN under the ringing text in getCallStatusString.
     */
    public static final String listen_RINGING_OUT = "13";
    //通话中
    public static final String listen_CALLING_IN = "31";
    public static final String listen_CALLING_OUT = "32";
    //小休
    public static final String LITTLE_HUGH = "114";
    //振铃
    public static final String ringing_B = "421";
    //内线通话
    public static final String interior_calling_a = "455";
    //振铃
    public static final String listen_RINGING_ = "412";
    //三方通话
    public static final String listen_THR_CALL = "342";
    /**
     * Shown with listen_THR_CALL under the three-party label.
     */
    public static final String listen_THR_CALL_2 = "352";
    //振铃
    public static final String RINGING_THR = "424";
    //三方通话
    public static final String THR_CALL = "334";
    /**
     * THR_CALL and THR_CALL_2 share one label with the two listen_THR_CALL codes.
     */
    public static final String THR_CALL_2 = "344";
    //监听
    public static final String listenING = "322";
    /**
     * listen_CALLING and listen_CALLING_2 show the in-call label, while listenING shows the
     * listening label.
     */
    public static final String listen_CALLING = "362";
    public static final String listen_CALLING_2 = "332";
    //咨询
    public static final String consulting = "314";
    //保持
    public static final String listen_keep = "316";
    //转接中
    public static final String transfering = "311";
    /**
     * All three transfer codes map to the same transferring text.
     */
    public static final String transfering_A = "331";
    public static final String transfering_B = "341";
    //后处理
    public static final String LITTLE_HUGH_ = "115";
    //培训
    public static final String TRAIN = "116";
    //开会
    public static final String MEETING = "117";
    //用餐
    public static final String HAVE_MEALS = "118";
    //活动
    public static final String ACTIVITY = "119";

    //已接
    public static final String CALL_STATUS_ANSWERED = "3";
    //未接
    public static final String CALL_STATUS_UNANSWERED = "2";
    //外拨
    public static final String CALL_TYPE_OUT = "3";
    //呼入
    public static final String CALL_TYPE_IN = "2";
    //挂断
    public static final String CALL_STATUS_REJECT = "1";
    /**
     * getCallStatusString shows interior_dialing_a and interior_dialing_b as dialing,
     * interior_ringing_b as ringing, and interior_call_b as an internal call.
     * SobotCallApiUtils.appGetAgentStatus writes interior_dialing_a and interior_ringing_b into
     * the cached status.
     */
    public static final String interior_dialing_a = "425";

    public static final String interior_dialing_b = "435";
    public static final String interior_call_b = "465";
    public static final String interior_ringing_b = "445";

    //V6版本状态
    public static final String V6_OFFLINE = "0";
    /**
     * V6 values overlap the older codes. For example, V6_OFFLINE is "0", which the older set names
     * BUSY, and V6_FREE and FREE are both "1". A V6 code passed to the methods below is therefore
     * read with its older meaning.
     */
    public static final String V6_FREE = "1";
    public static final String V6_DO_NOT_DISTURB = "2";
    public static final String V6_FINISHING = "4";
    public static final String V6_OUTBOUND_RINGING = "5";
    public static final String V6_INCOMING_RING = "6";
    public static final String V6_DURING = "7";
    public static final String V6_HOLD = "8";
    public static final String V6_LITTLE_HUGH = "11";
    public static final String V6_TRAIN = "12";
    public static final String V6_MEETING = "13";
    public static final String V6_HAVE_MEALS = "14";
    public static final String V6_ACTIVITY = "15";
    public static final String V6_CUSTOM1 = "16";
    public static final String V6_CUSTOM2 = "17";
    public static final String V6_CUSTOM3 = "18";
    public static final String V6_SYSYTEM_BUSY = "98";
    public static final String V6_LEADER_BUSY = "99";

    /**
     * 状态码对应的显示文字
     */
    public static String getCallStatusString(Context context, String status) {
        // Null status or null context returns an empty string, which differs from the
        // unknown-status label that the default case gives.
        if (status == null) {
            return "";
        }
        if (context == null) {
            return "";
        }
        // Java rejects two case labels with the same value. Codes that share a value, such as
        // CALLING and CALL_STATUS_ANSWERED (both "3"), are listed once and get that one label.
        switch (status) {
            case FREE: { // 1:空闲
                return context.getResources().getString(R.string.sobot_custom_free);
            }
            case CALLING: //3:通话中
            case listen_CALLING_OUT:
            case listen_CALLING:
            case listen_CALLING_2:
            case listen_CALLING_IN:
            {
                return context.getResources().getString(R.string.sobot_custom_tonghuazhong);
            }
            // Seven different ringing codes share one label. For example, "2", "12" and "445" all
            // return the ringing text.
            case ringing_B:
            case RINGING:// 2:振铃
            case listen_RINGING_IN:
            case listen_RINGING_OUT:
            case RINGING_THR:
            case listen_RINGING_:
            case interior_ringing_b: {// 振铃
                return context.getResources().getString(R.string.sobot_call_ringing);
            }
            case BUSY: { //忙碌
                return context.getResources().getString(R.string.sobot_custom_busy);
            }
            // ERROR_SIP is shown as offline, not as a separate error label.
            case OFF_LINE://-1:离线
            case ERROR_SIP: {//离线
                return context.getResources().getString(R.string.sobot_custom_offline);
            }
            case LITTLE_HUGH: { //小休
                return context.getResources().getString(R.string.sobot_custom_little_rest);
            }
            case LITTLE_HUGH_: { //后处理
                return context.getResources().getString(R.string.sobot_custom_houchuli);
            }
            case TRAIN: { //培训
                return context.getResources().getString(R.string.sobot_custom_peixun);
            }
            case MEETING: { //开会
                return context.getResources().getString(R.string.sobot_custom_huiyi);
            }
            case HAVE_MEALS: { //用餐
                return context.getResources().getString(R.string.sobot_custom_yongcan);
            }
            case ACTIVITY: { //活动
                return context.getResources().getString(R.string.sobot_custom_huodong);
            }
            case listenING: {    //监听
                return context.getResources().getString(R.string.sobot_custom_listening);
            }
            case transfering:
            case transfering_A:
            case transfering_B: { //转接中
                return context.getResources().getString(R.string.sobot_custom_transferring);
            }
            case interior_dialing:
            case interior_dialing_a:
            case interior_dialing_b: { //呼叫中
                return context.getResources().getString(R.string.sobot_call_dialing);
            }
            case listen_THR_CALL:
            case THR_CALL:
            case THR_CALL_2:
            case listen_THR_CALL_2: { //三方通话
                return context.getResources().getString(R.string.sobot_custom_three_party_call);
            }
            case consulting:  //咨询
            {
                return context.getResources().getString(R.string.sobot_custom_in_consultation);
            }
            case listen_keep:  //保持
            {
                return context.getResources().getString(R.string.sobot_custom_keeping);
            }
            case interior_calling_a:
            case interior_call_b: { //内线呼叫
                return context.getResources().getString(R.string.sobot_custom_tnternal_call);
            }
            // Any code not listed, e.g. V6_SYSYTEM_BUSY "98", gets the unknown label.
            default:
                return context.getResources().getString(R.string.sobot_custom_unknown);
        }
    }

    /**
     * Returns true for null and for the ten idle-type codes below, and false for any other code,
     * including unknown ones. For example, canChange("114") is true (LITTLE_HUGH) and
     * canChange("3") is false (CALLING).
     */
    public static boolean canChange(String status) {
        if (status == null) {
            // Null counts as switchable.
            return true;
        }
        switch (status) {
            case OFF_LINE:
            case ERROR_SIP:
            case FREE: { // 1:空闲
                return true;
            }
            case BUSY: { //忙碌
                return true;
            }
            case LITTLE_HUGH: { //小休
                return true;
            }
            case LITTLE_HUGH_: { //后处理
                return true;
            }
            case TRAIN: { //培训
                return true;
            }
            case MEETING: { //开会
                return true;
            }
            case HAVE_MEALS: { //用餐
                return true;
            }
            case ACTIVITY: { //活动
                return true;
            }
            // Ringing, calling, hold, transfer, three-party, internal and unknown codes all fall
            // here.
            default:
                return false;
        }
    }

    /**
     * 是否处于空闲、忙碌、离线等可切换状态以外的状态
     */
    public static boolean isRinging(String status) {
        // Null returns true here as it does in canChange, the only input where the two methods do
        // not give opposite answers.
        if (status == null) {
            return true;
        }
        switch (status) {
            case OFF_LINE://-1:离线
            case ERROR_SIP: //离线
            case FREE: { // 1:空闲

                return false;
            }
            case BUSY: { //忙碌

                return false;
            }
            case LITTLE_HUGH: { //小休
                return false;
            }
            case LITTLE_HUGH_: { //后处理
                return false;
            }
            case TRAIN: { //培训
                return false;
            }
            case MEETING: { //开会
                return false;
            }
            case HAVE_MEALS: { //用餐
                return false;
            }
            case ACTIVITY: { //活动
                return false;
            }
            // Every non-idle code returns true, not just ringing ones: CALLING "3" and listen_keep
            // "316" both give true.
            default:
                return true;
        }
    }

}
