package com.sobot.callsdk.v6.task;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sobot.widget.refresh.layout.SobotRefreshLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The task tab and its search; a task's All, Unexecuted and Executed tabs with their searches and filters. */
public class TaskListTest extends TaskTestCase {

    @Test
    public void taskTabListsTheAgentsCampaignsByPagesWithStatesAndSearchesByName() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        tab("外呼任务", "春节关怀回访");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[call_task_status] 未开始") && screen.contains("[call_task_status] 已完成"));
        assertTrue(screen, screen.contains("[call_task_status] 已关闭") && screen.contains("[call_tast_exexuted] 50%"));
        // searching by name
        device.type("et_search_input", "大促");
        gone("会员续费提醒");
        assertTrue(device.screen().contains("[call_task_name] 618大促回访"));
        device.type("et_search_input", "");
        expect("会员续费提醒");
        // the agent has 21 tasks: a pull at the end of the first page of 20 loads the second
        RecyclerView list = (RecyclerView) device.find("sobot_rv_call_task");
        assertEquals(20, list.getAdapter().getItemCount());
        ((SobotRefreshLayout) device.find("sobot_srl_call")).autoLoadMore();
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 20; i++) {
            device.waitMs(50);
        }
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        expect("[call_task_name] 双十二预热");
    }

    @Test
    public void taskDetailsTabsSearchByNumberOrNameAndFilterByAnswer() throws Exception {
        openTask(false);
        expect("已执行 3");
        String screen = device.screen();
        assertTrue(screen, screen.contains("孙丽") && !screen.contains("陈建国"));
        // the unexecuted tab searched by number, then by name
        search("et_search_input_unexecuted", "1380");
        expect("未执行 1");
        assertFalse(device.screen().contains("孙丽"));
        device.tap("tv_search_type");
        device.tap("text:姓名");
        // no name holds 1380: the platform's empty page empties the tab and its count
        expect("暂无数据");
        assertFalse(device.screen().contains("未执行 1"));
        search("et_search_input_unexecuted", "孙");
        expect("[tv_call_custom_name] 孙丽");
        assertFalse(device.screen().contains("黄磊"));
        // All: every contact; answered ones only
        tab("全部", "[tv_call_custom_name] 陈建国");
        device.tap("tv_search_answer_status");
        device.tap("text:已接听");
        gone("刘晓燕");
        screen = device.screen();
        assertTrue(screen, screen.contains("陈建国") && screen.contains("周强") && !screen.contains("刘晓燕") && !screen.contains("赵海涛"));
        // Executed: dialled but never answered
        tab("已执行 3", "et_search_input_executed");
        device.tap("tv_search_answer_status");
        device.tap("text:未接听");
        gone("陈建国");
        screen = device.screen();
        assertTrue(screen, screen.contains("刘晓燕") && !screen.contains("陈建国") && !screen.contains("孙丽"));
    }

    /**
     * Types into a search box and, once its 500 ms pause has passed, presses the keyboard's search key (here the
     * frames Robolectric draws move the app's clock on faster than the wall clock, so the pause's own search can find
     * its 500 ms not yet passed).
     */
    private void search(String box, String text) throws InterruptedException {
        device.type(box, text);
        device.waitMs(600);
        ((TextView) device.find(box)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.settle();
    }
}
