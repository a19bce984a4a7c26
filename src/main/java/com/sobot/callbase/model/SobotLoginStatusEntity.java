/*
 * Read-only login status option. enabled is an int flag, so any value other than 1, including a
 * missing field read as 0, means disabled.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * V6 坐席登录状态：code 为状态编码，enabled 为 1 表示启用。
 */
public class SobotLoginStatusEntity implements Serializable {

    private String code;//状态编码
    private String name;//状态名称
    private int enabled;//是否启用 1:启用

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getEnabled() {
        return enabled;
    }
}
