/*
 * Stand-in for the call-center platform: its STOMP 1.2 event socket (STOMP over WebSocket),
 * where agents send Request* messages and receive Event* messages.
 */
package com.sobot.platform;

import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

/**
 * STOMP over WebSocket at {@code ws://127.0.0.1:PORT<path>?authorization=Bearer <token>&language=..}
 * (the token is one the HTTP half gave out, see PlatformState.tokens; other paths or tokens are
 * refused at the handshake).
 * <ul>
 * <li>CONNECT/STOMP -> CONNECTED (version 1.2 or 1.1, heart-beat negotiated: the server sends an
 * EOL every max(its own, the client's wish) ms). The CONNECT headers Subscribe-Path and
 * Client-Type name the client's event destination and its client type.</li>
 * <li>SUBSCRIBE to {@value #EVENT_DESTINATION_PREFIX}&lt;Subscribe-Path&gt; -> the agent's events
 * arrive there as MESSAGE frames (JSON bodies); the first is the EventWebSocketSession
 * snapshot.</li>
 * <li>SEND to {@value #REQUEST_DESTINATION} -> the JSON body goes to CallCenter.</li>
 * <li>UNSUBSCRIBE, DISCONNECT (RECEIPT when asked); any frame with a receipt header gets a
 * RECEIPT.</li>
 * </ul>
 */
class StompServer extends WebSocketServer {

    static final String REQUEST_DESTINATION = "/cc/app/request";
    static final String EVENT_DESTINATION_PREFIX = "/cc/topic/request-event/";

