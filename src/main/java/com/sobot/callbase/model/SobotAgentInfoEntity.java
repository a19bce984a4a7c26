/*
 * Both values are kept as strings, so codes compare as text.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 重连后恢复的坐席状态：agentState 为坐席状态，reasonCode 为离开码。
 */
public class SobotAgentInfoEntity implements Serializable {

    private String agentState;//坐席状态
    private String reasonCode;//离开码
}
