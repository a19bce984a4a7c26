/*
 * Gathers the relative endpoint paths that the call SDK uses, as String constants; the interface
 * has no methods, only values. The paths come in two families. One family has no version prefix
 * and sits under segments such as call-data, basic-login, crm-user-service and
 * basic-config-service; the other begins with callservice/v6. Several paths are templates that
 * must be filled in before a request, and they mix three placeholder styles: %s specifiers for
 * String.format, brace tokens such as {callID} and {campaignId}, and the #CALLID# token.
 * api_call_search_custom instead ends in a slash, so an id is appended to it.
 */
package com.sobot.callsdk.api;

/**
 * Every field of an interface is implicitly public static final, so each path is a compile-time
 * constant that the compiler copies into every class that references it. After a value changes,
 * those classes must be recompiled before they see it. None of the values carries a scheme, host
 * or leading slash, so each one has to be joined to a base address.
 */
public interface SobotCallUrlApi {

    /**
     * 获取AccessToken
     */
    String api_get_access_token = "tokens/getToken";
    /**
     * 获取 可选择的坐席号 接口
     */
    String api_app_agent_number_v1 = "call-data/getAppAgentNumber/4";
    /**
     * 获取客服呼叫服务状态 接口
     */
    String api_get_call_service_status_v1 = "basic-set/getCallServiceStatus/4";
    /**
     * 查询组列表
     */
    String api_app_query_group_v1 = "basic/queryGroupListByServiceId/4";

    /**
     * 登录 接口
     */
    String api_app_agent_login_v1 = "call-data/appAgentLogin";

    /**
     * Unlike the documented login paths around it, this v6 path has no Javadoc; it carries no
     * placeholder, so it is used exactly as written.
     */
    String api_login_status_v6 = "callservice/v6/cc-config/work-benchs/login-status";

    /**
     * 坐席登出
     */
    String api_logout ="basic-login/serviceLogOut/4";

    /**
     * 退出登录 接口
     */
    String api_app_agent_logout_v1 = "call-data/appAgentLogout";

    /**
     * 读取坐席呼叫状态接口 接口
     */
    String api_get_agent_status_v1 = "call-data/appGetAgentStatusNew";

    /**
     * 呼叫状态 接口
     */
    String api_app_set_agent_status_v1 = "call-data/appSetAgentStatus";

    /**
     * 外呼接口
     */
    String api_call_out = "call-data/appAgentCallOut";

    /**
     * Shares the callservice/v6/cc-config/work-benchs prefix with api_login_status_v6, so a change
     * to that prefix has to be made in both strings; no placeholder.
     */
    String api_call_queue_checkin = "callservice/v6/cc-config/work-benchs/call-function/queue-checkin";

    /**
     * 挂断接口
     */
    String api_call_hungup = "call-data/appAgentReleaseCall";

    /**
     * 获取电话类型名称
     */
    String api_phone_types_v1 = "call-data/getAppCallModelFlag/4";

    /**
     * Unlike api_phone_types_v1 just above, which ends in a fixed /4 segment, this v6 path under
     * cc-config/agents takes no trailing segment.
     */
    String api_phone_types_v6 = "callservice/v6/cc-config/agents/phoneTypes";

    /**
     * 通话记录
     */
    String api_call_record_v1 = "call-data/getAppServiceCallRecord";

    /**
     * Ends in a plain list segment rather than an action segment such as _search, and has no
     * placeholder, so it is used as written.
     */
    String api_get_record_list_v6 = "callservice/v6/cc-console/party/agents/list";

    /**
     * 通话记录 按电话号码分组信息
     */
    String api_call_record_detail_v1 = "call-data/getAppServiceCallRecordByPhone";


    // ********************************* 任务相关接口*************************************************

    /**
     * 获取任务列表
     */
    String api_all_task_v1 = "call-data/getAppAllTaskDetails/4";

