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

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getCalleeName() {
        return calleeName;
    }

    public void setCalleeName(String calleeName) {
        this.calleeName = calleeName;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }
}
