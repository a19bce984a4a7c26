/*
 * Adds call-specific data to the SobotAbstractEventAgent type: the call id, the third-party DN and
 * its role, and the other agent's role in a two-way call. It also carries the wrap-up duration,
 * the caller and trunk numbers, and a call-type code. All values go in and out through plain
 * accessors with no checks.
 */
package com.sobot.callbase.model;

public class SobotCallEvent extends SobotAbstractEventAgent{
    /**
     * 	
     *	额外信息如下:
	 *	用户号码 : ANI = "callerPhone", string
	 *	中继号码 : DNIS = "diedNumber", string
     */
    private String callID;
    /**
     * thirdDN starts as an empty string rather than null, and because it is protected, subclasses
     * can read it directly. The other strings stay null until set.
     */
    protected String thirdDN = "";
    /**
     * wrapUpDuration defaults to 0 and is stored as given by its setter.
     */
    private int wrapUpDuration;
    private String otherDNRole; //双向电话时，被叫坐席的呼叫角色
    private String thirdDNRole; // 三方电话, 第三方坐席的呼叫角色
    private String ANI;// 用户号码
    private String DNIS;// 中继号码
    private String callType;// 呼叫类型 1:普通用户呼叫坐席 2:坐席内部呼叫 3:坐席呼用户KEY(68) 4:三方呼叫 5:改打电话坐席回呼坐席请求
    public String getCallID() {
        return callID;
    }
    public void setCallID(String callID) {
        this.callID = callID;
    }
    public String getOtherDNRole() {
        return otherDNRole;
    }
    public void setOtherDNRole(String otherDNRole) {
        this.otherDNRole = otherDNRole;
    }
    public String getThirdDN() {
        return thirdDN;
    }
    public void setThirdDN(String thirdDN) {
        this.thirdDN = thirdDN;
    }
    public String getThirdDNRole() {
        return thirdDNRole;
    }
    public void setThirdDNRole(String thirdDNRole) {
        this.thirdDNRole = thirdDNRole;
    }
    public int getWrapUpDuration() {
        return wrapUpDuration;
    }
    public void setWrapUpDuration(int wrapUpDuration) {
        this.wrapUpDuration = wrapUpDuration;
    }
    public String getANI() {
        return ANI;
    }
    public void setANI(String ANI) {
        this.ANI = ANI;
    }
    public String getDNIS() {
        return DNIS;
    }
    public void setDNIS(String DNIS) {
        this.DNIS = DNIS;
    }
    public String getCallType() {
        return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

}
