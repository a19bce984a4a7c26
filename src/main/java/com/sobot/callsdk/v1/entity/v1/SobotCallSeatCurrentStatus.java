/*
 * Snapshot of an agent's current status from the older API. Every field is a String, so codes such
 * as direction and callWay must be compared as text with equals. agentStatus is the only field
 * with a setter, so it is the only value that can change after parsing.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 旧版坐席当前状态：agentStatus 为状态编码，callWay 2 SIP、3 手机；direction 1 呼出、0 呼入。
 */
public class SobotCallSeatCurrentStatus implements Serializable {

    private String agentStatus;//坐席状态
    private String direction;//呼叫方向
    private String callWay;//接听方式
    private String callout;//是否外呼 0:是
    private String agentNumber;//坐席号码
    private String userPhone;//客户号码

    public String getAgentStatus() {
        return agentStatus;
    }

    public void setAgentStatus(String agentStatus) {
        this.agentStatus = agentStatus;
    }

    public String getDirection() {
        return direction;
    }

    public String getCallWay() {
        return callWay;
    }

    public String getCallout() {
        return callout;
    }

    public String getAgentNumber() {
        return agentNumber;
    }

    public String getUserPhone() {
        return userPhone;
    }
}
