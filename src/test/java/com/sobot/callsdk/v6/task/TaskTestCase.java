/*
 * Shared steps for the task tests, built on AppTestCase's login helpers: openTask logs in (signing
 * in if asked), opens one task and waits for its Unexecuted tab to load; tab switches the pager
 * and waits out its scroll. gone waits on the wall clock with a deadline, while appTimePasses
 * waits on the app's clock.
 */
package com.sobot.callsdk.v6.task;

import android.os.SystemClock;

import com.sobot.testing.AppTestCase;

/** The v6 agent on the task tab: helpers shared by the outbound-task tests. */
public abstract class TaskTestCase extends AppTestCase {

    /** Logs in as the v6 agent, signs in when asked, and opens the task 618大促回访 (its unexecuted tab). */
    protected void openTask(boolean signIn) throws Exception {
        // Signing in passes through the sign-in screen and ends on the home; otherwise the agent
        // is only logged in.
        if (signIn) {
            signIn();
        } else {
            startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        }
        device.tap("text:外呼任务");
        expect("618大促回访");
        device.tap("text:618大促回访");
        // The tab's count and a row are both awaited, so the list has loaded and not only the tab
        // titles.
        expect("未执行 3");
        expect("黄磊");
    }

    /** Switches the pager to the tab titled text; its smooth scroll ends within 600 ms. */
    protected void tab(String text, String shows) throws Exception {
        device.tap("text:" + text);
        // Measured on the app's clock, which the pager's scroll also follows: 700 ms outlasts the
        // 600 ms scroll.
        appTimePasses(700);
        expect(shows);
    }

    /** Waits (up to 8 s) until the screen no longer shows text. */
    protected void gone(String text) throws InterruptedException {
        // A wall-clock deadline, so the wait ends even if the app's clock does not advance.
        long end = System.currentTimeMillis() + 8000;
        while (device.screen().contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still \"" + text + "\" on\n" + device.screen());
            }
            device.waitMs(50);
        }
    }

    /** Waits until ms of the app's clock have passed (on a busy machine it runs slower than the wall clock). */
    protected void appTimePasses(long ms) throws InterruptedException {
        // SystemClock.uptimeMillis is the clock Robolectric gives the app, so this waits for the
        // app's own time, not the machine's.
        long until = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < until) {
            device.waitMs(50);
        }
    }
}
