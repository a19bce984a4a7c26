/*
 * Base class for the demo app's tests. It tears the SDK's login and init state down after each
 * test and adds waits that fail with a dump of the screen.
 */
package com.sobot.calldemo;

import com.sobot.callsdk.ZCSobotCallApi;
import com.sobot.callsdk.utils.SobotApplication;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.testing.AppTestCase;

import org.junit.After;

import java.util.function.BooleanSupplier;

/** The demo's tests: each test starts like a new process (the SDK's singletons outlive a test in one JVM). */
public abstract class DemoTestCase extends AppTestCase {

    /**
     * Disconnects, clears the stored login and resets the init flag, so the next test finds the
     * SDK uninitialised and logged out.
     */
    @After
    public void endProcess() {
        ZCSobotCallApi.disConnnet(device.top());
        SobotLoginTools.getInstance().clearLoginInfo();
        SobotApplication.getmInstance().put("sobot_call_key_init", false);
    }

    protected void await(String text) throws InterruptedException {
        if (!device.waitFor(text, 8000)) {
            throw new AssertionError("expected \"" + text + "\" on\n" + device.screen());
        }
    }

    protected void until(BooleanSupplier condition) throws InterruptedException {
        // 160 rounds of 50 ms wait about 8 seconds, the same as await; the check after the loop
        // catches a condition met during the last wait.
        for (int i = 0; i < 160 && !condition.getAsBoolean(); i++) {
            device.waitMs(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met on\n" + device.screen());
        }
    }

    /** An interface-test row that opens the second screen: types the parameters (null keeps the example), runs it. */
    protected void call(String row, String params, String expected) throws InterruptedException {
        device.tap(row);
        if (params != null) {
            device.type("h11_et_params", params);
        }
        device.tap("h11_tv_request");
        await(expected);
        device.back();
    }
}
