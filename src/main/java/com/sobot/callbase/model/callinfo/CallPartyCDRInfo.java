/*
 * Read-only record of one party's leg in a call: how it was dialed, the agent's name, its start
 * time, its duration and its result. No setters, so only reflection or deserialization fills it.
 */
package com.sobot.callbase.model.callinfo;

import java.io.Serializable;

/**
 * 通话中各方（坐席）的记录：dialType 1 呼入、2 外呼、3 转接、4 咨询、5 三方、6 监听等。
 */
public class CallPartyCDRInfo implements Serializable {

    private int dialType;//呼叫方式
    private String agentName;//坐席姓名
    private long startTime;//开始时间
    private int duration;//通话时长
    private int callResult;//通话结果

    public int getDialType() {
        return dialType;
    }

    public String getAgentName() {
        return agentName;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public int getCallResult() {
        return callResult;
    }
}
