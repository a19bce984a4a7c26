/*
 * Read-only call record of the older API. The class has private fields, getters only, and no
 * setters or constructor arguments, so the fields can be filled only by reflection-based parsing
 * or by Java deserialization. Being Serializable, a whole record can be put into an Intent or
 * Bundle.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 旧版通话记录：direction 1 呼出、0 呼入；callResult "10" 为正常接听。
 */
public class SobotCallRecordV1 implements Serializable {

    private long startTime;//开始时间
    private int direction;//呼叫方向
    private String callResult;//通话结果
    private String caller;//主叫号码
    private String callerName;//主叫名称
    private String callee;//被叫号码
    private String calleeName;//被叫名称
    private int hiddenFlag;//号码隐藏方式

    public long getStartTime() {
        return startTime;
    }

    public int getDirection() {
        return direction;
    }

    public String getCallResult() {
        return callResult;
    }

    public String getCaller() {
        return caller;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCallee() {
        return callee;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }
}