    /**
     * Here campaigns appears without an id, while api_tast_detail_v6 and api_call_task_detail put
     * the campaign id into the path.
     */
    String api_tasklist_v6 = "callservice/v6/cc-outbound/agents/campaigns";

    /**
     * 创建呼叫任务
     */
    String api_add_call_contact_planinfo_v1 = "call-data/addAppCallContactPlanInfo/4";

    /**
     * The leading underscore in _makecall follows the same action-segment form as _search and
     * _update in other v6 paths; the path has no placeholder.
     */
    String api_tast_call_v6 = "callservice/v6/cc-outbound/campaigns/_makecall";

    /**
     * 任务详情
     */
    String api_task_details_v1 = "call-data/getAppOneTaskDetails/4";

    /**
     * {campaignId} is a literal brace token, not a format specifier. String.format leaves it
     * untouched, so it has to be replaced by text substitution before the request, unlike the %s
     * constants below.
     */
    String api_tast_detail_v6 = "callservice/v6/cc-outbound/console/campaigns/{campaignId}/contacts";

    /**
     * 获取客户呼叫计划列表
     */
    String api_get_call_contact_planList_v1 = "call-data/getAppCallContactPlanList/4";


    /**
     * 删除联系人接口
     */
    String api_delete_call_contact_planinfo_v1 = "call-data/deleteAppCallContactPlanInfo/4";


    /**
     * 更新联系人接口
     */
    String api_update_call_contact_planinfo_v1 = "call-data/updateAppCallContactPlanInfo/4";



    /* --------------------------- 任务相关接口 ------------------------------------ */


    // ********************************* 客户用户相关接口*************************************************

    /**
     * 查询用户接口
     */
    String api_call_get_customer_info = "crm-user-service/appUser/getAppUserInfoByPhoneNo/4";

    /**
     * 添加用户接口
     */
    String api_call_add_customer_info = "crm-user-service/appUser/addAppUserInfo";

    /**
     * 更新用户接口
     */
    String api_call_update_customer_info = "crm-user-service/appUser/updateAppUserInfo";

    /**
     * 获取用户组接口
     */
    String getAppUserList = "crm-user-service/appUser/getAppUserList";


    // ********************************* 通话用户相关接口*************************************************

    /**
     * 查询用户接口
     */
    String api_call_search_custom = "crm-user-service/user/detail/";


    /**
     * 保存用户接口
     */
    String api_call_save_custom = "crm-user-service/user/save";

    /**
     * 更新用户接口
     */
    String api_call_update_custom = "crm-user-service/user/update/%s";

    /**
     * 搜索用户列表接口
     */
    String api_get_search_user = "crm-user-service/user/listByPage";

    /**
     * 合并用户接口
     */
    String api_call_merge_custom = "crm-user-service/user/merge";

    /**
     * SDK 获取默认企业信息
     */
        String api_call_enterprise = "crm-user-service/appEnterprise/getAppEnterpriseList";

    /**
     * SDK 获取自定义字段列表
     */
    String api_call_custom_field = "basic-config-service/customField/queryFieldInfoList";

    /**
     * 获取地区列表
     */
    String api_call_country = "basic-config-service/customField/getCountryList";


    /**
     * Has no placeholder even though its name ends in ByCountryId, so the country id is not part
     * of this path string.
     */
    String api_call_province = "basic-config-service/customField/getProvinceListByCountryId";


    /**
     * Uses the same basic-config-service/customField prefix as the country and province paths,
     * with no placeholder.
     */
    String api_call_city = "basic-config-service/customField/getCityList";

    /**
     * Last of the four region paths that share the customField prefix; like the others, it is used
     * as written.
     */
    String api_call_area = "basic-config-service/customField/getAreaList";



    /* --------------------------- 通话用户相关接口 ------------------------------------ */


    /**v6 接口************************************************************************************/
    /**
     * 获取单条通话的通话记录
     */
    String api_get_record_one_v6 = "callservice/v6/cc-reports/maincdrs/{callID}/partycdrs";

