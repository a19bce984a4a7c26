package com.sobot.common.login.permission;

import android.text.TextUtils;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.LoginUserEntity;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotServiceInfoModel;

/**
 * @类描述: 权限管理类
 * 
 */
@SuppressWarnings("all")
public class SobotPermissionManager {

    /**
     * This holds the role-based permission object, created lazily by getInstance and reset by
     * clearInstance. It is not synchronized.
     */
    private static SobotPermissionApi instance;
    // 在线接待客服
    public static final int ONLINE_CUSTOMER_SERVICE = 1111;
    // 在线接待管理员
    public static final int ONLINE_ADMINISTRATORS = 2222;
    // 在线接待超级管理员
    public static final int SUPER_ADMINISTRATORS = 3333;

    // 全功能客服
    private static final int ALL_FUNCTION_CUSTOMER_SERVICE = 7777;
    // 全功能管理员
    public static final int ALL_FUNCTION_ADMINISTRATORS = 4444;

    // 工单客服
    public static final int WORK_ORDER_CUSTOMER_SERVICE = 5555;
    // 工单管理员
    public static final int WORK_ORDER_ADMINISTRATORS = 8888;

    // 语音客服
    public static final int CALL_CUSTOMER_SERVICE = 6666;
    // 语音管理员
    public static final int CALL_ADMINISTRATORS = 9999;

    /**
     * @类描述: 在线接待运维
     * 
     */
    public final static String MODULE_USERS = "module_users"; // 在线接待运维
    /**
     * @类描述: 权限模块 聊天
     * 
     */
    public final static String MODULE_CHAT = "module_chat"; // 聊天
    /**
     * @类描述: 权限模块 工单
     *  1221 工单相关
     *  1222删除工单、
     *  1223删除工单回复、
     *  1224关闭工单、
     *  1225激活工单、
     *  1226新建工单、
     *  1227查询工单
     *  1228工单查看他人
     *  1229工单查看子账号
     *  1230操作历史、
     *  1231工单状态
     */
    public final static String MODULE_ORDER = "module_order"; // 工单
    /**
     * @类描述: 权限模块 语音
     * 
     */
    public final static String MODULE_CALL = "module_call"; // 语音
    /**
     * @类描述: 权限模块 质检
     * 
     */
    public final static String MODULE_MONITORINGSTATISTICS = "module_monitoringstatistics"; // 质检
    /**
     * @类描述: 权限模块 实时数据
     * 
     */
    public final static String MODULE_MONITORING_ONLINE = "module_monitoring_online"; //实时数据
    /**
     * @类描述: 权限模块 语音数据
     * 
     */
    public final static String MODULE_MONITORING_CALL = "module_monitoring_call"; //语音数据
    /**
     * @类描述: 权限模块 实时统计
     * 
     */
    public final static String MODULE_STATISTICS_ONLINE = "module_statistics_online"; // 实时统计
    /**
     * @类描述: 权限模块 语音统计
     * 
     */
    public final static String MODULE_STATISTICS_CALL = "module_statistics_call"; // 语音统计
    /**
     * @类描述: 权限模块 工单统计
     * 
     */
    public final static String MODULE_STATISTICS_ORDER = "module_statistics_order"; // 工单统计
    /**
     * @类描述: 权限模块 机器人统计
     * 
     */
    public final static String MODULE_STATISTICS_ROBOT = "module_statistics_robot"; // 机器人统计
    /**
     * @类描述: 权限模块 设置状态
     * 
     */
    public final static String MODULE_SETTING_STATUS = "module_setting_status"; // 设置状态
    /**
     * @类描述: 权限模块 通用设置
     * 
     */
    public final static String MODULE_SETTING_PLAIN = "module_setting_plain"; // 通用设置
    /**
     * @类描述: 权限模块 编辑工单
     *  1221 工单相关
     */
    public final static String MODULE_ORDER_EDIT = "module_order_edit"; // 编辑工单
    /**
     * @类描述: 权限模块 删除工单
     *  1222删除工单
     */
    public final static String MODULE_ORDER_DELETE = "module_order_delete"; // 删除工单
    /**
     * @类描述: 权限模块  删除工单回复
     *  1223删除工单回复
     */
    public final static String MODULE_ORDER_REPLYDELETE = "module_order_replydelete"; // 删除工单回复
    /**
     * @类描述: 权限模块  关闭工单
     *  1224关闭工单
     */
    public final static String MODULE_ORDER_CLOSE = "module_order_close"; // 关闭工单
    /**
     * @类描述: 权限模块  激活工单
     *  1225激活工单
     */
    public final static String MODULE_ORDER_ACTIVATION = "module_order_activation"; // 激活工单
    /**
     * @类描述: 权限模块  工单查询
     *  1227查询工单
     */
    public final static String MODULE_ORDER_SEARCH = "module_order_search"; // 工单查询
    /**
     * @类描述: 权限模块  工单处理历史
     *  1230操作历史
     * 
     */
    public final static String MODULE_ORDER_OPERATE = "module_order_operate"; // 工单处理历史
    /**
     * @类描述: 权限模块  工单状态
     *  1231工单状态
     *  
     */
    public final static String MODULE_ORDER_STATUS = "module_order_status"; // 工单状态


