/*
 * One satisfaction option that pairs a key with its meaning. No setters, so only reflection or
 * deserialization fills it.
 */
package com.sobot.callbase.model.callinfo;

import java.io.Serializable;

/**
 * 满意度评价的一项：key 为按键，keyName 为按键含义。
 */
public class CallSatisfactionModel implements Serializable {

    private String key;//按键
    private String keyName;//按键含义

    public String getKey() {
        return key;
    }

    public String getKeyName() {
        return keyName;
    }
}
