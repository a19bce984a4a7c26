package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 坐席繁忙状态（忙碌原因）。
 */
public class SobotBusyStatusEntity implements Serializable {

    private String code;//状态编码
    private String name;//状态名称

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
