/*
 * Answers checks from a fixed code set and refuses anything else. It is the online
 * customer-service set (0, 9, 10) plus 1611, 2, 3, 5 and 8.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 在线接待管理员：聊天、在线接待运维、质检、在线实时数据与统计、机器人统计和设置
 */
public class PermissionOnLineAdministrators implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            0, 1611, 2, 3, 5, 8, 9, 10));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
