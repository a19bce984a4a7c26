/*
 * Exercises SobotLoginTools and the login store directly under Robolectric, without the app's
 * screens. SobotCommonApi.init selects a host key, and the saved login, host and service info are
 * kept under that key. The first test saves a login and checks its account match, its expiry
 * between 11 and 13 hours, its separation by host key, and that setting a null user clears
 * everything. The second test runs a real login request against a PlatformStandIn on free ports,
 * then checks which menu codes CallPermissionManager grants, and that turning the new switch off
 * denies them.
 */
package com.sobot.common;

import android.app.Application;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.Loopback;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.db.HostManager;
import com.sobot.common.login.db.LoginUserManager;
import com.sobot.common.login.db.ServiceInfoManager;
import com.sobot.common.login.model.HostModel;
import com.sobot.common.login.model.LoginUserEntity;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.platform.PlatformStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved login (12-hour expiry, kept per host set, cleared on log-out) and the permissions its menus give. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SobotLoginToolsTest {

    /**
     * Both fields hold singletons shared by the two tests. Each test therefore calls init with its
     * own host key, so saved data does not mix.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SobotLoginTools tools = SobotLoginTools.getInstance();

    @Test
    public void savedLoginHoldsTwelveHoursUnderItsOwnHostsUntilLogOut() {
        SobotCommonApi.init(app, "hosts-a");
        LoginUserEntity user = new LoginUserEntity();
        user.setToken("tk-1");
        user.setLoginAccount("a@example");
        tools.setServiceInfo(new SobotServiceInfoModel());
        tools.setLoginUser(user);
        // A login counts only for the account it was saved under.
        assertTrue(tools.isLogin("a@example"));
        assertFalse(tools.isLogin("b@example"));

        // One hour in ms. 11 h ago (39,600,000 ms) is still within the 12 h limit; 13 h ago
        // (46,800,000 ms) is past it.
        long hour = 3600 * 1000L;
        user.setLogin_time(System.currentTimeMillis() - 11 * hour);
        LoginUserManager.getInstance().insert(user);
        assertTrue(tools.isLogin("a@example"));
        user.setLogin_time(System.currentTimeMillis() - 13 * hour);
        LoginUserManager.getInstance().insert(user);
        assertFalse(tools.isLogin("a@example"));

        // Under another host key there is no saved user; switching back finds the same token
        // again.
        SobotCommonApi.init(app, "hosts-b");
        assertNull(tools.getLoginUser());
        SobotCommonApi.init(app, "hosts-a");
        assertEquals("tk-1", tools.getLoginUser().getToken());

        HostModel host = new HostModel();
        // The host is only stored here and never requested.
        host.setHost("http://127.0.0.1:1/");
        tools.setHostModel(host);
        assertNotNull(HostManager.getInstance().getHost());
        // Setting a null user logs out: host, service info and user are all cleared.
        tools.setLoginUser(null);
        assertNull(HostManager.getInstance().getHost());
        assertNull(ServiceInfoManager.getInstance().getInfo());
        assertNull(LoginUserManager.getInstance().getCurUser());
    }

    @Test
    public void permissionsAreTheMenuCodesOfTheLoginAnswerWhileTheNewSwitchIsOn() throws Exception {
        SobotCommonApi.init(app, "hosts-p");
        Properties properties = new Properties();
        properties.putAll(System.getProperties());
        // Port 0 lets each server take any free port, so parallel runs don't clash.
        properties.setProperty("platform.stomp.port", "0");
        properties.setProperty("platform.openapi.port", "0");
        properties.setProperty("platform.callapi.port", "0");
        PlatformStandIn platform = PlatformStandIn.start(properties);
        try {
            List<SobotResultCode> codes = new ArrayList<>();
            // The token is one the platform accepts. The callback only records the result code,
            // and the wait below lets it arrive.
            tools.getLoginUserInfo(this, app, platform.openApiHost(), "tk6-liming-7f3a9c51", "", (code, msg, obj) -> codes.add(code));
            assertTrue(Loopback.waitUntil(() -> !codes.isEmpty(), 5000));
            assertEquals(SobotResultCode.CODE_SUCCEEDED, codes.get(0));
        } finally {
            // Stopped in finally, so the ports close even when an assertion fails.
            platform.stop();
        }
        // Codes from the login answer's menus are granted. A code they don't hold is refused, and
        // so is an empty code.
        assertTrue(CallPermissionManager.isHasPermission("app-cccv6-dht-dht"));
        assertTrue(CallPermissionManager.isHasPermission("cccv6-thxq-khxx"));
        assertTrue(CallPermissionManager.isHasPermission("cccv6-dht"));
        assertFalse(CallPermissionManager.isHasPermission("scc-dht"));
        assertFalse(CallPermissionManager.isHasPermission(""));

        // The switch is read at the time of each check, so turning it off on the same service info
        // denies a code that was just granted.
        tools.getServiceInfo().setNewBossSwitch(0);
        assertFalse(CallPermissionManager.isHasPermission("app-cccv6-dht-dht"));
    }
}