    /**
     * @类描述: 功能权限  1221 工单相关
     * 
     */
    public final static String USER_PERMISSION_TYPE_COLSE_WORK_ORDER = "1224"; // 关闭工单
    /**
     * These numeric strings are also case labels in getCodeByType, so each one must stay a
     * compile-time constant and must stay distinct from the other case values.
     */
    public final static String USER_PERMISSION_TYPE_DEL_WORK_ORDER = "1222"; // 删除工单
    public final static String USER_PERMISSION_TYPE_DEL_WORK_ORDER_REPLY = "1223"; // 删除工单回复
    public final static String USER_PERMISSION_TYPE_ACTIVATION_WORK_ORDER = "1225"; // 激活工单
    public final static String USER_PERMISSION_TYPE_WORK_SEARCH = "1227"; // 工单查询
    public final static String USER_PERMISSION_TYPE_WORK_HISTORY = "1230"; // 操作历史
    public final static String USER_PERMISSION_TYPE_WORK_STATUS = "1231"; // 工单状态

    /**
     * @类描述: 三方桌面权限
     * 权限 父类
     */
    public final static String SCC = "scc"; // 父类 scc
    /**
     * @类描述: 三方桌面权限
     * 权限 访客历史
     */
    public final static String SCC_THJL = "scc-thjl"; // 访客历史 scc-thjl
    /**
     * @类描述: 三方桌面权限
     * 权限 访客详情
     */
    public final static String SCC_THXQ = "scc-thxq"; // 访客详情 scc-thxq

    /**
     * @类描述: 三方桌面权限
     * 权限 系统配置
     */
    public final static String SCC_DHT = "scc-dht"; // 系统设置scc-dht

    /**
     * @类描述: 三方桌面权限
     * 权限 短信任务
     */
    public final static String SCC_DXRW = "scc-dxrw"; // 短信任务scc-dxrw
    /**
     * @类描述: 三方桌面权限
     * 权限 短信任务信息编辑
     */
    public final static String SCC_DXRW_RWXXBJ = "scc-dxrw-rwxxbj"; // 短信任务信息编辑
    /**
     * @类描述: 三方桌面权限
     * 权限 短信任务执行编辑
     */
    public final static String SCC_DXRW_RWZJBJ = "scc-dxrw-rwzjbj"; // 短信任务执行编辑

    /**
     * @类描述: 访客详情
     * 权限 联系人
     */
    public final static String SCC_THXQ_LYXZ = "scc-thxq-lyxz"; // 联系人
    /**
     * @类描述: 访客详情
     * 权限 访客信息
     */
    public final static String SCC_THXQ_KHXX = "scc-thxq-khxx"; // 访客信息
    /**
     * @类描述: 访客详情
     * 权限 访客联系
     */
    public final static String SCC_THXQ_GLKH = "scc-thxq-glkh"; // 访客联系
    /**
     * @类描述: 访客详情
     * 权限 电话回拨
     */
    public final static String SCC_THXQ_DHHB = "scc-thxq-dhhb"; // 电话回拨
    /**
     * @类描述: 访客详情
     * 权限 聊天备份
     */
    public final static String SCC_THXQ_LYBF = "scc-thxq-lybf"; // 聊天备份
    /**
     * @类描述: 访客详情
     * 权限 编辑客户
     */
    public final static String SCC_THXQ_BJKH = "scc-thxq-bjkh"; // 编辑客户
    /**
     * @类描述: 访客详情
     * 权限 新增客户
     */
    public final static String SCC_THXQ_XZKH = "scc-thxq-xzkh"; // 新增客户
    /**
     * @类描述: 访客详情
     * 权限 处理记录
     */
    public final static String SCC_THXQ_GJJL = "scc-thxq-gjjl"; // 处理记录
    /**
     * @类描述: 访客详情
     * 权限 服务总结编辑
     */
    public final static String SCC_THXQ_THXX = "scc-thxq-thxx"; // 服务总结编辑


