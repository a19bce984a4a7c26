/*
 * Id and display name of one queue in a status response.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 坐席状态里的技能组（队列）信息。
 */
public class SobotAgentStatusQueueInfo implements Serializable {

    private String queueID;//队列id
    private String queueName;//队列名称
}
