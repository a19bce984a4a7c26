/*
 * Answers checks from a fixed set: code 0 plus the 9 and 10 that every restricted role here also
 * holds. Any other code is refused.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 在线接待客服：聊天和个人设置
 */
public class PermissionOnLineCustomerService implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            0, 9, 10));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