    /**
     * @类描述: 设置
     * 权限 基本参数
     */
    public final static String SCC_DHT_BCHBCQX = "scc-dht-bchbcqx"; // 避忙开关
    /**
     * @类描述: 设置
     * 权限 绑定固话会话
     */
    public final static String SCC_DHT_JSZLBZM = "scc-dht-jszlbzm"; // 绑定固话会话
    /**
     * @类描述: 设置
     * 权限 系统配置 异常坐席锁定
     */
    public final static String SCC_DHT_YCZLSC = "scc-dht-yczlsc"; // 异常坐席锁定
    /**
     * @类描述: 设置
     * 权限 系统配置 修改绑定固话会话
     */
    public final static String SCC_DHT_XGBDDHHM = "scc-dht-xgbddhhm"; // 修改绑定固话会话
    /**
     * @类描述: 设置
     * 权限 系统配置 修改分机帐号
     */
    public final static String SCC_DHT_XGFJZH = "scc-dht-xgfjzh"; // 修改分机帐号
    /**
     * @类描述: 设置
     * 权限 系统配置 话务权限
     */
    public final static String SCC_DHT_JYHJYQX = "scc-dht-jyhjyqx"; // 话务权限
    /**
     * @类描述: 设置
     * 权限 系统配置 绑定用户信息
     */
    public final static String SCC_DHT_LXHZDJB = "scc-dht-lxhzdjb"; // 绑定用户信息


    /**
     * @类描述: 三方桌面权限
     * 权限 访客历史
     * cccv6-thjl
     */
    public final static String CCCV6_THJL = "cccv6-thjl"; // 访客历史 cccv6-thjl

    /**
     * @类描述: 三方桌面权限
     * 权限 访客详情
     * cccv6-thxq
     */
    public final static String CCCV6_THXQ = "cccv6-thxq"; // 访客详情 cccv6-thxq
    /**
     * @类描述: 访客详情
     * 权限 以服务记录形式查看工单消息
     * cccv6-thxq-ywjl
     */
    public final static String CCCV6_THXQ_YWJL = "cccv6-thxq-ywjl"; // 以服务记录形式查看工单消息
    /**
     * @类描述: 访客详情
     * 权限 联系人
     * cccv6-thxq-lyxz
     */
    public final static String CCCV6_THXQ_LYXZ = "cccv6-thxq-lyxz"; // 联系人
    /**
     * @类描述: 访客详情
     * 权限 访客信息
     * cccv6-thxq-khxx
     */
    public final static String CCCV6_THXQ_KHXX = "cccv6-thxq-khxx"; // 访客信息
    /**
     * @类描述: 访客详情
     * 权限 访客联系
     * cccv6-thxq-glkh
     */
    public final static String CCCV6_THXQ_GLKH = "cccv6-thxq-glkh"; // 访客联系
    /**
     * @类描述: 访客详情
     * 权限 电话回拨
     * cccv6-thxq-dhhb
     */
    public final static String CCCV6_THXQ_DHHB = "cccv6-thxq-dhhb"; // 电话回拨
    /**
     * @类描述: 访客详情
     * 权限 聊天备份
     * cccv6-thxq-lybf
     */
    public final static String CCCV6_THXQ_LYBF = "cccv6-thxq-lybf"; // 聊天备份
    /**
     * @类描述: 访客详情
     * 权限 编辑客户
     * cccv6-thxq-bjkh
     */
    public final static String CCCV6_THXQ_BJKH = "cccv6-thxq-bjkh"; // 编辑客户
    /**
     * @类描述: 访客详情
     * 权限 新增客户
     * cccv6-thxq-xzkh
     */
    public final static String CCCV6_THXQ_XZKH = "cccv6-thxq-xzkh"; // 新增客户
    /**
     * @类描述: 访客详情
     * 权限 服务总结编辑
     * cccv6-thxq-thxx
     */
    public final static String CCCV6_THXQ_THXX = "cccv6-thxq-thxx"; // 服务总结编辑
    /**
     * @类描述: 访客详情
     * 权限 保存服务总结
     * cccv6-thxq-bcfwzj
     */
    public final static String CCCV6_THXQ_BCFWZJ = "cccv6-thxq-bcfwzj"; // 保存服务总结
    /**
     * @类描述: 访客详情
     * 权限 访客信息-服务总结
     * cccv6-thxq-fwzj
     */
    public final static String CCCV6_THXQ_FWZJ = "cccv6-thxq-fwzj"; // 访客信息-服务总结


