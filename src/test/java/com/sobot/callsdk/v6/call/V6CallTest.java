/*
 * Exercises outbound and inbound calls end to end: each test signs in, drives the UI by view id
 * and then waits with until for the simulated platform state to agree. The agent's call is read
 * under the platform state's lock, and lastCall reads the newest history entry once a call has
 * been released. A call is followed from dialling through ringing, talking, the in-call controls
 * and the float to hang-up. Then comes the after-call wrap-up, whose extend, complete and set-busy
 * actions change the agent's platform state.
 */
package com.sobot.callsdk.v6.call;

import android.content.Context;
import android.media.AudioManager;

import com.sobot.callsdk.v6.activity.CallNumberActivity;
import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.platform.PlatformState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Dialling, the outbound and inbound call screens, the in-call controls and the wrap-up. */
public class V6CallTest extends V6CallTestCase {

    /**
     * Takes the last entry of the platform's call history under the same lock as call(), so it is
     * meant for use after at least one call has ended; on an empty history it would ask for index
     * -1.
     */
    private PlatformState.Call lastCall() {
        synchronized (platform.state()) {
            return platform.state().callHistory.get(platform.state().callHistory.size() - 1);
        }
    }

    /** Dials 13800138001 (陈先生) and waits until the customer answers. */
    private void talkToChen() throws Exception {
        dial("13800138001");
        expect("[tv_nick] 陈先生");
        expect("[tv_num] 8613800138001");
        expect("通话中");
    }

    @Test
    public void aShortNumberIsRefusedAndTheChosenCountryCodeLeadsTheNumber() throws Exception {
        signIn();
        dial("12");
        // Two digits are below the three-digit minimum, so the call is refused with a toast and
        // the pad stays open with its default 86 code.
        expect("toast: 请输入3到16位数字的号码");
        expect("[tv_code] 86 中国");
        device.tap("ll_code");
        // Choosing Hong Kong replaces 86, and the platform then sees the code placed before the
        // typed digits: 852 + 61234567 gives 85261234567, with no 86.
        device.tap("text:中国香港  +852");
        expect("[tv_code] 852 中国香港");
        device.type("tv_user_phone_number", "61234567");
        device.tap("iv_accept");
        assertNotNull(device.top(CallStatusActivity.class));
        until("the call to 85261234567", () -> agent().call != null && "85261234567".equals(agent().call.otherDN));
    }

    @Test
    public void anOutboundCallRingsTheAgentsWebRtcPhoneThenTheCustomerAndHangsUp() throws Exception {
        signIn();
        dial("13800138001");
        // Ringing is shown while the agent's own phone and then the customer are rung, and the
        // customer's name follows once the call connects.
        expect("[tv_status] 振铃中");
        expect("[tv_nick] 陈先生");
        expect("通话中");
        assertTrue(call().agentLegUp); // answered by the app's WebRTC phone
        assertEquals("talking", call().stage);
        device.tap("ll_hang_up");
        // The call must be released on the platform before the screen is checked; the history then
        // holds the dialled number with its 86 prefix.
        until("the call released", () -> agent().call == null);
        assertNull(device.top(CallStatusActivity.class));
        assertEquals("8613800138001", lastCall().otherDN);
    }

    @Test
    public void anInboundCallIsAnsweredAndTheNextOneRejected() throws Exception {
        signIn();
        platform.incomingCall("13900210002");
        expect("[tv_nick] 刘女士");
        expect("[tv_num] 13900210002");
        device.tap("call_accept_ll");
        expect("通话中");
        until("the call answered", () -> agent().call != null && "talking".equals(agent().call.stage));
        device.tap("ll_hang_up");
        // An answered inbound call ends in wrap-up, which is completed and awaited until the agent
        // is ready, so the second call arrives with the agent free.
        expect("完成整理");
        device.tap("tv_complete");
        until("free again", () -> PlatformState.STATE_READY.equals(agent().agentState));

        platform.incomingCall("13800138001");
        expect("[tv_nick] 陈先生");
        // Rejecting from the incoming screen ends the call unanswered, so its history entry keeps
        // an answerTime of 0.
        device.tap("call_hang_up_ll");
        until("the call rejected", () -> agent().call == null);
        assertNull(device.top(CallStatusActivity.class));
        assertEquals(0, lastCall().answerTime);
        assertEquals(PlatformState.STATE_READY, agent().agentState); // no wrap-up after a call never answered
    }

