/*
 * Read-only view of one V6 outbound campaign: its id and name, state code, schedule window, and
 * contact progress.
 */
package com.sobot.callsdk.model;

import java.io.Serializable;

/**
 * V6 外呼任务：state 1 草稿、2 执行、3 暂停、4 结束、5 完成、6 归档；timed 0 为不限时，时间为毫秒。
 */
public class SobotCallTaskEntity implements Serializable {

    private String campaignId;//任务id
    private String campaignName;//任务名称
    private int state;//任务状态
    private int timed;//是否限定时间 0:不限
    /**
     * Start and end are independent fields; nothing here checks that end follows start or that
     * timed is non-zero when they are set.
     */
    private long scheduleStartTime;//开始时间
    private long scheduleEndTime;//结束时间
    private int contactRecordCount;//联系人数
    private int contactRecordExecuteCount;//已执行联系人数
    /**
     * A string supplied as is. It is not computed from the two counts above, so it can disagree
     * with them.
     */
    private String contactExecuteRate;//执行进度

    public String getCampaignId() {
        return campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public int getState() {
        return state;
    }

    public int getTimed() {
        return timed;
    }

    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    public int getContactRecordCount() {
        return contactRecordCount;
    }

    public int getContactRecordExecuteCount() {
        return contactRecordExecuteCount;
    }

    public String getContactExecuteRate() {
        return contactExecuteRate;
    }
}
