/*
 * Shared constant values for the call SDK: activity request and result codes, SharedPreferences
 * keys, broadcast action names, call-mode values and the return codes that server responses are
 * compared against. Fields of an interface are implicitly public static final, so callers read
 * them directly, for example SobotCallConstant.RESULT_SUCCESS_CODE.
 */
package com.sobot.callsdk.utils;

public interface SobotCallConstant {

    int STARTUP_MODE_ACTIVITY = 8888;
    int SOBOT_PERMISSIONS_REQUEST_CODE = 0xC3;
    String SOBOT_SAVE_CUSTOMER_INFO = "sobot_call_save_customer_info";
    String SOBOT_KEY_INIT = "sobot_call_key_init";
    String CALL_STATUS_FLOAT = "call_status";//通话界面状态
    String CALL_TIP_FLOAT = "call_tip_float";//通话界面提示
    String CALL_FLOAT_INCOMING_NOTICE = "call_float_incoming_notice";//来电通知
    String SOBOT_BROADCAST_SESSION_TIMEOUT = "sobot_broadcast_session_timeout";
    String SOBOT_ACTION_CALL_EXIT_LOGIN = "sobot_exit_go_to_login";
    String SOBOT_ACTION_CALL_CHANGE_VERSION = "SOBOT_ACTION_CALL_CHANGE_VERSION";
    /**
     * String forms of the call modes; "3" and "2" match the int values CALL_MODEL_PHONE and
     * CALL_MODEL_SIP below.
     */
    String CALL_MODEL_PHONE_STR = "3";//手机话机
    String CALL_MODEL_SIP_STR = "2";//SIP话机
    /**
     * Int call modes; SobotAnswerModeChooseActivity returns CALL_MODEL_PHONE or CALL_MODEL_SIP in
     * its "type" result extra.
     */
    int CALL_MODEL_NETWORK = 1;//网络电话
    int CALL_MODEL_SIP = 2;//sip话机
    int CALL_MODEL_PHONE = 3;//手机话机
    interface ServerScheme {
        String openSips = "0";//开放sip
        String vos = "1";//云网关
        String FS = "2";//FS
    }

    /**
     * SobotAddCallPlanActivity treats an add as saved only when getRetCode() equals this value.
     */
    String RESULT_SUCCESS_CODE = "000000";
    String RESULT_SUCCESS_CODE2 = "1";
    String RESULT_CALL_SUCCESS_CODE = "200";


    String CALL_SERVICE_SUMMARY_FLAG = "call_service_summary_flag";//是否需要工单及客服小结模块
    String CALL_OPEN_WORDORDER = "call_open_wordorder";//	是否展示工单

    interface AgentLoginInput {
        String groupName = "AgentLoginInput.group";//	客服组
        String phoneType = "AgentLoginInput.phoneType";//接听方式
        String thisQueues = "AgentLoginInput.thisQueues";//	全部或者自定义
        String bindMobile = "AgentLoginInput.bindMobile";// 绑定的手机号码
        String bindExt = "AgentLoginInput.bindExt";//  分机号
    }

    interface CallModelSipFlag {
        int BIND_SIP = 0;
        int DYNAMIC_SIP = 1;
    }

    String CALLING_CODE = "callingCode";//事件码

    String SOBOT_CALL_CURRENT_VERSION = "sobot_call_current_version";
    String CALL_SUMMARY_CONFIG = "call_summary_config";
    String callLoginStatus = "sobot_call_loginStatus";
    String callStatusList_v1 = "sobot_call_StatusList_v1";
    String callStatusList_v6 = "sobot_call_StatusList_V6";

    /**
     * Request codes 4096 to 4100 must stay distinct so onActivityResult can tell which screen
     * answered.
     */
    int SOBOT_REQUEST_LOGIN_STATUS_CHOOSE_CODE = 4097;
    int SOBOT_REQUEST_ANSWERMODECHOOSE_CODE = 4096;
    int SOBOT_REQUEST_LOGIN_CODE = 4098;
    int SOBOT_REQUEST_EXTENSIONCHOOSE_CODE = 4099;

    int SOBOT_REQUEST_FLOATING_WINDOW_CODE = 4100;

    String SP_KEY_SDK_MODEL_TYPE = "sp_key_sdk_model_type";//默认是模块化集成
    String SOBOT_CALL_ACCOUNT_OFFLINE = "SOBOT_CALL_ACCOUNT_OFFLINE";//账号不在线
    String SP_KEY_CALL_MODEL_TYPE_V1 = "sp_key_call_model_type_v1";
    String SP_KEY_CALL_MODEL_TYPE_V6 = "sp_key_call_model_type_V6";
    String SP_KEY_USER_PHONE = "userPhone";//phone
    String SP_KEY_CALL_GROUP_ID = "sp_key_call_group_id";//groupId

    /**
     * ACTIVITY_RESULT_NEED_REFRESH is the result the add-plan screen sets after a successful save.
     */
    int ACTIVITY_RESULT_NEED_REFRESH = 2222;
    int ACTIVITY_RESULT_GET_CONDITION = 4444;
    int ACTIVITY_RESULT_DETAIL = 4774;


    int SDK_MODEL_MODULE = 0;
    int SDK_MODEL_CUSTOMER = 1;
}
