package com.sobot.callsdk.v6.task;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A13 the task tab and its search; A14 a task's All, Unexecuted and Executed tabs with their searches and filters. */
public class TaskListTest extends TaskTestCase {

    @Test
    public void taskTabListsTheAgentsCampaignsWithStatesAndSearchesByName() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        device.tap("text:外呼任务");
        expect("春节关怀回访");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[call_task_status] 未开始") && screen.contains("[call_task_status] 已完成"));
        assertTrue(screen, screen.contains("[call_task_time] 不限时间") && screen.contains("[call_tast_exexuted] 50%"));
        device.type("et_search_input", "会员");
        assertTrue(device.waitFor("[call_task_name] 会员续费提醒", 3000));
        device.waitMs(800);
        screen = device.screen();
        assertFalse(screen, screen.contains("618大促回访") || screen.contains("春节关怀回访"));
    }

    @Test
    public void taskDetailsTabsSearchByNumberOrNameAndFilterByAnswer() throws Exception {
        openTask(false);
        String screen = device.screen();
        assertTrue(screen, screen.contains("已执行 3") && screen.contains("孙丽") && !screen.contains("陈建国"));
        // the unexecuted tab searched by number, then by name
        device.type("et_search_input_unexecuted", "1380");
        expect("未执行 1");
        assertFalse(device.screen().contains("孙丽"));
        device.tap("tv_search_type");
        device.tap("text:姓名");
        device.type("et_search_input_unexecuted", "孙");
        expect("[tv_call_custom_name] 孙丽");
        assertFalse(device.screen().contains("黄磊"));
        // All: every contact; answered ones only
        tab("全部", "[tv_call_custom_name] 陈建国");
        device.tap("tv_search_answer_status");
        device.tap("text:已接听");
        expect("[tv_search_answer_status] 已接听");
        device.waitMs(800);
        screen = device.screen();
        assertTrue(screen, screen.contains("陈建国") && screen.contains("周强") && !screen.contains("刘晓燕") && !screen.contains("赵海涛"));
        // Executed: dialled but never answered
        tab("已执行 3", "et_search_input_executed");
        device.tap("tv_search_answer_status");
        device.tap("text:未接听");
        expect("[tv_search_answer_status] 未接听");
        device.waitMs(800);
        screen = device.screen();
        assertTrue(screen, screen.contains("刘晓燕") && !screen.contains("陈建国") && !screen.contains("孙丽"));
    }
}
