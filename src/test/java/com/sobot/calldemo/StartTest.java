package com.sobot.calldemo;

import com.sobot.callsdk.activity.SobotCallActivity;
import com.sobot.callsdk.v6.fragment.SobotCallV6Fragment;
import com.sobot.testing.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void v6AgentStartsWithPasswordOnTheV6Home() throws Exception {
        startWith(V6_ACCOUNT, V6_PASSWORD, "外呼任务");
        SobotCallActivity activity = device.top(SobotCallActivity.class);
        assertNotNull(activity);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SobotCallV6Fragment);
    }
}