    /**
     * @类描述:  设置
     * 权限 父类
     */
    public final static String CCCV6_DHT = "app-cccv6-dht-dht"; // 系统设置app-cccv6-dht-dht
    /**
     * This is a prefix ending in a dash, not a complete function code, so it is meant for prefix
     * matching rather than the exact equals checks below.
     */
    public final static String CCCV6_DHT_INNER = "cccv6-dht-"; // 系统设置-内部
    /**
     * @类描述: 设置
     * 权限 基本参数
     * app-cccv6-dht-baoc
     */
    public final static String CCCV6_DHT_BCHBCQX = "app-cccv6-dht-baoc"; // 避忙开关
    /**
     * These have no "app-" prefix, unlike most other dht settings codes. They are compared
     * character for character, so the exact text matters.
     */
    public final static String CCCV6_DHT_ZX = "cccv6-dht-zx";
    public final static String CCCV6_DHT_ZY = "cccv6-dht-zy";
    public final static String CCCV6_DHT_CZLX = "cccv6-dht-czlx";

    /**
     * @类描述: 设置
     * 权限 绑定固话会话
     * app-cccv6-dht-jszlbzm
     */
    public final static String CCCV6_DHT_JSZLBZM = "app-cccv6-dht-jszlbzm"; // 绑定固话会话
    /**
     * @类描述: 设置
     * 权限 系统配置
     * app-cccv6-dht-jingy
     */
    public final static String CCCV6_DHT_JYHJYQX = "app-cccv6-dht-jingy";
    /**
     * @类描述: 设置
     * 权限 系统配置 异常坐席锁定
     * app-cccv6-dht-yczlsc
     */
    public final static String CCCV6_DHT_YCZLSC = "app-cccv6-dht-yczlsc"; // 异常坐席锁定
    /**
     * @类描述: 设置
     * 权限 系统配置 修改绑定固话会话
     * app-cccv6-dht-xgdddh
     */
    public final static String CCCV6_DHT_XGBDDHHM = "app-cccv6-dht-xgdddh"; // 修改绑定固话会话
    /**
     * @类描述: 设置
     * 权限 系统配置 修改分机帐号
     * app-cccv6-dht-xgfjzh
     */
    public final static String CCCV6_DHT_XGFJZH = "app-cccv6-dht-xgfjzh"; // 修改分机帐号
    /**
     * @类描述: 设置
     * 权限 系统配置 话务权限
     * app-cccv6-dht-fsmyd
     */
    public final static String CCCV6_DHT_FSMYD = "app-cccv6-dht-fsmyd"; // 话务权限
    /**
     * @类描述: 设置
     * 权限 系统配置 绑定用户信息
     * app-cccv6-dht-lxhzdjb
     */
    public final static String CCCV6_DHT_LXHZDJB = "app-cccv6-dht-lxhzdjb"; // 绑定用户信息