    /**
     * 搜索区号首页接口
     */
    String searchAreaListV6 = "callservice/v6/cc-config/regionalGroup/area/search/list";

    /**
     * 获取区号及其所在国家接口
     */
    String searchCallingCodeV6 = "callservice/v6/cc-config/regionalGroup/callingCode/_search";

    /**
     * 更新区号接口
     */
    String updateAreaV6 = "callservice/v6/cc-config/regionalGroup/callingCode/_update";

    /**
     * 外呼任务明细提交
     */
    String api_call_task_detail_edit = "callservice/v6/cc-outbound/campaigns/%s/template-summary/%s";

    /**
     * 外呼任务详情
     */
    String api_call_task_detail = "callservice/v6/cc-outbound/campaigns/%s/details/%s";

    /**
     * 外呼任务记录
     */
    String api_call_task_record = "callservice/v6/cc-reports/campaigns/maincdrs/_search";


    /**
     * 重连恢复坐席通话状态
     */
    String api_recover_agent_call_status_v6 = "callservice/v6/webmsg/reconnect/recover-agent-call-status";
    /**
     * 重连恢复坐席状态
     */
    String api_recover_agent_status_v6 = "callservice/v6/webmsg/reconnect/recover-agent-status";

    //获取忙碌状态
    String api_call_busy_statuses = "callservice/v6/cc-config/api/agent/busy-statuses";
    //获取可用分机
    String api_call_available_exts = "callservice/v6/cc-config/api/agent/available-exts";
    //获取可用队列
    String api_call_available_queues = "callservice/v6/cc-config/api/agent/available-login-queues";
    //获取登录信息
    String api_call_login_binding_info = "callservice/v6/cc-config/api/agent/login-binding-info";
    //查询外显规则
    String api_call_query_outboud_routes_rules = "callservice/v6/cc-config/agents/%s/outbound-routes/rules?agentType=%s";
    //切换外显规则
    String api_call_switch_outboud_routes_rules = "callservice/v6/cc-config/api/agents/outbound-routes/rules";
    /**
     * 获取分机可用列表
     */
    String api_get_extension_list = "callservice/v6/cc-config/exts/idle/search";


    /**
     * 获取分机可用列表分页
     */
    String api_get_extension_list_page= "callservice/v6/cc-config/exts/idle/page/search";

    /**
     * 获取客户号码信息
     */
    String api_call_number_info = "callservice/v6/cc-console/call/%s/customer/number/info";


    /**
     * 获取分机语言
     */
    String api_ext_langCode = "callservice/v6/cc-config/exts/langCode";


    /**
     * 摘要处理进度
     */
    String api_call_handleprogress = "callservice/v6/cc-config/summary/handleProgress";

    /**获取摘要配置*/
    String api_call_summary_config = "callservice/v6/cc-config/summary/config";
    /**获取摘要分类*/
    String api_call_summary_classifies = "callservice/v6/cc-config/summary-classifies";
    /**获取摘要模板*/
    String api_call_summary_templates = "callservice/v6/cc-config/templates";
    /**提交摘要*/
    String api_call_submit_summary = "callservice/v6/cc-console/workbench-screen/cdr/service-summary";
    /**获取已提交摘要*/
    String api_call_search_summary = "callservice/v6/cc-console/workbench-screen/cdr/#CALLID#/service-summary";

    /**是否可提交摘要*/
    String api_can_submit_summary = "callservice/v6/cc-console/workbench-screen/main/cdr/agent?callID=%s";

    /**关联客户*/
    String api_call_association_custom = "callservice/v6/cc-console/workbench-screen/cdrinfo?callID=%s&customerID=%s";

    /**创建回拨任务*/
    String api_callbacks = "callservice/v6/cc-console/callbacks";
    /**
     * 通话详情
     */
    String api_call_details = "callservice/v6/cc-reports/statistics/{callID}/details/_search";

}
