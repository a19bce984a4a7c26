package com.sobot.callsdk.v1;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Call records and a record's details; adding and editing a customer; contact plans; adding and editing a plan
 * and its reminder; a task's details and its dialog.
 */
public class V1WorkTest extends V1TestCase {

    private void openFromMore(String item, String shows) throws Exception {
        device.tap("sobot_call_title_more");
        device.tap("text:" + item);
        expect(shows);
    }

    @Test
    public void recordsShowCallsAndADetailAddsTheUnknownCallerAsCustomer() throws Exception {
        home();
        openFromMore("通话记录", "[tv_content] 13800177777");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[tv_content] 陈先生") && screen.contains("[tv_icon] 呼出")
                && screen.contains("[tv_time] 昨天 15:20"));
        device.tap("call_record_tv_detail#1");
        expect("[tv_title_tel] 陈先生");
        // the customer and the call list come in two answers, in either order
        expect("[tv_duration] 3分30秒");
        expect("[tv_duration] 未接通");
        device.back();
        device.tap("call_record_tv_detail#6");
        expect("[tv_title_tel] 13800177777");
        device.tap("sobot_tv_right");
        expect("[sobot_text_title] 新建客户");
        device.type("et_user_nike", "钱先生");
        device.type("et_user_email", "qian@");
        device.tap("tv_commit_user");
        expect("toast: 请输入正确的邮箱");
        device.type("et_user_email", "qian@mail.example");
        device.tap("tv_commit_user");
        expect("toast: 保存成功");
        expect("== SobotCallRecordDetailsActivity");
        device.back();
        device.tap("call_record_tv_detail#6");
        expect("[tv_title_tel] 钱先生");
    }

    @Test
    public void taskDetailsCallAContactAndTheDialogEditsTheCustomerAndAddsAPlan() throws Exception {
        home();
        signIn("tv_answer_mode_phone", "13812345678", "空闲", "空闲(手机)");
        // an expired task's contacts offer no call and no dialog
        device.tap("text:端午问候");
        expect("[call_task_name] 13800138001");
        assertFalse(device.screen().contains("[call_task_btn]"));
        device.tap("text:13800138001");
        assertFalse(device.screen().contains("sobot_h4_btn_right"));
        device.back();

        device.tap("text:老客户回访");
        expect("[call_task_details_times] 2");
        // a contact's row calls it as the task's call
        device.tap("text:13800138001");
        device.tap("sobot_h4_btn_right");
        expect("== SobotCallStatusActivity");
        device.waitMs(300);
        assertEquals("13800138001", call().otherDN);
        assertEquals("T101", call().attachedData.get("taskId"));
        assertEquals("TD10101", call().attachedData.get("taskDetailId"));
        device.tap("iv_hang_up");
        // pulled down, the list counts the call
        device.swipe("sobot_rv_record_list", 0, 500);
        expect("[call_task_details_times] 3");
        device.tap("call_task_btn#2");
        expect("[btn_call_up_task_tel] 13900210002");
        device.tap("sobot_btn_custom");
        expect("[et_user_nike] 刘女士");
        assertTrue(device.screen().contains("[sobot_text_title] 编辑客户"));
        device.type("et_user_nike", "刘晓燕女士");
        device.tap("tv_commit_user");
        expect("toast: 保存成功");
        expect("== SobotV1CallTaskDetailsActivity");
        device.tap("call_task_btn#2");
        device.tap("sobot_btn_custom");
        expect("[et_user_nike] 刘晓燕女士");
        device.back();

        device.tap("call_task_btn#4");
        expect("[btn_call_up_task_tel] 15057100005");
        device.tap("sobot_btn_plan");
        expect("[sobot_text_title] 新建联系计划");
        device.type("contact_play_name", "周先生冰箱回访");
        device.tap("contact_play_remind");
        device.tap("text:提前3小时");
        expect("[contact_play_remind] 提前3小时");
        device.tap("sobot_tv_right");
        expect("toast: 已保存");
        JsonObject plan = platform.v1Plans().get(platform.v1Plans().size() - 1);
        assertEquals("老客户回访", plan.get("taskIdName").getAsString());
        assertEquals("TD10104", plan.get("taskDetailId").getAsString());
        device.back();
        // plans come by time: the new one, due now, first
        openFromMore("联系计划", "[tv_content] 15057100005");
        device.tap("tv_detail#1");
        expect("[contact_play_name] 周先生冰箱回访");
        assertTrue(device.screen().contains("[contact_play_remind] 提前3小时"));
    }

    @Test
    public void plansAreEditedDeletedBySwipeAndCalled() throws Exception {
        home();
        signIn("tv_answer_mode_phone", "13812345678", "空闲", "空闲(手机)");
        openFromMore("联系计划", "[tv_content] 13800138001");
        // edit the first plan: title and reminder; its time goes out as text and comes back the same
        device.tap("tv_detail#1");
        expect("[contact_play_remind] 提前5分钟");
        String time = ((TextView) device.find("contact_play_appointment")).getText().toString();
        device.type("contact_play_name", "回访陈先生空调维修");
        device.tap("contact_play_remind");
        device.tap("text:提前1小时");
        device.tap("sobot_tv_right");
        expect("toast: 已保存");
        expect("== SobotCallPlanActivity");
        device.waitMs(800); // the list reloads
        device.tap("tv_detail#1");
        expect("[contact_play_name] 回访陈先生空调维修");
        assertTrue(device.screen().contains("[contact_play_remind] 提前1小时"));
        assertEquals(time, ((TextView) device.find("contact_play_appointment")).getText().toString());
        device.back();

        // a short swipe springs back; a longer one to the left shows the second row's delete button
        device.swipe("tv_content#2", -20, 0);
        device.waitMs(400);
        assertFalse(device.screen().contains("删除"));
        device.swipe("tv_content#2", -150, 0);
        device.waitMs(400);
        expect("删除");
        device.tap("text:删除");
        expect("toast: 已删除");
        device.back();
        openFromMore("联系计划", "[tv_content] 13800138001");
        assertFalse(device.screen().contains("13900210002"));

        // a row calls its number
        device.tap("text:13800138001");
        device.tap("sobot_h4_btn_right");
        expect("== SobotCallStatusActivity");
        device.waitMs(300);
        assertEquals("13800138001", call().otherDN);
        device.tap("iv_hang_up");
    }
}
