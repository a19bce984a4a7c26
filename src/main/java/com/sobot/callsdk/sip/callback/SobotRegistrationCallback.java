/*
 * Base class with empty registration hooks that subclasses override as needed.
 */
package com.sobot.callsdk.sip.callback;

/**
 * 注册回调接口。SIP用户注册成功、失败、注销。
 * 
 */
public class SobotRegistrationCallback {
	public void registrationOK() {
	}

	public void registrationFailed() {
	}

	public void registrationCleared() {
	}
}
