/*
 * Exercises the demo's start screen against the test platform. It covers the checks made before a
 * start, the hosts taken on init, starting with a password, a token or the application context,
 * and logging out. Starting opens SobotCallActivity, and its first fragment tells which home the
 * account got. Logout is checked both in the SDK's login state and in the platform's token table.
 */
package com.sobot.calldemo;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.activity.SobotCallActivity;
import com.sobot.callsdk.v6.fragment.SobotCallV6Fragment;
import com.sobot.common.login.SobotLoginTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start screen: init, start with password or token, log out, and the checks before a start. */
public class StartTest extends DemoTestCase {

    @Test
    public void startNeedsInitAnAccountAndACredential() throws Exception {
        // The checks run in order: init first, then an account, then a password or token; each
        // attempt stops at the first one missing.
        device.tap("ac_demo_start_tv");
        await("请先初始化SDK后再启动");
        device.tap("ac_demo_init_tv");
        await("SDK初始化成功");
        device.tap("ac_demo_start_tv");
        await("账号不能为空");
        device.type("account", V6_ACCOUNT);
        device.tap("ac_demo_start_tv");
        await("密码或者token至少一个不能为空");
        assertNotNull(device.top(SobotCallStartActivity.class));
    }

    @Test
    public void initTakesTheHostsOnlyWhenTheApiHostsStartWithHttp() throws Exception {
        // Only the first host field is wrong, yet the toast appears and the call host from the
        // second field is not taken either.
        device.type("host", "ftp://127.0.0.1/");
        device.type("host2", platform.callApiHost());
        device.type("host3", platform.stompUri());
        device.tap("ac_demo_init_tv");
        await("请输入http或者https开头的域名");
        assertFalse(SobotCallBaseUrl.getCallApiHost().equals(platform.callApiHost()));
        initSdk();
        await("SDK初始化成功");
        assertEquals(platform.openApiHost(), SobotCallBaseUrl.getOpenApiHost());
        assertEquals(platform.callApiHost(), SobotCallBaseUrl.getCallApiHost());
        assertEquals(platform.stompUri(), SobotCallBaseUrl.getStompSocketUri());
    }

    @Test
    public void wrongPasswordFailsAndTheRightOneOpensTheV6Home() throws Exception {
        initSdk();
        device.type("account", V6_ACCOUNT);
        device.type("password", "Wrong@2024");
        device.tap("ac_demo_start_tv");
        // A failed login gives nothing to await, so a fixed wait lets the request finish before
        // checking that nothing changed.
        device.waitMs(1500);
        assertNotNull(device.top(SobotCallStartActivity.class));
        assertFalse(SobotLoginTools.getInstance().isLogin());
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        assertTrue(homeFragment() instanceof SobotCallV6Fragment);
    }

    @Test
    public void tokenStartsTheAgentItBelongsTo() throws Exception {
        initSdk();
        device.type("account", V6_ACCOUNT);
        device.type("token", "tk6-liming-7f3a9c51");
        device.tap("ac_demo_start_tv");
        await("外呼任务");
        assertTrue(homeFragment() instanceof SobotCallV6Fragment);
        // The token alone decides the agent, so the session belongs to A6001.
        assertEquals("A6001", SobotLoginTools.getInstance().getServiceInfo().getServiceId());
    }

    @Test
    public void aStartWithTheApplicationContextOpensTheHome() throws Exception {
        initSdk();
        // Started from the application context rather than an activity, the home still opens.
        ZCSobotCallApi.startWithAcount(RuntimeEnvironment.getApplication(), V6_ACCOUNT, V6_PASSWORD, null);
        await("外呼任务");
    }

    @Test
    public void logOutEndsTheSessionOnThePlatform() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        // The platform's token table maps tokens to agent ids; logging out must remove A6001's
        // entry.
        assertTrue(platform.state().tokens.containsValue("A6001"));
        device.back();
        device.tap("ac_demo_logout_tv");
        until(() -> SobotLoginTools.getInstance().getLoginUser() == null);
        assertFalse(platform.state().tokens.containsValue("A6001"));
    }

    private Object homeFragment() {
        return device.top(SobotCallActivity.class).getSupportFragmentManager().getFragments().get(0);
    }
}
