/*
 * Holds one contact of an outbound task and exposes it through getters only. No code here assigns
 * a field, so an unset string reads as null and dialCount reads as 0. Because it is Serializable,
 * it can be put into an Intent or a Bundle.
 */
package com.sobot.callsdk.v1.entity;

import java.io.Serializable;

/**
 * 外呼任务下的联系人（任务详情列表的一行）。
 */
public class SobotCallTaskDetailsEntity implements Serializable {

    private String campaignId;//任务id
    private String recordId;//联系人记录id
    private String contactName;//联系人姓名
    private String screenNumber;//显示号码
    private String encryptCustomerNumber;//加密号码
    private int dialCount;//拨打次数

    public String getCampaignId() {
        return campaignId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public String getEncryptCustomerNumber() {
        return encryptCustomerNumber;
    }

    public int getDialCount() {
        return dialCount;
    }
}
