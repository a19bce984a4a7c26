/*
 * Code and display name of one busy-reason option.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 坐席繁忙状态（忙碌原因）。
 */
public class SobotBusyStatusEntity implements Serializable {

    private String code;//状态编码
    private String name;//状态名称
}
