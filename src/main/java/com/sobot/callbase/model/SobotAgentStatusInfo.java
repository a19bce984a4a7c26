/*
 * Holds an agent's current state as strings: phone type, event state, work status and leave reason
 * code. It also holds two lists of skill-group entries, one for the groups the agent logged into
 * and one for the groups the agent actually belongs to. Unlike the other models here, it has no
 * getJson method.
 */
package com.sobot.callbase.model;

import java.io.Serializable;
import java.util.List;

public class SobotAgentStatusInfo  implements Serializable {


    private String phoneType;//电话机类型
    private String agentState;//坐席事件状态
    private String workStatus;//工作状态
    private String reasonCode;//离开码ID
    /**
     * The login list and the belonging list can differ, so code that checks group membership must
     * read the right one. Both lists are null until set.
     */
    private List<SobotAgentStatusQueueInfo> agentLoginQueueInfos;//坐席登陆所在技能组信息
    private List<SobotAgentStatusQueueInfo> agentBelongInQueueInfos;//坐席真正所在的技能组信息

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getAgentState() {
        return agentState;
    }

    public void setAgentState(String agentState) {
        this.agentState = agentState;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    /**
     * Returns the stored list, not a copy; edits made through it change this object.
     */
    public List<SobotAgentStatusQueueInfo> getAgentLoginQueueInfos() {
        return agentLoginQueueInfos;
    }

    public void setAgentLoginQueueInfos(List<SobotAgentStatusQueueInfo> agentLoginQueueInfos) {
        this.agentLoginQueueInfos = agentLoginQueueInfos;
    }

    public List<SobotAgentStatusQueueInfo> getAgentBelongInQueueInfos() {
        return agentBelongInQueueInfos;
    }

    public void setAgentBelongInQueueInfos(List<SobotAgentStatusQueueInfo> agentBelongInQueueInfos) {
        this.agentBelongInQueueInfos = agentBelongInQueueInfos;
    }
}
