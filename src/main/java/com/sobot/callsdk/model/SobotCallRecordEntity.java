/*
 * Read-only summary of one V6 call: ids, direction and result, start and bridge times, the
 * customer's nickname, the shown number and its region, and how the call was placed.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * V6 通话记录：callType 2 呼入、其它呼出；callResult 1 或 bridgeTime 为 0 表示未接通；dialType 2 转接、3 咨询。
 */
public class SobotCallRecordEntity implements Serializable {

    private String callID;//通话id
    private String customerId;//客户id
    private int callType;//呼叫类型
    /**
     * Int and long fields default to 0 when absent, so a missing bridgeTime reads the same as a
     * call that never connected.
     */
    private int callResult;//通话结果
    private long startTime;//开始时间
    private long bridgeTime;//接通时间
    private String customerNick;//客户昵称
    private String screenNumber;//客户号码
    private String areaProvince;//号码归属省份
    private String areaCity;//号码归属城市
    private int dialType;//呼叫方式
    /**
     * Only meaningful for transferred or consulted calls; for other dial types it stays null
     * unless filled in.
     */
    private String fromAgentName;//转接/咨询来源坐席

    public String getCallID() {
        return callID;
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getCallType() {
        return callType;
    }

    public int getCallResult() {
        return callResult;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getBridgeTime() {
        return bridgeTime;
    }

    public String getCustomerNick() {
        return customerNick;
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

    public int getDialType() {
        return dialType;
    }

    public String getFromAgentName() {
        return fromAgentName;
    }
}
