/*
 * Each role class answers either from a fixed set of codes or with true for every code, so a
 * caller picks the implementation for a role and then asks one code at a time.
 */
package com.sobot.common.login.permission;

/**
 * 按角色鉴权。code 为 SobotPermissionManager.getCodeByType 所列的模块或功能编号
 * （如 0 聊天、1 工单、15 语音、1222 删除工单）。
 */
public interface SobotPermissionApi {

    boolean checkPermission(int code);
}
