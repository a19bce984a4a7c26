/*
 * Read-only outbound task of the older API, filled only by parsing. status, taskStartTime and
 * taskEndTime are primitives, so a task whose data lacks them reads 0 for each, which puts it in
 * the not-started state with no start limit.
 */
package com.sobot.callsdk.v1.entity.v1;

import java.io.Serializable;

/**
 * 旧版外呼任务：status 0 未开始、2 执行中、其它已过期；taskStartTime 为 0 表示不限时，时间为毫秒。
 */
public class SobotCallTaskModel implements Serializable {

    private String taskId;//任务id
    private String taskName;//任务名称
    private int status;//任务状态
    private long taskStartTime;//开始时间
    private long taskEndTime;//结束时间

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getStatus() {
        return status;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public long getTaskEndTime() {
        return taskEndTime;
    }
}
