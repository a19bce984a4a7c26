/*
 * Signs in an English-language account and checks the home and sign-in screens in English. It then
 * signs out through the demo screen and signs in the v6 account to check that the same screens are
 * in Chinese again, so the first agent's language is not kept.
 */
package com.sobot.callsdk.v6.call;

import com.sobot.common.login.SobotLoginTools;

import org.junit.Test;

/** The agent's language reaches the SDK's screens: English for an en agent, Chinese again for a zh agent after her. */
public class V6LanguageTest extends V6CallTestCase {

    @Test
    public void anEnglishAgentSeesEnglishAndAChineseAgentAfterHerChinese() throws Exception {
        startWith("emma@callcenter.example", "Emma@2024", "Outbound tasks");
        expect("[sobot_call_title_login] Sign in");
        device.tap("sobot_call_title_login");
        expect("[tv_ext_num] 6007");
        expect("Answer mode");
        device.back();
        // Two backs leave the sign-in screen and the call home for the demo screen, where the
        // log-out button is.
        device.back();
        device.tap("ac_demo_logout_tv");
        // The next sign-in waits until the login user has been cleared.
        until("the log-out", () -> SobotLoginTools.getInstance().getLoginUser() == null);
        device.type("account", V6_ACCOUNT);
        device.type("password", V6_PASSWORD);
        device.tap("ac_demo_start_tv");
        expect("外呼任务");
        device.tap("sobot_call_title_login");
        expect("接听方式");
    }
}
