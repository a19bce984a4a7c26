package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 旧版外呼任务下的联系人。
 */
public class SobotCallTaskDetailsModel implements Serializable {

    private String taskDetailId;//联系人id
    private String taskName;//任务名称
    private String callNO;//号码
    private int hiddenFlag;//号码隐藏方式
    private String serviceGroupId;//技能组id
    private int contactTimes;//联系次数

    public String getTaskDetailId() {
        return taskDetailId;
    }

    public void setTaskDetailId(String taskDetailId) {
        this.taskDetailId = taskDetailId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getCallNO() {
        return callNO;
    }

    public void setCallNO(String callNO) {
        this.callNO = callNO;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public String getServiceGroupId() {
        return serviceGroupId;
    }

    public void setServiceGroupId(String serviceGroupId) {
        this.serviceGroupId = serviceGroupId;
    }

    public int getContactTimes() {
        return contactTimes;
    }

    public void setContactTimes(int contactTimes) {
        this.contactTimes = contactTimes;
    }
}
