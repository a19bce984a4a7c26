/*
 * Places outbound calls to one task contact from the three places that offer a call button, and
 * checks that the task's counts and the row's call count follow each call. Every call goes through
 * talkAndHangUp, which waits for the call screen and the answer, hangs up, finishes the wrap-up
 * and lets the lists reload before the next step. The first test signs in so the agent is online.
 * The second test only logs in, so the agent is offline and the call is refused.
 */
package com.sobot.callsdk.v6.task;

import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.callsdk.v6.activity.CallTaskContactDetailActivity;
import com.sobot.callsdk.v6.activity.CallTaskDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Calling a task contact from a row, from the last-call bar and from the contact; refused while offline. */
public class TaskCallTest extends TaskTestCase {

    /**
     * Talks with the contact a moment, hangs up and completes the wrap-up, then lets the lists reload (they do 1 s
     * after a release); the task's screen is on top again.
     */
    private void talkAndHangUp(String number) throws Exception {
        // The call screen must be on top before anything is read. The number and the in-call label
        // are then waited for, within expect's 8 s, while the platform answers.
        assertNotNull(device.top(CallStatusActivity.class));
        expect("[tv_num] " + number);
        expect("通话中");
        device.tap("ll_hang_up");
        expect("完成整理");
        device.tap("tv_complete");
        // This is measured on the app's clock, not the wall clock, so the reload that the lists
        // run 1 s after a release has surely happened: 1000 ms plus a 200 ms margin.
        appTimePasses(1200);
    }

    @Test
    public void aContactIsCalledFromItsRowTheLastCallBarAndItsDetailsAndTheListsFollow() throws Exception {
        // Signing in makes the agent online, which is needed for a call to go out (compare the
        // offline test below).
        openTask(true);
        // by way of Executed: the All tab's page is rebuilt, and still counts each call once
        tab("已执行 3", "et_search_input_executed");
        tab("全部", "[tv_call_custom_name] 赵海涛");
        device.tap("iv_call_out#3");
        talkAndHangUp("13520200003");
        assertNotNull(device.top(CallTaskDetailsActivity.class));
        // The contact called had not been executed: before the call the tabs read 3 and 3, after
        // it 2 and 4.
        expect("未执行 2");
        expect("已执行 4");
        // After one call the row's call count is 1.
        expect("13520200003   广东 广州\n  [tv_call_out_name] 外呼次数\n  [tv_call_out_count] 1\n");
        // the last call's bar: call again, then the contact's details and its call button
        expect("[tv_customer_nick] 赵海涛");
        device.tap("tv_btn_recall");
        talkAndHangUp("13520200003");
        device.tap("tv_btn_details");
        assertNotNull(device.top(CallTaskContactDetailActivity.class));
        expect("[sobot_h9_tv_cusfield_value] 赵海涛");
        device.tap("iv_call_btn");
        talkAndHangUp("13520200003");
        // A call started from the details screen comes back to that screen, not to the task's
        // screen.
        assertNotNull(device.top(CallTaskContactDetailActivity.class));
        device.back();
        // Three calls to the same contact (row, last-call bar, details) bring its row's count to
        // 3.
        expect("13520200003   广东 广州\n  [tv_call_out_name] 外呼次数\n  [tv_call_out_count] 3\n");
    }

    @Test
    public void aCallIsRefusedWhileTheAgentIsOffline() throws Exception {
        // Logged in without signing in, so the agent is offline.
        openTask(false);
        device.tap("iv_call_out#1");
        expect("toast: 当前为离线或忙碌状态，无法呼叫");
        // No call screen opened; the task's screen is still on top.
        assertNotNull(device.top(CallTaskDetailsActivity.class));
    }
}
