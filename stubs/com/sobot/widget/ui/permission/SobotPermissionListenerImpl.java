// Stand-in for the widget library's permission callback (com.sobot.widget.ui.permission.SobotPermissionListenerImpl).
package com.sobot.widget.ui.permission;

/**
 * 权限申请结果的回调，按需重写
 */
public class SobotPermissionListenerImpl {

    /**
     * 申请的权限全部通过
     */
    public void onPermissionSuccessListener() {
    }
}
