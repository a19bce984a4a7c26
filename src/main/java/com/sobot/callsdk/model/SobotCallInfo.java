package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * 拨号页的通话信息，经 Intent 的 "callInfo" 传入。
 */
public class SobotCallInfo implements Serializable {
}
