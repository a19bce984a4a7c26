/*
 * Base of the app's UI tests. Before each test it starts a PlatformStandIn on free ports and boots
 * the demo app on a Device. After each test it stops the platform and resets the app's quick-tap
 * guard. The helpers build on one another: signIn calls openSignIn, which calls startWith, which
 * calls initSdk, which types the platform's hosts into the start screen. expect and until both
 * poll for 8 s and fail with a dump of the screen.
 */
package com.sobot.testing;

import com.sobot.callbase.utils.CallFastClickUtils;
import com.sobot.platform.PlatformStandIn;
import com.sobot.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh platform stand-in (free ports, its own data) and the device stand-in booting the
 * demo app from its manifest, as the start command does. Each test class runs in its own JVM (pom.xml), so the
 * SDK's singletons start clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    /**
     * Logins the platform accepts, for the V6 and V1 agents.
     */
    protected static final String V6_ACCOUNT = "liming@callcenter.example";
    protected static final String V6_PASSWORD = "Liming@2024";
    protected static final String V1_ACCOUNT = "wangfang@callcenter.example";
    protected static final String V1_PASSWORD = "Wangfang@2024";

    /**
     * Both are created fresh for every test.
     */
    protected PlatformStandIn platform;
    protected Device device;

    @Before
    public void startPlatformAndApp() throws Exception {
        Properties properties = new Properties();
        // System properties are copied first, so settings given on the command line reach the
        // platform; the ports below are then forced to 0, meaning any free port.
        properties.putAll(System.getProperties());
        properties.setProperty("platform.stomp.port", "0");
        properties.setProperty("platform.openapi.port", "0");
        properties.setProperty("platform.callapi.port", "0");
        properties.setProperty("platform.customer.answerMs", "600");
        platform = PlatformStandIn.start(properties);
        // Set before the device boots, so the app's first requests already run with it.
        platform.useTrustStoreInThisJvm();
        device = new Device().boot();
    }

    /**
     * Activities that the test finished are destroyed (as the device does some hundreds of ms later) before the next
     * test; the app's guard against quick repeated taps forgets its last tap, as the next test's clock starts again.
     */
    @After
    public void stopPlatform() throws Exception {
        device.waitMs(400);
        platform.stop();
        // lastClickTime is a static field, hence the null target.
        Field lastClick = CallFastClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // 0 makes the next test's first tap never count as a quick repeat, even though its clock
        // starts again near zero.
        lastClick.setLong(null, 0);
    }

    /** Waits (up to 8 s) until the screen shows text, else fails with the screen. */
    protected void expect(String text) throws InterruptedException {
        if (!device.waitFor(text, 8000)) {
            throw new AssertionError("expected \"" + text + "\" on\n" + device.screen());
        }
    }

    /** Waits (up to 8 s) until the platform's state meets the condition. */
    protected void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 160 polls × 50 ms = 8 s.
        for (int i = 0; i < 160; i++) {
            // The condition is read while holding the state object's lock. The wait itself is
            // outside the lock, so the platform is never blocked by a test that is waiting.
            synchronized (platform.state()) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            device.waitMs(50);
        }
        throw new AssertionError("the platform never saw: " + what + "\n" + device.screen());
    }

    /** The start screen's init, with the stand-in's three hosts typed in. */
    protected void initSdk() {
        // The ports are only known once the platform has started, so the hosts are typed in for
        // each test.
        device.type("host", platform.openApiHost());
        device.type("host2", platform.callApiHost());
        device.type("host3", platform.stompUri());
        device.tap("ac_demo_init_tv");
    }

    /** Init, then start with account and password; waits until the call screen shows text. */
    protected void startWith(String account, String password, String expected) throws Exception {
        initSdk();
        device.type("account", account);
        device.type("password", password);
        device.tap("ac_demo_start_tv");
        // Same wait as expect, with the same 8 s and screen dump.
        if (!device.waitFor(expected, 8000)) {
            throw new AssertionError("expected \"" + expected + "\" on\n" + device.screen());
        }
    }

    /** Logs in as the v6 agent 李明 and opens the sign-in screen from the home's title. */
    protected void openSignIn() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        device.tap("sobot_call_title_login");
        // The screen has loaded once the extension number shows.
        expect("[tv_ext_num] 6001");
        expect("[tv_type] App"); // the answer modes have come
    }

    /** Signs in with the sign-in screen's defaults: free, answering in the app (WebRTC, extension 6001). */
    protected void signIn() throws Exception {
        openSignIn();
        device.tap("btn_login_call");
        // The title's status reads idle once the sign-in has gone through.
        expect("[sobot_call_title_status] 空闲");
    }
}