    @Test
    public void inCallControlsReachThePlatformAndTheCallFloatsAndComesBack() throws Exception {
        signIn();
        talkToChen();
        device.tap("tv_mute");
        // Mute and hold are each awaited on the platform, so every next tap starts from a
        // confirmed state.
        until("muted", () -> call().muted);
        device.tap("tv_hold");
        until("held", () -> call().held);
        expect("保持中");
        device.tap("tv_keyword");
        device.tap("ll_num_5");
        // On this keypad ll_num_12 is the # key: 5 and then # give the digits 5#, which the
        // platform collects as DTMF.
        device.tap("ll_num_12");
        expect("[tv_keyword_number] 5#");
        until("the DTMF digits", () -> "5#".equals(call().dtmf.toString()));
        device.tap("tv_keyword");
        device.tap("tv_on_speakerphone");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone is local audio rather than platform state, so it is checked on the
        // system AudioManager.
        assertTrue(audio.isSpeakerphoneOn());

        device.tap("iv_retract");
        assertNull(device.top(CallStatusActivity.class));
        assertNotNull(device.top(CallNumberActivity.class));
        // After retracting, the number pad's status bar still shows the held state and reopens the
        // call screen when tapped.
        expect("[tv_call_statue] 保持中");
        device.tap("tv_call_statue");
        assertNotNull(device.top(CallStatusActivity.class));
        expect("[tv_nick] 陈先生");
        expect("[tv_num] 8613800138001");

        // Hanging up with the survey invitation releases the call and marks its history entry as
        // sent to the satisfaction survey.
        device.tap("tv_hung_invite");
        until("the customer sent to the survey", () -> agent().call == null && lastCall().satisfactionSent);
        assertNull(device.top(CallStatusActivity.class));
    }

    @Test
    public void theWrapUpIsExtendedCompletedOrEndedBusy() throws Exception {
        signIn();
        talkToChen();
        device.tap("ll_hang_up");
        expect("[tv_call_statue] 话后处理");
        until("after-call work", () -> PlatformState.STATE_AFTER_CALL_WORK.equals(agent().agentState));
        device.type("tv_user_phone_number", "13800138001");
        device.tap("iv_accept");
        expect("toast: 当前状态不可切换"); // the app's status is 4: no call during the wrap-up
        device.tap("iv_expand");
        // The wrap-up end time is read before extending, so the wait can check that it moved by
        // exactly 60000 ms.
        long end = agent().acwEndTime;
        device.tap("tv_extend");
        expect("toast: 已延长话后处理时间60秒");
        until("the wrap-up extended", () -> agent().acwEndTime == end + 60000);
        device.tap("tv_complete");
        until("free again", () -> PlatformState.STATE_READY.equals(agent().agentState));
        // A short pause lets the wrap-up label leave the screen after the platform turns ready.
        device.waitMs(100);
        assertFalse(device.screen().contains("话后处理"));

        // The pad still holds the number typed during wrap-up, so accepting now calls it.
        device.tap("iv_accept");
        expect("通话中");
        device.tap("ll_hang_up");
        expect("[tv_call_statue] 话后处理");
        device.tap("iv_expand");
        device.tap("tv_set_busy");
        // Set busy ends the wrap-up as not ready with reason code 2, which the home title then
        // shows as do-not-disturb.
        until("busy", () -> PlatformState.STATE_NOT_READY.equals(agent().agentState) && "2".equals(agent().reasonCode));
        device.back();
        expect("[sobot_call_title_status] 请勿打扰");
    }
}
