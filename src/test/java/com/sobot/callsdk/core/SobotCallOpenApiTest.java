package com.sobot.callsdk.core;

import android.app.Application;

import com.sobot.callbase.Loopback;
import com.sobot.callsdk.SobotCallOpenApi;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.utils.SobotCommonApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The STOMP requests that SobotCallOpenApi sends to /cc/app/request. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SobotCallOpenApiTest {

    @Test
    public void requestsCarryTheAgentAndTheirOwnFieldsAndFailWhileDisconnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SobotCommonApi.init(app, "open-api-test");
        List<SobotResultCode> results = new ArrayList<>();
        SobotResultBlock block = (code, msg, obj) -> results.add(code);
        Loopback.signInWith("app-cccv6-dht-dht");
        SobotCallOpenApi.agentReady(app, block);
        assertEquals(SobotResultCode.CODE_FAILED, results.get(0));

        Loopback.Stomp server = new Loopback.Stomp();
        try {
            Loopback.connectStomp(app, server);
            SobotCallOpenApi.agentNotReady(app, "2", block);
            SobotCallOpenApi.sendDtmf(app, "8", block);
            SobotCallOpenApi.finishCallAfterWork(app, block);
            assertTrue(Loopback.waitUntil(() -> results.size() == 4, 5000));
            assertEquals(SobotResultCode.CODE_SUCCEEDED, results.get(3));

            List<JSONObject> sent = new ArrayList<>();
            for (Loopback.Frame frame : server.await("SEND", 3)) {
                assertEquals("/cc/app/request", frame.headers.get("destination"));
                sent.add(new JSONObject(frame.body));
            }
            assertEquals(3, sent.size());
            JSONObject notReady = sent.get(0);
            assertEquals("RequestAgentNotReady", notReady.getString("messageID"));
            assertEquals("2", notReady.getString("reasonCode"));
            assertEquals("company-1", notReady.getString("companyId"));
            assertEquals("agent-1", notReady.getString("agentID"));
            assertEquals("1", notReady.getString("agentType"));
            assertEquals(notReady.getLong("creationTime"), notReady.getLong("referenceID"));
            assertEquals("RequestSendDtmf", sent.get(1).getString("messageID"));
            assertEquals("8", sent.get(1).getString("dtmfDigits"));
            assertEquals("RequestDelayCallAfterWork", sent.get(2).getString("messageID"));
            assertEquals(0, sent.get(2).getInt("delayTime"));
        } finally {
            server.stopQuietly();
        }
    }
}
