package com.sobot.callsdk.sip.callback;

/**
 * 通话状态回调。
 * 
 */
public class SobotPhoneCallback {
	/***
	 *  被拒接
	 */
	public void rejected() {
	};

	/***
	 * 电话打进来了
	 */
	public void incomingCall(String jsep, boolean isCallPhone) {
	}
	/***
	 * 电话接通了
	 */
	public void callConnected() {
	}

	/***
	 * 电话结束了
	 */
	public void callEnd() {
	}

}
