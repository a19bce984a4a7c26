/*
 * Carries one STOMP message envelope as plain strings: the message id, server instance, session,
 * agent status payloads, client type, content and error text. Nothing is parsed here.
 * agentCallStatusInfo and agentStatusInfo hold the named objects as text, which a caller must
 * decode separately. toString prints every field.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

public class CallStompMsgModel implements Serializable {
    /**
     * The message id and content share their field names with CallCurrentStatusModel.
     */
    private String stompMessageID;// 消息id
    private String currentInstanceId; //当前服务器实例的id
    private String simpSessionId;//simpSessionId:连接对应的SessionId
    private String agentCallStatusInfo;//坐席所在技能组详细信息(SobotAgentCallStatusInfo)
    private String agentStatusInfo;//坐席状态信息(SobotAgentStatusInfo)
    /**
     * clientType is a String, so the codes 1 to 4 arrive as text such as "4", not as numbers.
     */
    private String clientType;//终端类型：1： WebSocket ；2： 坐席易  ； 3： 坐席助理； 4：手机呼叫中心
    private String stompMessageContent;//内容
    private String errorMessage;//错误信息

    public String getStompMessageID() {
        return stompMessageID;
    }

    public void setStompMessageID(String stompMessageID) {
        this.stompMessageID = stompMessageID;
    }

    public String getCurrentInstanceId() {
        return currentInstanceId;
    }

    public void setCurrentInstanceId(String currentInstanceId) {
        this.currentInstanceId = currentInstanceId;
    }

    public String getSimpSessionId() {
        return simpSessionId;
    }

    public void setSimpSessionId(String simpSessionId) {
        this.simpSessionId = simpSessionId;
    }

    public String getAgentCallStatusInfo() {
        return agentCallStatusInfo;
    }

    public void setAgentCallStatusInfo(String agentCallStatusInfo) {
        this.agentCallStatusInfo = agentCallStatusInfo;
    }

    public String getAgentStatusInfo() {
        return agentStatusInfo;
    }

    public void setAgentStatusInfo(String agentStatusInfo) {
        this.agentStatusInfo = agentStatusInfo;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getStompMessageContent() {
        return stompMessageContent;
    }

    public void setStompMessageContent(String stompMessageContent) {
        this.stompMessageContent = stompMessageContent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Builds one line with all eight fields in declaration order, each value in single quotes.
        // A null field appears as 'null', because string concatenation turns null into that text.
        return "CallStompMsgModel{" +
                "stompMessageID='" + stompMessageID + '\'' +
                ", currentInstanceId='" + currentInstanceId + '\'' +
                ", simpSessionId='" + simpSessionId + '\'' +
                ", agentCallStatusInfo='" + agentCallStatusInfo + '\'' +
                ", agentStatusInfo='" + agentStatusInfo + '\'' +
                ", clientType='" + clientType + '\'' +
                ", stompMessageContent='" + stompMessageContent + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
