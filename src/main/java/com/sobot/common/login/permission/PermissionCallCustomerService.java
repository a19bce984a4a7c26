/*
 * Answers checks from a fixed set: code 15 plus 9 and 10, which every restricted role here also
 * holds. Any other code is refused.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 语音客服：语音和个人设置
 */
public class PermissionCallCustomerService implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            15, 9, 10));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
