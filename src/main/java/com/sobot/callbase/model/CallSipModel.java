/*
 * Deserialized SIP account record. Number, password and server address can be replaced through
 * setters. serverScheme has only a getter and is held as a string, so any check must compare it
 * with "2" as text.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * SIP 注册信息：分机号、密码、服务器地址；serverScheme 为 "2" 时走 SIP 电话。
 */
public class CallSipModel implements Serializable {

    private String agentNumber;//分机号
    private String agentPwd;//分机密码
    private String serverIP;//SIP 服务器地址
    private String serverScheme;//接听方式 2:SIP

    public String getAgentNumber() {
        return agentNumber;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    public String getAgentPwd() {
        return agentPwd;
    }

    public void setAgentPwd(String agentPwd) {
        this.agentPwd = agentPwd;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getServerScheme() {
        return serverScheme;
    }
}
