/*
 * Runs the v1 call screens against the test platform for agent A1001. It covers dialling from the
 * dialer, the microphone check before a call, hang-ups in the phone answer mode, and inbound SIP
 * calls that are answered or rejected. Each test signs in first, then drives the UI and reads the
 * platform's record of the call through call() and agent(). The platform moves its legs on by
 * itself over time, so the fixed waits give it room before a check.
 */
package com.sobot.callsdk.v1;

import android.Manifest;
import android.widget.TextView;

import com.sobot.platform.PlatformState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialling out, the outbound call screen and an inbound SIP call, for the agent signed in over SIP. */
public class V1CallTest extends V1TestCase {

    @Test
    public void dialsOutAndTheCallScreenFollowsDialingTalkingAndHangUp() throws Exception {
        home();
        signInSip();
        device.tap("sobot_call_title_more");
        device.tap("text:拨号");
        device.waitMs(1000); // the dialer looks up the agent's group meanwhile
        device.tap("ll_call");
        // With no digits entered, the call button only shows a toast.
        expect("toast: 请输入电话号码");
        // Keys 1, 3, 8, 11, 1, 3, 3 enter 1380133, with ll_num_11 typing 0; delete drops the last
        // 3 and key 2 makes 1380132.
        for (String key : new String[]{"1", "3", "8", "11", "1", "3", "3"}) {
            device.tap("ll_num_" + key);
        }
        device.tap("ll_delete");
        device.tap("ll_num_2");
        expect("[tv_user_phone_number] 1380132");
        device.tap("ll_call");
        expect("[tv_status] 呼叫中");
        // the platform rings the agent's SIP phone first (it answers by itself), then the customer, with the
        // agent's group on the call
        device.waitMs(300);
        PlatformState.Call call = call();
        assertNotNull(call);
        assertEquals("1380132", call.otherDN);
        // The group the dialer looked up travels with the call as attached data.
        assertEquals("G101", call.attachedData.get("groupId"));
        assertTrue(call.agentLegUp);
        // the customer answers (600 ms); the polled status shows the call, the phone's leg runs the timer
        expect("[tv_status] 00:00:0");
        assertEquals("talking", call().stage);
        // the timer keeps time with the clock through the status polls of the call
        int started = seconds();
        device.waitMs(6000);
        // The ints widen to doubles here, so the timer may be one second off the six seconds
        // waited.
        assertEquals(6, seconds() - started, 1);
        device.tap("iv_hang_up");
        expect("== SobotCallNumberActivity");
        until("the call ended", () -> agent().call == null);
        assertNull(call());
        // A hung-up answered call leaves the agent in after-call work.
        assertEquals(PlatformState.STATE_AFTER_CALL_WORK, agent().agentState);
    }

    @Test
    public void withoutTheMicrophoneTheCallScreenAsksAndPlacesNoCall() throws Exception {
        home();
        signInSip();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        device.tap("sobot_call_title_more");
        device.tap("text:拨号");
        device.tap("ll_num_1");
        // Cleared just before the tap, so the log holds only what this tap and the screen it opens
        // send.
        ShadowLog.clear();
        device.tap("ll_call");
        expect("== SobotCallNumberActivity");
        device.waitMs(1000);
        // No call-out request went out for the number.
        assertFalse(ShadowLog.getLogsForTag("sobot_net").stream().anyMatch(log -> log.msg.contains("appAgentCallOut")));
    }

    /** The call screen's timer in seconds. */
    private int seconds() {
        // Splits the HH:MM:SS text; for example 00:01:05 gives 0 * 3600 + 1 * 60 + 5 = 65.
        String[] time = ((TextView) device.find("tv_status")).getText().toString().split(":");
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
    }

    @Test
    public void onThePhoneEachCallEndsOnHangUpAndTheStatusComesBack() throws Exception {
        home();
        signIn("tv_answer_mode_phone", "13812345678", "空闲", "空闲(手机)");
        // Counted from here, because earlier history would otherwise add to the per-round count.
        int historyBefore = platform.state().callHistory.size();
        for (int i = 1; i <= 3; i++) {
            device.tap("sobot_call_title_more");
            device.tap("text:拨号");
            for (String key : new String[]{"1", "3", "8", "1"}) {
                device.tap("ll_num_" + key);
            }
            device.tap("ll_call");
            expect("[tv_status] 呼叫中");
            device.waitMs(300);
            assertNotNull(call());
            // hung up at once: the screen closes, and its request goes out and is answered before the screen is gone
            device.tap("iv_hang_up");
            device.back();
            device.waitMs(500);
            assertNull(call());
            // Logs are not cleared between rounds, so after round i there are exactly i successful
            // hang-up lines.
            assertEquals(i, ShadowLog.getLogsForTag("sobot_log").stream().filter(log -> log.msg.equals("====v1挂断====code==000000")).count());
            expect("[sobot_call_title_status] 空闲(手机)");
            assertEquals(i, platform.state().callHistory.size() - historyBefore);
        }
    }

    @Test
    public void anInboundSipCallRingsAndIsAnsweredOnTheCallScreen() throws Exception {
        home();
        signInSip();
        assertNotNull(platform.incomingCall("13800138001"));
        expect("[tv_status] 振铃中");
        expect("接听");
        assertEquals("ringing", call().stage);
        // answering on the SIP phone is what the platform hears
        device.tap("iv_accept");
        device.waitMs(300);
        assertEquals("talking", call().stage);
        expect("[tv_nick] 陈先生");
        expect("[tv_status] 00:00:0");
        device.tap("iv_hang_up");
        expect("[sobot_call_title_status] 后处理(SIP话机)");
        assertNull(call());
        PlatformState.Call ended = platform.state().callHistory.get(platform.state().callHistory.size() - 1);
        // An answered call keeps a nonzero answer time in the history.
        assertTrue(ended.answerTime > 0);
    }

    @Test
    public void anInboundCallHungUpWhileRingingEndsUnanswered() throws Exception {
        home();
        signInSip();
        platform.incomingCall("13900210002");
        expect("[tv_status] 振铃中");
        device.tap("iv_hang_up");
        until("the ringing call ended", () -> agent().call == null);
        expect("[sobot_call_title_status] 空闲(SIP话机)");
        assertNull(call());
        PlatformState.Call ended = platform.state().callHistory.get(platform.state().callHistory.size() - 1);
        assertEquals(0, ended.answerTime);
        // Rejected while ringing, the call was never answered, so the agent is ready again rather
        // than in after-call work.
        assertEquals(PlatformState.STATE_READY, agent().agentState);
    }
}
