/*
 * Read-only record of one call in a per-number history: start time, direction, result code with
 * its text, and duration.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * 旧版按号码分组的通话记录：direction 1 呼出、0 呼入；callResult "10" 为正常接听；callDuration 为秒。
 */
public class SobotCallDetailInfo implements Serializable {

    private long startTime;//开始时间
    private int direction;//呼叫方向
    /**
     * The result comes both as a code and as ready-made text; nothing here keeps the two in step.
     */
    private String callResult;//通话结果
    private String callResultStr;//通话结果描述
    private int callDuration;//通话时长

    public long getStartTime() {
        return startTime;
    }

    public int getDirection() {
        return direction;
    }

    public String getCallResult() {
        return callResult;
    }

    public String getCallResultStr() {
        return callResultStr;
    }

    public int getCallDuration() {
        return callDuration;
    }
}
