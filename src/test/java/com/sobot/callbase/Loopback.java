package com.sobot.callbase;

import android.app.Application;
import android.os.Looper;

import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotServiceInfoModel;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A loopback STOMP server that records what the SDK sends, for tests that check the wire itself. */
public final class Loopback {

    private Loopback() {
    }

    /** Runs the main looper until the condition holds (or ms pass); the condition's last answer. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }

    /** Signs an agent (agent-1 of company-1) in with these function codes. */
    public static void signInWith(String... codes) {
        SobotServiceInfoModel info = new SobotServiceInfoModel();
        info.setServiceId("agent-1");
        info.setCompanyId("company-1");
        info.setNewBossSwitch(1);
        List<ServiceFunctionVoModel> functions = new ArrayList<>();
        for (String code : codes) {
            ServiceFunctionVoModel function = new ServiceFunctionVoModel();
            function.setCode(code);
            functions.add(function);
        }
        info.setFunctionStr(functions);
        SobotLoginTools.getInstance().setServiceInfo(info);
    }

    /** Connects SobotStompClient to the server (with the phone-bar permission) and returns the event destination. */
    public static String connectStomp(Application app, Loopback.Stomp server) throws Exception {
        signInWith("app-cccv6-dht-dht");
        SobotStompClient client = SobotStompClient.getInstance(app);
        client.over(SobotStompClient.ConnectionProviderType.OKHTTP, server.uri(), null, null);
        client.connectStomp(0);
        Loopback.Frame subscribe = server.await("SUBSCRIBE");
        assertTrue(Loopback.waitUntil(client::isConnected, 5000));
        return subscribe.headers.get("destination");
    }

    /** One STOMP frame as the test reads it: command, headers, body. */
    public static final class Frame {
        public final String command;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Frame(String text) {
            String[] headAndBody = text.split("\n\n", 2);
            String[] lines = headAndBody[0].split("\n");
            command = lines[0];
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
            String rest = headAndBody.length > 1 ? headAndBody[1] : "";
            body = rest.endsWith("\u0000") ? rest.substring(0, rest.length() - 1) : rest;
        }
    }

    /** A WebSocket that answers CONNECT with CONNECTED (no heart-beats) and keeps every other frame. */
    public static final class Stomp extends WebSocketServer {
        public final List<Frame> frames = new CopyOnWriteArrayList<>();
        public volatile int connections;
        private final CountDownLatch started = new CountDownLatch(1);

        public Stomp() throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
            start();
            started.await(5, TimeUnit.SECONDS);
        }

        public String uri() {
            return "ws://127.0.0.1:" + getPort() + "/stomp";
        }

        /** The first frame with this command (waiting up to 5 s), or null. */
        public Frame await(String command) throws InterruptedException {
            waitUntil(() -> !find(command).isEmpty(), 5000);
            List<Frame> found = find(command);
            return found.isEmpty() ? null : found.get(0);
        }

        private List<Frame> find(String command) {
            List<Frame> found = new ArrayList<>();
            for (Frame frame : frames) {
                if (frame.command.equals(command)) {
                    found.add(frame);
                }
            }
            return found;
        }

        /** Sends a MESSAGE frame on destination to every client (content-length in UTF-8 bytes). */
        public void message(String destination, String body) {
            broadcast("MESSAGE\ndestination:" + destination + "\nmessage-id:m1\ncontent-length:"
                    + body.getBytes(StandardCharsets.UTF_8).length + "\n\n" + body + "\u0000");
        }

        public void stopQuietly() throws InterruptedException {
            stop(1000);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            connections++;
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            if (text.trim().isEmpty()) {
                return;
            }
            Frame frame = new Frame(text);
            frames.add(frame);
            if ("CONNECT".equals(frame.command)) {
                conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\u0000");
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
