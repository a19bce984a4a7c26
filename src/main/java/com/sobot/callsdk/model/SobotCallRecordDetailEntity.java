/*
 * Read-only record of one V6 call, except for callType, which is the only field with a setter.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * V6 单次通话的记录：callType 3 为呼出；callResult 3 为正常接听；duration 为秒。
 */
public class SobotCallRecordDetailEntity implements Serializable {

    private long startTime;//开始时间
    private int callType;//呼叫类型
    /**
     * An int here, unlike the string result code in the older per-number record.
     */
    private int callResult;//通话结果
    private int duration;//通话时长

    public long getStartTime() {
        return startTime;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallResult() {
        return callResult;
    }

    public int getDuration() {
        return duration;
    }
}
