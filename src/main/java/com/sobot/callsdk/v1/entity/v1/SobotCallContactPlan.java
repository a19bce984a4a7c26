/*
 * Holds one contact plan in plain mutable fields, each with a getter and a setter and no checks,
 * so any value, including null, can be stored. planTime and remindTime are strings even though the
 * class comment gives them units, so callers must parse them before comparing them or working out
 * a reminder. For example, a remindTime of 10 means the reminder falls 600 seconds before
 * planTime.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 联系计划：planTime 为计划时间（秒），remindTime 为提前提醒的分钟数。
 */
public class SobotCallContactPlan implements Serializable {

    private String id;//计划id
    private String taskName;//计划名称
    private String customerPhoneNo;//客户号码
    private int hiddenFlag;//号码隐藏方式
    private String planTime;//计划时间
    private String remindTime;//提前提醒分钟数
    private String remarks;//备注

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getCustomerPhoneNo() {
        return customerPhoneNo;
    }

    public void setCustomerPhoneNo(String customerPhoneNo) {
        this.customerPhoneNo = customerPhoneNo;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
