package com.sobot.callsdk.v6.task;

import com.sobot.testing.AppTestCase;

/** The v6 agent on the task tab: helpers shared by the outbound-task tests. */
public abstract class TaskTestCase extends AppTestCase {

    protected void expect(String text) throws InterruptedException {
        if (!device.waitFor(text, 8000)) {
            throw new AssertionError("expected \"" + text + "\" on\n" + device.screen());
        }
    }

    /** Logs in as the v6 agent, signs in when asked, and opens the task 618大促回访 (its unexecuted tab). */
    protected void openTask(boolean signIn) throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        if (signIn) {
            device.tap("sobot_call_title_login");
            expect("btn_login_call");
            device.waitMs(1000); // the sign-in button ignores a tap within a second of the last one
            device.tap("btn_login_call");
            expect("[sobot_call_title_status] 空闲");
        }
        device.tap("text:外呼任务");
        expect("618大促回访");
        device.tap("text:618大促回访");
        expect("未执行 3");
        expect("黄磊");
    }

    /** Switches the pager to the tab titled text; its smooth scroll ends within 600 ms. */
    protected void tab(String text, String shows) throws Exception {
        device.tap("text:" + text);
        device.waitMs(700);
        expect(shows);
    }
}
