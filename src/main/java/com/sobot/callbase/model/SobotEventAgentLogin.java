/*
 * Concrete agent event that adds a state, a reason code and two result pairs: retCode/retMsg and
 * errorCode/errorMessage. All are read-only. agentState is an int, so a missing value reads as 0,
 * which is neither idle nor busy.
 */
package com.sobot.callbase.model;

/**
 * 坐席登录、状态变更与错误事件：agentState 1 空闲、2 忙碌；reasonCode 为状态编码。
 */
public class SobotEventAgentLogin extends SobotAbstractEventAgent {

    private int agentState;//坐席状态
    private String reasonCode;//状态编码
    private String retCode;//返回码
    private String retMsg;//返回信息
    private String errorCode;//错误码
    private String errorMessage;//错误信息

    public int getAgentState() {
        return agentState;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
