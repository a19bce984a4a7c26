/*
 * Walks the demo's interface-test rows through the shared call helper, where each row opens the
 * second screen. Results are checked on screen and in the platform's state or the stored
 * preferences. The rows depend on their order: init and login must come before sign-in, and the
 * call version is set before the start screen is used.
 */
package com.sobot.calldemo;

import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callsdk.activity.SobotCallActivity;
import com.sobot.callsdk.utils.CallSharedPreferencesUtils;
import com.sobot.callsdk.v1.fragment.SobotCallFragment;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The interface-test screen and its second screen, call version and language from its rows. */
public class InterfaceTest extends DemoTestCase {

    @Test
    public void rowsInitLogInSignInQueryAndResetThroughTheSecondScreen() throws Exception {
        device.tap("ac_demo_tnterface_tv");
        // Before login the status row answers 请先登录; after login the same row shows the agent's
        // status.
        call("rl_9", null, "请先登录");
        call("rl_1", "{\"openApiHost\":\"" + platform.openApiHost() + "\",\"callApiHost\":\"" + platform.callApiHost()
                + "\",\"stompSocketUri\":\"" + platform.stompUri() + "\"}", "SDK初始化成功");
        call("rl_2", "{\"loginUser\":\"" + V6_ACCOUNT + "\",\"loginPwd\":\"" + V6_PASSWORD + "\"}", "登录成功");
        call("rl_9", null, "小休");
        // thisQueues holds a JSON array written as a string, hence the escaped quotes inside it.
        call("rl_3", "{\"agentState\":\"1\",\"phoneType\":\"pstn\",\"bindMobile\":\"13912345678\",\"thisQueues\":\"[\\\"Q01\\\"]\"}", "签入成功");
        assertEquals("pstn", platform.state().agent("A6001").phoneType);
        device.tap("rl_11");
        await("签出成功");
        assertEquals("0", platform.state().agent("A6001").agentState);
    }

    @Test
    public void callVersionOneTurnsAV6AgentToTheV1Home() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        device.back();
        device.tap("ac_demo_tnterface_tv");
        call("rl_25", "{\"callVersion\":1}", "成功 1");
        call("rl_28", null, "callV6Flag 0");
        device.back();
        device.tap("ac_demo_start_tv");
        await("离线，点击签入");
        assertTrue(device.top(SobotCallActivity.class).getSupportFragmentManager().getFragments().get(0) instanceof SobotCallFragment);
        device.back();
        device.tap("ac_demo_tnterface_tv");
        call("rl_27", null, "成功 0");
    }

    @Test
    public void languageIsStoredAsLocaleAndCodeChineseForAnUnknownCode() throws Exception {
        device.tap("ac_demo_tnterface_tv");
        // Without parameters, the row's example sets en.
        call("rl_29", null, "成功 en");
        assertEquals(new Locale("en"), CallSharedPreferencesUtils.getInstance(device.top()).get("SobotLanguage", Locale.class));
        // An unknown code ja is stored as the zh locale, while the code string itself keeps ja.
        call("rl_29", "{\"language\":\"ja\"}", "成功 ja");
        assertEquals(new Locale("zh"), CallSharedPreferencesUtils.getInstance(device.top()).get("SobotLanguage", Locale.class));
        assertEquals("ja", CallBaseSharedPreferencesUtils.getInstance(device.top()).get("SobotLanguageStr", ""));
    }
}