    private final PlatformState state;
    private final String path;
    private final int heartBeatMs;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private CallCenter callCenter;
    private final AtomicLong ids = new AtomicLong();
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final ScheduledExecutorService heartBeats = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "platform-stomp-heartbeat");
        thread.setDaemon(true);
        return thread;
    });

    static class Session {
        String id;
        WebSocket conn;
        String agentId;
        volatile boolean connected;
        String clientType = "";
        String subscribePath;
        /** subscription id to destination */
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        ScheduledFuture<?> heartBeat;
    }

    StompServer(PlatformState state, InetSocketAddress address, String path, int heartBeatMs) {
        super(address);
        this.state = state;
        this.path = path;
        this.heartBeatMs = heartBeatMs;
        setReuseAddr(true);
    }

    void setCallCenter(CallCenter callCenter) {
        this.callCenter = callCenter;
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("STOMP stand-in did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        heartBeats.shutdownNow();
        super.stop(timeout);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        String descriptor = request.getResourceDescriptor();
        int q = descriptor.indexOf('?');
        String requestPath = q >= 0 ? descriptor.substring(0, q) : descriptor;
        if (!path.equals(requestPath)) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "no STOMP endpoint at " + requestPath);
        }
        String authorization = query(q >= 0 ? descriptor.substring(q + 1) : "").get("authorization");
        String token = authorization == null ? null : authorization.trim();
        if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) {
            token = token.substring(7).trim();
        }
        PlatformState.Agent agent = state.agentByToken(token);
        if (agent == null) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unauthorized");
        }
        Session session = new Session();
        session.id = "stomp-" + ids.incrementAndGet();
        session.conn = conn;
        session.agentId = agent.agentId;
        sessions.put(conn, session);
        return builder;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session session = sessions.remove(conn);
        if (session != null && session.heartBeat != null) {
            session.heartBeat.cancel(false);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.err.println("[stomp] " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Session session = sessions.get(conn);
        if (session == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unauthorized");
            return;
        }
        // one WebSocket message may hold several frames and heart-beat EOLs
        int start = 0;
        while (start < message.length()) {
            int end = message.indexOf('\u0000', start);
            String chunk = end < 0 ? message.substring(start) : message.substring(start, end);
            start = end < 0 ? message.length() : end + 1;
            Frame frame = Frame.parse(chunk);
            if (frame != null) {
                handleFrame(session, frame);
            }
        }
    }

    private void handleFrame(Session session, Frame frame) {
        String command = frame.command;
        if (!session.connected && !"CONNECT".equals(command) && !"STOMP".equals(command)) {
            sendError(session, "not connected", "send CONNECT first");
            session.conn.close();
            return;
        }
        switch (command) {
            case "CONNECT":
            case "STOMP":
                connect(session, frame);
                break;
            case "SUBSCRIBE": {
                String id = frame.header("id");
                String destination = frame.header("destination");
                if (id == null || destination == null) {
                    sendError(session, "missing header", "SUBSCRIBE needs id and destination");
                    break;
                }
                synchronized (session) {
                    session.subscriptions.put(id, destination);
                }
                receipt(session, frame);
                if (destination.startsWith(EVENT_DESTINATION_PREFIX)) {
                    sendMessage(session, id, destination,
                            callCenter.sessionSnapshot(session.agentId, session.clientType, session.id).toString());
                }
                break;
            }
            case "UNSUBSCRIBE":
                synchronized (session) {
                    session.subscriptions.remove(frame.header("id"));
                }
                receipt(session, frame);
                break;
            case "SEND": {
                String destination = frame.header("destination");
                receipt(session, frame);
                if (REQUEST_DESTINATION.equals(destination)) {
                    callCenter.onStompRequest(session.agentId, frame.body == null ? "" : frame.body);
                } else {
                    sendError(session, "unknown destination", "nothing is listening at " + destination);
                }
                break;
            }
            case "DISCONNECT":
                receipt(session, frame);
                session.conn.close();
                break;
            case "ACK":
            case "NACK":
            case "BEGIN":
            case "COMMIT":
            case "ABORT":
                receipt(session, frame);
                break;
            default:
                sendError(session, "unknown command", command);
        }
    }

    private void connect(final Session session, Frame frame) {
        String accept = frame.header("accept-version");
        String version = accept == null ? "1.0" : accept.contains("1.2") ? "1.2" : accept.contains("1.1") ? "1.1" : "1.0";
        session.clientType = frame.header("Client-Type") == null ? "" : frame.header("Client-Type");
        session.subscribePath = frame.header("Subscribe-Path");
        session.connected = true;

        long clientSends = 0;
        long clientWants = 0;
        String heartBeat = frame.header("heart-beat");
        if (heartBeat != null && heartBeat.contains(",")) {
            try {
                clientSends = Long.parseLong(heartBeat.split(",")[0].trim());
                clientWants = Long.parseLong(heartBeat.split(",")[1].trim());
            } catch (NumberFormatException ignored) {
                clientSends = 0;
                clientWants = 0;
            }
        }
        List<String[]> headers = new ArrayList<>();
        headers.add(new String[]{"version", version});
        headers.add(new String[]{"heart-beat", heartBeatMs + "," + heartBeatMs});
        headers.add(new String[]{"server", "platform-stand-in"});
        headers.add(new String[]{"session", session.id});
        headers.add(new String[]{"user-name", session.agentId});
        send(session, Frame.compile("CONNECTED", headers, null, false));

        long interval = heartBeatMs > 0 && clientWants > 0 ? Math.max(heartBeatMs, clientWants) : 0;
        if (interval > 0) {
            session.heartBeat = heartBeats.scheduleAtFixedRate(() -> send(session, "\n"), interval, interval, TimeUnit.MILLISECONDS);
        }
    }

    /** Sends an event to every STOMP client of the agent, on its event destination. */
    void sendToAgent(String agentId, JsonObject event) {
        String body = event.toString();
        for (Session session : sessions.values()) {
            if (!agentId.equals(session.agentId) || !session.connected) {
                continue;
            }
            Map<String, String> subscriptions;
            synchronized (session) {
                subscriptions = new LinkedHashMap<>(session.subscriptions);
            }
            for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
                if (subscription.getValue().startsWith(EVENT_DESTINATION_PREFIX)) {
                    sendMessage(session, subscription.getKey(), subscription.getValue(), body);
                }
            }
        }
    }

    private void sendMessage(Session session, String subscriptionId, String destination, String body) {
        List<String[]> headers = new ArrayList<>();
        headers.add(new String[]{"destination", destination});
        headers.add(new String[]{"subscription", subscriptionId});
        headers.add(new String[]{"message-id", session.id + "-" + ids.incrementAndGet()});
        headers.add(new String[]{"content-type", "application/json;charset=UTF-8"});
        send(session, Frame.compile("MESSAGE", headers, body, true));
    }

    private void receipt(Session session, Frame frame) {
        String receipt = frame.header("receipt");
        if (receipt != null) {
            List<String[]> headers = new ArrayList<>();
            headers.add(new String[]{"receipt-id", receipt});
            send(session, Frame.compile("RECEIPT", headers, null, true));
        }
    }

    private void sendError(Session session, String message, String detail) {
        List<String[]> headers = new ArrayList<>();
        headers.add(new String[]{"message", message});
        headers.add(new String[]{"content-type", "text/plain"});
        send(session, Frame.compile("ERROR", headers, detail, true));
    }

    private static void send(Session session, String text) {
        if (session.conn.isOpen()) {
            try {
                session.conn.send(text);
            } catch (RuntimeException e) {
                System.err.println("[stomp] send failed: " + e);
            }
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                values.put(key, value);
            }
        }
        return values;
    }

    /** One STOMP frame as the server reads and writes it. */
    static class Frame {
        String command;
        final Map<String, String> headers = new LinkedHashMap<>();
        String body;

        String header(String key) {
            return headers.get(key);
        }

        /** Parses one frame (the text before its NUL); null for heart-beat EOLs. */
        static Frame parse(String text) {
            int start = 0;
            while (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == '\r')) {
                start++;
            }
            if (start >= text.length()) {
                return null;
            }
            String[] lines = text.substring(start).split("\n", -1);
            Frame frame = new Frame();
            frame.command = strip(lines[0]);
            boolean escaped = !"CONNECT".equals(frame.command) && !"STOMP".equals(frame.command);
            int i = 1;
            for (; i < lines.length; i++) {
                String line = strip(lines[i]);
                if (line.isEmpty()) {
                    i++;
                    break;
                }
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = escaped ? unescape(line.substring(0, colon)) : line.substring(0, colon);
                    String value = escaped ? unescape(line.substring(colon + 1)) : line.substring(colon + 1);
                    // the first of repeated headers counts
                    frame.headers.putIfAbsent(key, value);
                }
            }
            if (i < lines.length) {
                StringBuilder body = new StringBuilder();
                for (int j = i; j < lines.length; j++) {
                    if (j > i) {
                        body.append('\n');
                    }
                    body.append(lines[j]);
                }
                frame.body = body.toString();
                String length = frame.headers.get("content-length");
                if (length != null) {
                    try {
                        byte[] bytes = frame.body.getBytes(StandardCharsets.UTF_8);
                        int n = Math.min(Integer.parseInt(length.trim()), bytes.length);
                        frame.body = new String(bytes, 0, n, StandardCharsets.UTF_8);
                    } catch (NumberFormatException ignored) {
                        // keep the body up to the NUL
                    }
                }
            }
            return frame;
        }

        static String compile(String command, List<String[]> headers, String body, boolean escape) {
            StringBuilder frame = new StringBuilder(command).append('\n');
            for (String[] header : headers) {
                frame.append(escape ? escapeValue(header[0]) : header[0]).append(':')
                        .append(escape ? escapeValue(header[1]) : header[1]).append('\n');
            }
            if (body != null) {
                frame.append("content-length:").append(body.getBytes(StandardCharsets.UTF_8).length).append('\n');
            }
            frame.append('\n');
            if (body != null) {
                frame.append(body);
            }
            return frame.append('\u0000').toString();
        }

        private static String strip(String line) {
            return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        }

        private static String escapeValue(String value) {
            return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
        }

        private static String unescape(String value) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\\' && i + 1 < value.length()) {
                    char n = value.charAt(++i);
                    out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
