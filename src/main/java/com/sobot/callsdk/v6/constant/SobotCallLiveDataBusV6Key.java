/*
 * Holds string constants used as event keys for refreshing the recent-call list and the
 * unexecuted, executing and all-task lists, for call release, and for call rule changes.
 */
package com.sobot.callsdk.v6.constant;

/**
 * 全局的事件定义
 */
public interface SobotCallLiveDataBusV6Key {
    /**
     * 刷新最近通话
     */
    String SOBOT_ACTION_REFRESH_LAST_CALL = "sobot_action_refresh_last_call";

    /**
     * 刷新待执行任务
     */
    String SOBOT_ACTION_REFRESH_UNEXECUTED_TASK = "sobot_action_refresh_unexecuted_task";
    /**
     * Companion key to the unexecuted-task refresh action. It differs from that action key only by
     * its _tag suffix, and the executing and all-task keys follow the same pattern.
     */
    String SOBOT_ACTION_REFRESH_UNEXECUTED_TASK_TAG = "sobot_action_refresh_unexecuted_task_tag";

    /**
     * 刷新执行中任务
     */
    String SOBOT_ACTION_REFRESH_EXECUTED_TASK = "sobot_action_refresh_executed_task";
    String SOBOT_ACTION_REFRESH_EXECUTED_TASK_TAG = "sobot_action_refresh_executed_task_tag";

    /**
     * 刷新全部任务
     */
    String SOBOT_ACTION_REFRESH_ALL_TASK = "sobot_action_refresh_all_task";
    String SOBOT_ACTION_REFRESH_ALL_TASK_TAG = "sobot_action_refresh_all_task_tag";

    /**
     * 通话释放事件
     */
    String SOBOT_ACTION_CALL_RELEASED = "sobot_action_call_released";

    /**
     * 通话变更规则
     */
    String SOBOT_CALL_CHANGE_RULES = "sobot_call_change_rules";
}
