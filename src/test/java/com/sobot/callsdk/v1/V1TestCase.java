/*
 * Shared base for the v1 tests. It starts as the v1 agent, signs in through the status title, and
 * reads the agent's and the call's records from the platform. After each test the SIP phone
 * service is destroyed if one is running.
 */
package com.sobot.callsdk.v1;

import com.sobot.callsdk.v1.sipphonelibrary.SobotPhoneService;
import com.sobot.platform.PlatformState;
import com.sobot.testing.AppTestCase;

import org.junit.After;

/** The v1 agent (王芳, SIP 8101, phone 13812345678) on the v1 call screens: helpers shared by the v1 tests. */
public abstract class V1TestCase extends AppTestCase {

    /** The app's process ends with each test: its SIP service goes down with it (its statics outlive the test here). */
    @After
    public void stopSipService() {
        // instance() is null when no test started the service; otherwise it is cast so that
        // onDestroy can be called.
        if (SobotPhoneService.instance() != null) {
            ((SobotPhoneService) SobotPhoneService.instance()).onDestroy();
        }
    }

    /** Starts as the v1 agent; the home task list shows once its first page has come. */
    protected void home() throws Exception {
        startWith(V1_ACCOUNT, V1_PASSWORD, "[call_task_name] 老客户回访");
    }

    /**
     * Signs in from the status title: the answer mode (its row's id; the chooser then shows the extension or phone
     * number), then the status; waits until the title shows it.
     */
    protected void signIn(String mode, String modeShows, String status, String title) throws Exception {
        device.tap("sobot_call_title_status");
        expect("接听方式");
        device.waitMs(800); // the chooser looks up the SIP extension first; it shows nothing until picked
        device.tap("sit_answer_mode");
        device.tap(mode);
        expect(modeShows);
        device.tap("sit_login_status");
        expect("[tv_name] " + status);
        device.tap("text:" + status);
        device.tap("tv_submit");
        expect("[sobot_call_title_status] " + title);
    }

    protected void signInSip() throws Exception {
        // SIP mode shows the extension 8101 in the chooser and the suffix SIP话机 in the title.
        signIn("tv_answer_mode_sip", "8101", "空闲", "空闲(SIP话机)");
    }

    protected PlatformState.Agent agent() {
        return platform.state().agent("A1001");
    }

    /** The agent's call on the platform, or null. */
    protected PlatformState.Call call() {
        // Reads under the state's monitor, so the read waits out any code synchronized on the same
        // state object.
        synchronized (platform.state()) {
            return agent().call;
        }
    }
}
