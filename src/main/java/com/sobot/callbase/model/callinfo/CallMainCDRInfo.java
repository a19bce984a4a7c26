/*
 * Read-only main record of one call: direction, start time, customer number and its region, trunk
 * number, the receiving agent, duration, result, satisfaction data and the recording address. All
 * fields except tmpSpeed have only getters and are filled by reflection or deserialization.
 * tmpSpeed is the one field meant to be changed locally.
 */
package com.sobot.callbase.model.callinfo;

import java.io.Serializable;

/**
 * 主通话记录：callType 1 呼入、2 外呼、3 内部；startTime 为毫秒，duration 为秒；satisfyResult 为满意度评价的 JSON 数组。
 */
public class CallMainCDRInfo implements Serializable {

    private String callID;//通话id
    /**
     * Primitive int, so a missing value reads 0, which matches none of the 1/2/3 types.
     */
    private int callType;//呼叫类型
    private long startTime;//开始时间
    private String screenNumber;//客户号码
    private String areaProvince;//号码归属省份
    private String areaCity;//号码归属城市
    private String gatewayNumber;//中继号码
    private String belongAgentName;//接待坐席
    private String belongAgentID;//接待坐席工号
    /**
     * An int in seconds, while startTime is a long in milliseconds. The two need converting to the
     * same unit before they can be combined.
     */
    private int duration;//通话时长
    private int callResult;//通话结果
    /**
     * Kept as a raw string; this class does not parse it.
     */
    private String satisfyResult;//满意度
    private String recordUrl;//录音地址
    /**
     * Starts at 1.0f, normal speed, for every new object.
     */
    private float tmpSpeed = 1.0f;//录音播放倍速，只在本地使用

    public String getCallID() {
        return callID;
    }

    public int getCallType() {
        return callType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public String getAreaProvince() {
        return areaProvince;
    }

    public String getAreaCity() {
        return areaCity;
    }

    public String getGatewayNumber() {
        return gatewayNumber;
    }

    public String getBelongAgentName() {
        return belongAgentName;
    }

    public String getBelongAgentID() {
        return belongAgentID;
    }

    public int getDuration() {
        return duration;
    }

    public int getCallResult() {
        return callResult;
    }

    public String getSatisfyResult() {
        return satisfyResult;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public float getTmpSpeed() {
        return tmpSpeed;
    }

    public void setTmpSpeed(float tmpSpeed) {
        this.tmpSpeed = tmpSpeed;
    }
}
