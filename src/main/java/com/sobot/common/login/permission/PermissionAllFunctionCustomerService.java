/*
 * Answers checks from a fixed code set and refuses anything outside it. The set is the work-order
 * customer-service set plus 0 and 15. 1222 is left out.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 全功能客服：聊天、工单（不含删除）、语音和个人设置
 */
public class PermissionAllFunctionCustomerService implements SobotPermissionApi {

    /**
     * Static and shared by all instances; HashSet makes each lookup constant time.
     */
    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            0, 1, 9, 10, 12, 15, 1224, 1225, 1226, 1227, 1230, 1231));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
