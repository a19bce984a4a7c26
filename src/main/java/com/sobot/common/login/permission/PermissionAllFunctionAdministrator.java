/*
 * Grants everything: checkPermission returns true for any code, including codes that no other role
 * lists.
 */
package com.sobot.common.login.permission;

/**
 * 全功能管理员：拥有全部权限
 */
public class PermissionAllFunctionAdministrator implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int code) {
        return true;
    }
}
