/*
 * Answers checks from a fixed code set and refuses anything else. It is the work-order
 * customer-service set plus 7, 13, 1222, 1223, 1228 and 1229, so it holds every code from 1222 to
 * 1231.
 */
package com.sobot.common.login.permission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 工单管理员：工单全部功能、工单统计和设置
 */
public class PermissionWorkOrderAdministrators implements SobotPermissionApi {

    private static final Set<Integer> CODES = new HashSet<>(Arrays.asList(
            1, 7, 9, 10, 12, 13, 1222, 1223, 1224, 1225, 1226, 1227, 1228, 1229, 1230, 1231));

    @Override
    public boolean checkPermission(int code) {
        return CODES.contains(code);
    }
}
