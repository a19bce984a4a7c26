/*
 * Answers checks from a fixed code set and refuses anything else. It holds 1, 9, 10 and 12 and the
 * 1224–1231 range except 1228 and 1229.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 工单客服：工单（不含删除）和个人设置
 */
public class PermissionWorkOrderCustomerService implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            1, 9, 10, 12, 1224, 1225, 1226, 1227, 1230, 1231));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
