/*
 * Answers checks from a fixed code set and refuses anything else. It is the call customer-service
 * set (15, 9, 10) plus 4 and 6.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 语音管理员：语音、语音数据、语音统计和设置
 */
public class PermissionCallAdministrators implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            15, 4, 6, 9, 10));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
