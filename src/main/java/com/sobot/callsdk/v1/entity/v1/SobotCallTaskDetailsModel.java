/*
 * One contact under an outbound task of the older API, read-only after parsing. hiddenFlag and
 * contactTimes are primitives, so a contact whose data lacks them reads 0 for each instead of
 * null.
 */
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

    public String getTaskName() {
        return taskName;
    }

    public String getCallNO() {
        return callNO;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public String getServiceGroupId() {
        return serviceGroupId;
    }

    public int getContactTimes() {
        return contactTimes;
    }
}
