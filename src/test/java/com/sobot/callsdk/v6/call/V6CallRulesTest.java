/*
 * Drives the call screens through the shared sign-in and dial helpers, then checks what the screen
 * shows and what the simulated platform state records. It covers a mobile-answering call that is
 * retracted to the float and reopened. It also covers a dial the platform refuses, which leaves no
 * call, and status or sign-out taps refused while a call is in progress.
 */
package com.sobot.callsdk.v6.call;

import com.sobot.callsdk.activity.SobotCallActivity;
import com.sobot.callsdk.v6.activity.CallStatusActivity;
import com.sobot.platform.PlatformState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** What the call jobs rest on: the phone-answering call screen, error events and states that refuse a change. */
public class V6CallRulesTest extends V6CallTestCase {

    @Test
    public void aPhoneAnsweringAgentsCallShowsTheCustomerAndComesBackFromTheFloat() throws Exception {
        openSignIn();
        // Switches the answer mode to the mobile phone before signing in, so the call is taken on
        // the phone rather than in the app.
        device.tap("tv_type");
        device.tap("text:手机");
        device.tap("btn_login_call");
        expect("[sobot_call_title_status] 空闲");
        dial("13800138001");
        // The screen asks the agent to answer on the phone, and the customer's number carries the
        // 86 prefix that the dial helper's country code adds.
        expect("请使用手机接听");
        expect("[tv_num] 8613800138001");
        expect("通话中");
        device.tap("iv_retract");
        device.tap("tv_call_statue");
        assertNotNull(device.top(CallStatusActivity.class));
        expect("[tv_nick] 陈先生");
        expect("[tv_num] 8613800138001");
    }

    @Test
    public void anUnreachableNumberGetsATipAndHangingUpGetsThePlatformsRefusal() throws Exception {
        signIn();
        dial("*123");
        expect("[tv_message] 号码拨打错误，请检查号码后重试");
        // The platform rejected the number, so no call exists for the agent, and the hang-up tap
        // then meets the platform's no-call refusal.
        assertNull(call());
        device.tap("ll_hang_up");
        expect("toast: 当前没有通话");
        assertNull(device.top(CallStatusActivity.class));
    }

    @Test
    public void neitherTheStatusNorGoingOfflineChangesDuringACall() throws Exception {
        signIn();
        dial("13800138001");
        expect("通话中");
        device.tap("iv_retract");
        // Going back from the number pad after retracting lands on the home screen, where the
        // status title and the sign-out button are.
        device.back();
        assertNotNull(device.top(SobotCallActivity.class));
        device.tap("sobot_call_title_status");
        expect("toast: 当前正在通话中，请稍后再试");
        device.tap("sobot_call_title_more");
        device.tap("btn_outline");
        expect("toast: 当前正在通话中，请稍后再试");
        // Both refused taps left the agent ready and the call still talking, so neither change
        // reached the platform.
        assertEquals(PlatformState.STATE_READY, agent().agentState);
        assertEquals("talking", call().stage);
    }
}
