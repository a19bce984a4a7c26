package com.sobot.callsdk.v6.listener;

/**
 * 任务明细页的各个列表把联系人数量报给宿主 Activity，用于更新标签上的数字。
 */
public interface CallTaskDetailsCountListener {

    /**
     * 未执行的联系人数量
     */
    void onUpdateTaskUnexecutedCount(int count);

    /**
     * 已执行的联系人数量
     */
    void onUpdateTaskExecutedCount(int count);
}
