/*
 * Drives SobotStompClient against an in-process STOMP server from Loopback and follows its frames
 * in both directions. The client is pointed at the server first. A connect is then tried with a
 * sign-in that lacks the phone bar, and again through Loopback.connectStomp. Messages the client
 * accepts come out on the receive_stomp_msg event of SobotLiveEventBus, which the test collects
 * into a list. Anything the client sends is read back as a frame on the server.
 */
package com.sobot.callbase;

import android.app.Application;

import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** STOMP frames in and out of SobotStompClient against a loopback WebSocket, and the phone-bar permission it asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SobotStompClientTest {

    @Test
    public void connectsOnlyWithThePhoneBarThenSubscribesToItsOwnPathAndHandsOnItsMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SobotCommonApi.init(app, "stomp-test");
        Loopback.Stomp server = new Loopback.Stomp();
        try {
            SobotStompClient client = SobotStompClient.getInstance(app);
            client.over(SobotStompClient.ConnectionProviderType.OKHTTP, server.uri(), null, null);
            Loopback.signInWith("cccv6-thjl");
            // With this sign-in the connect must not reach the server: waitUntil gives false after
            // 500 ms without any connection.
            client.connectStomp(0);
            assertFalse(Loopback.waitUntil(() -> server.connections > 0, 500));

            List<CallStompMsgModel> received = new ArrayList<>();
            // Observed before connecting so that no delivered message is missed; observeForever
            // needs no lifecycle owner.
            SobotLiveEventBus.get("receive_stomp_msg").observeForever(m -> received.add((CallStompMsgModel) m));
            String destination = Loopback.connectStomp(app, server);
            Loopback.Frame connect = server.await("CONNECT");
            assertEquals("1.1,1.2", connect.headers.get("accept-version"));
            assertEquals("3000,3000", connect.headers.get("heart-beat"));
            assertEquals("SysAppAndroid", connect.headers.get("Client-Type"));
            // The subscription destination ends with the Subscribe-Path header that the client
            // sent on CONNECT.
            assertEquals("/cc/topic/request-event/" + connect.headers.get("Subscribe-Path"), destination);
            assertEquals("auto", server.await("SUBSCRIBE").headers.get("ack"));

            // A message for another agent's path is sent first; the single received message
            // asserted below shows that this one was not handed on.
            server.message("/cc/topic/request-event/someone-else", "{\"messageID\":\"EventAgentLogout\"}");
            String event = "{\"messageID\":\"EventAgentNotReady\",\"agentStatusInfo\":{\"reasonCode\":\"2\"},\"retMsg\":\"小休\"}";
            server.message(destination, event);
            assertTrue(Loopback.waitUntil(() -> !received.isEmpty(), 5000));
            assertEquals(1, received.size());
            assertEquals("EventAgentNotReady", received.get(0).getStompMessageID());
            // The status info is kept as its raw JSON text, and the content as the whole frame
            // body.
            assertEquals("{\"reasonCode\":\"2\"}", received.get(0).getAgentStatusInfo());
            assertEquals(event, received.get(0).getStompMessageContent());

            // blockingAwait holds the test until the client reports the frame written, so the
            // server can be asked for it next.
            client.send("/cc/app/request", "{\"messageID\":\"RequestAgentReady\"}").blockingAwait();
            Loopback.Frame send = server.await("SEND");
            assertEquals("/cc/app/request", send.headers.get("destination"));
            assertEquals("{\"messageID\":\"RequestAgentReady\"}", send.body);
        } finally {
            server.stopQuietly();
        }
    }
}
