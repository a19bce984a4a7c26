/*
 * Answers whether the agent holds a call-module feature code by passing the code straight to the
 * shared login permission check.
 */
package com.sobot.callbase;

import com.sobot.common.login.permission.SobotPermissionManager;

/**
 * 呼叫模块的功能权限。权限编码（如 "cccv6-thjl"）是登录时 queryAppAgentMenus 返回、
 * 存在 SobotServiceInfoModel.functionStr 中的功能编码，按原样比较。
 */
public class CallPermissionManager {

    public static boolean isHasPermission(String code) {
        return SobotPermissionManager.isHasNewPermission(code);
    }
}
