/*
 * Read-only code and name pair with no setters; both values stay null until filled in from outside
 * this class.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * 旧版呼叫中心的坐席状态字典项：dictId 为状态编码，dictName 为名称。
 */
public class SobotCallCenterStatus implements Serializable {

    private String dictId;//状态编码
    private String dictName;//状态名称

    public String getDictId() {
        return dictId;
    }

    public String getDictName() {
        return dictName;
    }
}