    /**
     * @类描述:  设置
     * 权限 系统配置 外呼任务
     * cccv6-whrw
     */
    public final static String CCCV6_WHRW = "cccv6-whrw"; // 外呼任务
    /**
     * @类描述:  设置
     * 权限 系统配置 外呼任务
     * cccv6-whrw-rwxxbj
     */
    public final static String CCCV6_WHRW_RWXXBJ = "cccv6-whrw-rwxxbj"; // 外呼任务任务信息编辑
    /**
     * @类描述:  设置
     * 权限 系统配置 外呼任务
     * cccv6-whrw-rwzjbj
     */
    public final static String CCCV6_WHRW_RWZJBJ = "cccv6-whrw-rwzjbj"; // 外呼任务任务执行编辑
    /**
     * @param code
     * @return boolean
     * @Description: 鉴权
     */
    public static boolean checkPermission(int code) {
       
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();
        // When the new switch is positive, the role-based object is bypassed, and the int code is
        // checked as a string against the server function list, for example 1222 becomes "1222",
        // which maps to "module_order_delete".
        if (serviceInfoModel != null && serviceInfoModel.getNewBossSwitch() > 0) {

            return isHasPermission(""+code);
            

        } else {

            // The return value is ignored. The call only fills the static field, which is read on
            // the next line.
            getInstance();
            if (instance != null) {
                return instance.checkPermission(code);
            }
        }

        // Reached when no login user exists or the role id matches no case. In both situations the
        // check denies.
        return false;
    }

    /**
     * @return SobotPermissionApi
     * @Description: 获取权限对象
     */
    private static SobotPermissionApi getInstance() {

        // The instance is built once and cached. A later change of role or login is not seen until
        // clearInstance resets it. If no user is logged in, the field stays null and a later call
        // retries.
        if (null == instance && SobotLoginTools.getInstance().getLoginUser() != null ) {

            int cusRoleId = SobotLoginTools.getInstance().getLoginUser().getCusRoleId();

            // Each role id selects one fixed permission class. An id outside these constants
            // leaves the instance null, so checkPermission returns false.
            switch (cusRoleId) {
                case ONLINE_CUSTOMER_SERVICE:
                    instance = new PermissionOnLineCustomerService();
                    break;
                case ONLINE_ADMINISTRATORS:
                    instance = new PermissionOnLineAdministrators();
                    break;
                case SUPER_ADMINISTRATORS:


                    instance = new PermissionSuper();

                    break;

                case ALL_FUNCTION_CUSTOMER_SERVICE:
                    instance = new PermissionAllFunctionCustomerService();
                    break;
                case WORK_ORDER_ADMINISTRATORS:
                    instance = new PermissionWorkOrderAdministrators();
                    break;

                case WORK_ORDER_CUSTOMER_SERVICE:
                    instance = new PermissionWorkOrderCustomerService();
                    break;
                case CALL_CUSTOMER_SERVICE:
                    instance = new PermissionCallCustomerService();
                    break;
                case CALL_ADMINISTRATORS:
                    instance = new PermissionCallAdministrators();
                    break;
                case ALL_FUNCTION_ADMINISTRATORS:

                    instance = new PermissionAllFunctionAdministrator();

                    break;
                default:
                    break;
            }
        }

        return instance;
    }

    /**
     * @return void
     * @Description: 清除对象
     */
    public static void clearInstance() {
        // This must be called when the login user changes, otherwise the previous role's
        // permission object keeps answering checks.
        instance = null;
    }

