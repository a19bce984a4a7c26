/*
 * Shared base for the v6 call tests: agent() and call() read agent A6001 and its call from the
 * simulated platform, and dial drives the home keypad. The after-test hook tears down the app's
 * statics, so one test's call service, STOMP connection and floating windows cannot leak into the
 * next test.
 */
package com.sobot.callsdk.v6.call;

import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.callsdk.sip.SobotSipUtils;
import com.sobot.platform.PlatformState;
import com.sobot.testing.AppTestCase;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;


/** The v6 agent 李明 (A6001, extension 6001) on the call screens: helpers shared by the call tests. */
public abstract class V6CallTestCase extends AppTestCase {

    /**
     * The app's process ends with each test: its call service, STOMP and Janus connections and floating windows go
     * with it (their statics outlive the test here; a STOMP client left connected would reconnect into the next one).
     */
    @After
    public void endTheAppsProcess() throws Exception {
        // The call service is stopped first and the device settled, so its shutdown work has run
        // before the STOMP client is disconnected.
        SobotSipUtils.stopService(true, RuntimeEnvironment.getApplication());
        device.settle();
        SobotStompClient.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        // These three tags are the floating windows the call screens open, and each is destroyed
        // by its tag.
        for (String tag : new String[]{"call_status", "call_float_incoming_notice", "call_tip_float"}) {
            SobotFloatWindow.destroy(tag);
        }
    }

    protected PlatformState.Agent agent() {
        return platform.state().agent("A6001");
    }

    /** The agent's call on the platform, or null. */
    protected PlatformState.Call call() {
        // The call field is read under the platform state's monitor, the same one lastCall locks
        // on.
        synchronized (platform.state()) {
            return agent().call;
        }
    }

    /** From the home's dial button: types the number and calls it once the country code (86) has come. */
    protected void dial(String number) throws Exception {
        device.tap("ll_open_keyword");
        // Waiting for the 86 code first means the keypad has finished loading before the number is
        // typed.
        expect("[tv_code] 86 中国");
        device.type("tv_user_phone_number", number);
        device.tap("iv_accept");
    }
}
