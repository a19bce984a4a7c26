/*
 * One contact row in an outbound task, keyed by campaignId and recordId. Name, numbers, dial count
 * and state have setters, so a row can be updated in place without refetching, while the ids and
 * area are read-only.
 */
package com.sobot.callbase.model;

import java.io.Serializable;

/**
 * 外呼任务下的联系人：state 0 未执行、1 执行中、2 已接通。
 */
public class CallTaskDetailsModel implements Serializable {

    private String campaignId;//任务id
    private String recordId;//联系人记录id
    private String contactName;//联系人姓名
    private String screenNumber;//显示号码
    private String encryptCustomerNumber;//加密号码
    private String area;//号码归属地
    /**
     * Primitive int, so a missing field deserializes as 0.
     */
    private int dialCount;//拨打次数
    /**
     * Held as a plain int with no range check; a value outside 0 to 2 is stored unchanged.
     */
    private int state;//状态

    public String getCampaignId() {
        return campaignId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public void setScreenNumber(String screenNumber) {
        this.screenNumber = screenNumber;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public void setEncryptCustomerNumber(String encryptCustomerNumber) {
        this.encryptCustomerNumber = encryptCustomerNumber;
    }

    public String getArea() {
        return area;
    }

    public int getDialCount() {
        return dialCount;
    }

    public void setDialCount(int dialCount) {
        this.dialCount = dialCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
