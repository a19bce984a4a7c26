/*
 * Covers the v6 call home before and after signing in. The sign-in screen's choices of extension,
 * starting status, queues and answer mode must all reach the platform's agent record. The status
 * menu moves the agent between ready, not ready with a reason, and offline. The sign-in info
 * screen changes the codec and signs out, and the chosen caller-ID rule shows on both home and the
 * dial pad.
 */
package com.sobot.callsdk.v6.call;

import com.sobot.platform.PlatformState;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The v6 call home, signing in, the status, the sign-in info and the outbound caller-ID rule. */
public class V6SignInTest extends V6CallTestCase {

    @Test
    public void homeShowsTheOfflineTitleAndBothTabs() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        expect("[sobot_text_title] 呼叫中心");
        expect("[sobot_call_title_login] 签入");
        expect("当前未签入，签入后才能接听和拨打电话");
        expect("[tv_call_custom_name] 刘女士");
        device.tap("text:外呼任务");
        // The task tab's list loads after the switch, so a fixed pause comes before the check.
        device.waitMs(700);
        expect("618大促回访");
    }

    @Test
    public void appAnsweringRegistersTheChosenExtensionThroughJanusWithTheChosenStatusAndQueues() throws Exception {
        openSignIn();
        device.tap("tv_ext_num");
        // Typing 600 filters the extension list down to matches, and 6003 is then picked from it.
        device.type("et_ext", "600");
        expect("[tv_ext] 6003");
        device.tap("text:6003");
        expect("[tv_ext_num] 6003");
        device.tap("tv_state");
        // Choosing 小休 as the starting status signs the agent in as not ready, which the asserts
        // below read as reason code 11.
        device.tap("text:小休");
        device.tap("tv_can_group");
        expect("[tv_group_name] 会员专线");
        device.tap("text:会员专线");
        // Confirming the queue dialog puts the chosen queue's name on the sign-in screen before
        // signing in.
        device.tap("btn_confirm");
        expect("[tv_can_group] 会员专线");
        device.tap("btn_login_call");
        expect("[sobot_call_title_status] 小休");
        expect("[sobot_call_title_more] 更多");
        PlatformState.Agent agent = agent();
        assertEquals("webrtc", agent.phoneType); // the platform takes it only from a registered extension
        assertEquals("6003", agent.bindExt);
        assertEquals("11", agent.reasonCode);
        assertEquals(Arrays.asList("Q01", "Q03"), agent.queues);
    }

    @Test
    public void phoneAnsweringTakesATypedMobileOfThreeToSixteenDigits() throws Exception {
        openSignIn();
        device.tap("tv_type");
        device.tap("text:手机");
        expect("[tv_mobile] 13912345678");
        device.tap("tv_mobile");
        // Two digits fail the three-to-sixteen digit rule, so the dialog stays open with its
        // error; the eleven-digit number then passes.
        device.type("et_phone", "12");
        device.tap("btn_confirm");
        expect("[tv_error_text] 请输入3到16位数字的号码");
        device.type("et_phone", "13800001111");
        device.tap("btn_confirm");
        expect("[tv_mobile] 13800001111");
        device.tap("btn_login_call");
        expect("[sobot_call_title_status] 空闲");
        // Mobile answering binds the typed number as the agent's pstn phone instead of an
        // extension.
        assertEquals("pstn", agent().phoneType);
        assertEquals("13800001111", agent().bindMobile);
    }

    @Test
    public void theStatusMenuSetsBusyReasonsFreeAndOffline() throws Exception {
        signIn();
        device.tap("sobot_call_title_status");
        device.tap("text:小休");
        expect("[sobot_call_title_status] 小休");
        // 小休 sets not ready with reason 11, 空闲 sets ready, and 离线 signs the agent out, which
        // brings back the sign-in button.
        until("小休", () -> PlatformState.STATE_NOT_READY.equals(agent().agentState) && "11".equals(agent().reasonCode));
        device.tap("sobot_call_title_status");
        device.tap("text:空闲");
        until("free", () -> PlatformState.STATE_READY.equals(agent().agentState));
        expect("[sobot_call_title_status] 空闲");
        device.tap("sobot_call_title_status");
        device.tap("text:离线");
        expect("[sobot_call_title_login] 签入");
        until("offline", () -> PlatformState.STATE_OFFLINE.equals(agent().agentState));
    }

    @Test
    public void signInInfoChangesTheSpeechCodecAndGoesOffline() throws Exception {
        signIn();
        device.tap("sobot_call_title_more");
        expect("[tv_code] Opus");
        expect("[tv_group] 售前咨询");
        device.tap("tv_code");
        // The codec is sent on choosing it, and the pause lets it reach the platform before the
        // info screen is closed and reopened.
        device.tap("text:G.711 alaw");
        device.waitMs(300);
        device.back();
        device.tap("sobot_call_title_more");
        expect("[tv_code] G.711 alaw"); // read back from the platform's extension list
        // Going offline asks for confirmation, and the right-hand button confirms it.
        device.tap("btn_outline");
        expect("确定要离线吗");
        device.tap("sobot_h4_btn_right");
        expect("[sobot_call_title_login] 签入");
        until("offline", () -> PlatformState.STATE_OFFLINE.equals(agent().agentState));
    }

    @Test
    public void theChosenCallerIdRuleIsKeptByThePlatform() throws Exception {
        signIn();
        // The default caller-ID rule is shown until another one is chosen.
        expect("[tv_mobile] 默认外显号码");
        device.tap("tv_mobile");
        expect("[call_rules_name] 指定外显号码");
        // Choosing the specified-number rule opens its number list, and the number picked becomes
        // the caller ID on both home and the dial pad.
        device.tap("text:指定外显号码");
        expect("[call_rules_name] 4008001234");
        device.tap("text:4008001234");
        expect("[tv_mobile] 4008001234");
        device.tap("ll_open_keyword");
        expect("[sobot_text_title] 拨号");
        expect("[tv_mobile] 4008001234");
    }
}