    /**
     * 获取code 值
     *
     * @param value
     * @return
     */
    public static String getCodeByType(String value) {
        // Switch on a String throws on null, so the empty check must come before it.
        if (!TextUtils.isEmpty(value)) {
            switch (value) {
                case "1611":
                    return MODULE_USERS;

                case "0":
                    return MODULE_CHAT;
                case "1":
                    return MODULE_ORDER;
                case "2":
                    return MODULE_MONITORINGSTATISTICS;
                case "3":
                    return MODULE_MONITORING_ONLINE;
                case "4":
                    return MODULE_MONITORING_CALL;
                case "5":
                    return MODULE_STATISTICS_ONLINE;
                case "6":
                    return MODULE_STATISTICS_CALL;
                case "7":
                    return MODULE_STATISTICS_ORDER;
                case "8":
                    return MODULE_STATISTICS_ROBOT;
                case "9":
                    return MODULE_SETTING_STATUS;
                case "10":
                    return MODULE_SETTING_PLAIN;
                case "15":
                    return MODULE_CALL;

                case "12":
                    return MODULE_ORDER_EDIT;
                case "13":
                // Both "13" and the delete-ticket code "1222" resolve to the same module string,
                // so either value grants the same permission.
                case USER_PERMISSION_TYPE_DEL_WORK_ORDER:
                    return MODULE_ORDER_DELETE;
                case USER_PERMISSION_TYPE_DEL_WORK_ORDER_REPLY:
                    return MODULE_ORDER_REPLYDELETE;
                case USER_PERMISSION_TYPE_COLSE_WORK_ORDER:
                    return MODULE_ORDER_CLOSE;
                case USER_PERMISSION_TYPE_ACTIVATION_WORK_ORDER:
                    return MODULE_ORDER_ACTIVATION;
                case USER_PERMISSION_TYPE_WORK_SEARCH:
                    return MODULE_ORDER_SEARCH;
                case USER_PERMISSION_TYPE_WORK_HISTORY:
                    return MODULE_ORDER_OPERATE;
                case USER_PERMISSION_TYPE_WORK_STATUS:
                    return MODULE_ORDER_STATUS;
                default:
                    // An unknown value is returned unchanged, so codes that are already function
                    // strings (such as the scc or cccv6 keys) pass through and can be matched
                    // directly.
                    return value;
            }
        }
        // Reached only for null or empty input, and it returns that same value. isHasPermission
        // never calls this with an empty code.
        return value;
    }

    /**
     * @param code
     * @return boolean
     * @Description: 是否是手动接口返回
     */
    public static boolean isHasPermission(String code) {
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();

        if (serviceInfoModel != null) {
            if (serviceInfoModel.getNewBossSwitch() > 0) {
                // The repeated null check on serviceInfoModel is already guaranteed by the outer
                // if. The list is read again on each pass, so it must not be replaced while the
                // loop runs.
                if (!TextUtils.isEmpty(code) && serviceInfoModel != null && serviceInfoModel.getFunctionStr() != null) {
                    for (int i = 0; i < serviceInfoModel.getFunctionStr().size(); i++) {
                        ServiceFunctionVoModel serviceFunctionVoModel = serviceInfoModel.getFunctionStr().get(i);
                        // The code is first mapped through getCodeByType, so a numeric type such
                        // as "1222" matches a function entry whose code is "module_order_delete".
                        // An unmapped value is compared unchanged. Empty codes never reach this
                        // comparison.
                        if (getCodeByType(code).equals(serviceFunctionVoModel.getCode())) {
                            return true;
                        }

                    }
                }
            } else {
                // With the switch off, only the login user's ticket function map is consulted,
                // keyed by the raw code with no getCodeByType mapping.
                LoginUserEntity entity = SobotLoginTools.getInstance().getLoginUser();

                if (!TextUtils.isEmpty(code) && entity != null && entity.getTicketFunction() != null) {
                    if (entity.getTicketFunction().containsKey(code)) {
                        // The stored Boolean is returned as it is, so a key that is present but
                        // mapped to false denies the permission. A missing key falls through to
                        // false. Unboxing a null value here would throw.
                        return entity.getTicketFunction().get(code);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used for function codes that are compared as given, and it only answers when the new switch
     * is positive. Otherwise it is always false.
     */
    public static boolean isHasNewPermission(String code) {
        SobotServiceInfoModel serviceInfoModel = SobotLoginTools.getInstance().getServiceInfo();

        if (serviceInfoModel != null && serviceInfoModel.getNewBossSwitch() > 0) {
            if (!TextUtils.isEmpty(code) && serviceInfoModel != null && serviceInfoModel.getFunctionStr() != null) {
                for (int i = 0; i < serviceInfoModel.getFunctionStr().size(); i++) {
                    ServiceFunctionVoModel serviceFunctionVoModel = serviceInfoModel.getFunctionStr().get(i);
                    // Unlike isHasPermission, the code is compared exactly as passed, with no
                    // getCodeByType mapping, so callers must pass the final function code (for
                    // example "cccv6-thxq-khxx").
                    if (code.equals(serviceFunctionVoModel.getCode())) {
                        return true;
                    }

                }
            }
        }
        return false;
    }
}
