/*
 * Stand-in for the call-center platform: its Janus WebRTC gateway (JSON over WebSocket,
 * sub-protocol "janus-protocol", SIP plugin "janus.plugin.sip").
 */
package com.sobot.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import static com.sobot.platform.PlatformData.str;

/**
 * The Janus requests the app sends, and the answers a gateway gives:
 * <pre>
 * create            -> success {data:{id:session}}
 * claim             -> success (the session moves to this socket) | error 458
 * keepalive         -> ack
 * destroy           -> success; the session's handles are gone (and their registrations)
 * attach sip plugin -> success {data:{id:handle}} | error 460 for another plugin
 * detach            -> success, then "detached"
 * trickle           -> ack
 * hangup            -> success; the handle's call ends ("hangup" plugin event)
 * message register  -> ack, then event registered | registration_failed (extension/password
 *                      checked against PlatformState.extensions) | error_code 445 (already registered)
 * message unregister-> ack, then event unregistered
 * message accept    -> ack, then event accepted; CallCenter hears that the agent's leg answered
 * message update    -> ack, then event updatingcall with an answer SDP
 * message hangup/decline -> ack; the call ends as for hangup
 * </pre>
 * The platform rings a registered extension with {@link #ring}: an "incomingcall" event with an
 * audio SDP offer. Sessions live until destroy (no idle timeout), so a reconnecting client can
 * claim its session. Every method runs under the PlatformState lock.
 */
class JanusServer extends WebSocketServer {

    static final String SIP_PLUGIN = "janus.plugin.sip";

    private final PlatformState state;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private CallCenter callCenter;

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Session> sessions = new HashMap<>();
    /** Registered extension to the handle it registered on. */
    private final Map<String, Handle> registered = new HashMap<>();
    private int mediaPort = 40000;

    static class Session {
        long id;
        WebSocket conn;
        final Map<Long, Handle> handles = new LinkedHashMap<>();
    }

    static class Handle {
        long id;
        Session session;
        String ext;
        String domain;
        boolean registered;
        /** The call on this handle and its leg stage: "incoming" or "accepted". */
        String callID;
        String sipCallId;
        String callStage;
    }

    JanusServer(PlatformState state, InetSocketAddress address) {
        super(address, Collections.<Draft>singletonList(new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol("janus-protocol")))));
        this.state = state;
        setReuseAddr(true);
    }

    void setCallCenter(CallCenter callCenter) {
        this.callCenter = callCenter;
    }

    /** Starts and waits until the port is bound. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Janus stand-in did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (state) {
            for (Session session : sessions.values()) {
                if (session.conn == conn) {
                    // kept for a claim from the next connection
                    session.conn = null;
                }
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.err.println("[janus] " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request;
        try {
            JsonElement element = JsonParser.parseString(message);
            if (!element.isJsonObject()) {
                send(conn, error(null, null, 455, "JSON error: not an object"));
                return;
            }
            request = element.getAsJsonObject();
        } catch (RuntimeException e) {
            send(conn, error(null, null, 454, "JSON error: " + e.getMessage()));
            return;
        }
        synchronized (state) {
            handle(conn, request);
        }
    }

    private void handle(WebSocket conn, JsonObject request) {
        String janus = str(request, "janus");
        String transaction = str(request, "transaction");
        if (janus == null) {
            send(conn, error(null, transaction, 456, "Missing mandatory element (janus)"));
            return;
        }
        if ("create".equals(janus)) {
            Session session = new Session();
            session.id = newId();
            session.conn = conn;
            sessions.put(session.id, session);
            JsonObject reply = reply("success", transaction);
            JsonObject data = new JsonObject();
            data.addProperty("id", session.id);
            reply.add("data", data);
            send(conn, reply);
            return;
        }

        // A "ping" or "info" request, which carries no session, gets error 458 here, unlike Janus,
        // which answers ping with "pong" and info with a description of the server.
        Long sessionId = num(request, "session_id");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) {
            send(conn, error(sessionId, transaction, 458, "No such session " + sessionId));
            return;
        }
        switch (janus) {
            case "claim": {
                session.conn = conn;
                send(conn, withSession(reply("success", transaction), session));
                break;
            }
            case "keepalive": {
                send(conn, withSession(reply("ack", transaction), session));
                break;
            }
            case "destroy": {
                for (Handle handle : session.handles.values()) {
                    dropHandle(handle);
                }
                session.handles.clear();
                sessions.remove(session.id);
                send(conn, withSession(reply("success", transaction), session));
                break;
            }
            case "attach": {
                String plugin = str(request, "plugin");
                if (!SIP_PLUGIN.equals(plugin)) {
                    send(conn, error(session.id, transaction, 460, "No such plugin '" + plugin + "'"));
                    break;
                }
                Handle handle = new Handle();
                handle.id = newId();
                handle.session = session;
                session.handles.put(handle.id, handle);
                JsonObject reply = withSession(reply("success", transaction), session);
                JsonObject data = new JsonObject();
                data.addProperty("id", handle.id);
                reply.add("data", data);
                send(conn, reply);
                break;
            }
            default:
                handleOnHandle(conn, session, janus, transaction, request);
        }
    }

    private void handleOnHandle(WebSocket conn, Session session, String janus, String transaction, JsonObject request) {
        if (!"detach".equals(janus) && !"trickle".equals(janus) && !"hangup".equals(janus) && !"message".equals(janus)) {
            send(conn, error(session.id, transaction, 453, "Unknown request '" + janus + "'"));
            return;
        }
        Long handleId = num(request, "handle_id");
        Handle handle = handleId == null ? null : session.handles.get(handleId);
        if (handle == null) {
            send(conn, error(session.id, transaction, 459, "No such handle " + handleId + " in session " + session.id));
            return;
        }
        switch (janus) {
            case "detach": {
                dropHandle(handle);
                session.handles.remove(handle.id);
                send(conn, withSession(reply("success", transaction), session));
                JsonObject detached = withSession(reply("detached", null), session);
                detached.addProperty("sender", handle.id);
                send(conn, detached);
                break;
            }
            // The candidates are only acknowledged and then dropped, unlike Janus, which passes
            // them to the handle's ICE agent.
            case "trickle": {
                send(conn, withSession(reply("ack", transaction), session));
                break;
            }
            case "hangup": {
                send(conn, withSession(reply("success", transaction), session));
                endLegFromClient(handle);
                break;
            }
            default: {
                send(conn, withSession(reply("ack", transaction), session));
                JsonObject body = request.has("body") && request.get("body").isJsonObject() ? request.getAsJsonObject("body") : new JsonObject();
                JsonObject jsep = request.has("jsep") && request.get("jsep").isJsonObject() ? request.getAsJsonObject("jsep") : null;
                pluginMessage(handle, transaction, body, jsep);
            }
        }
    }

    private void pluginMessage(Handle handle, String transaction, JsonObject body, JsonObject jsep) {
        String request = str(body, "request");
        if (request == null) {
            pluginError(handle, transaction, 443, "Missing element (request)");
            return;
        }
        switch (request) {
            case "register": {
                String username = str(body, "username");
                String secret = str(body, "ha1_secret") != null ? str(body, "ha1_secret") : str(body, "secret");
                String ext = sipUser(username);
                // The credentials are checked against the local extension table and the result is
                // sent at once, unlike the Janus SIP plugin, which sends a REGISTER to a SIP
                // server and passes on that server's answer.
                PlatformState.Extension extension = ext == null ? null : state.extensions.get(ext);
                if (extension == null || !Objects.equals(extension.password, secret)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("event", "registration_failed");
                    result.addProperty("code", 403);
                    result.addProperty("reason", "Forbidden");
                    pluginEvent(handle, transaction, result, null, null);
                    break;
                }
                if (handle.registered && ext.equals(handle.ext)) {
                    pluginError(handle, transaction, 445, "Already registered (" + ext + ")");
                    break;
                }
                Handle previous = registered.get(ext);
                if (previous != null && previous != handle) {
                    previous.registered = false;
                }
                if (handle.registered && handle.ext != null) {
                    registered.remove(handle.ext);
                }
                handle.ext = ext;
                handle.domain = sipDomain(username);
                handle.registered = true;
                registered.put(ext, handle);
                JsonObject result = new JsonObject();
                result.addProperty("event", "registered");
                result.addProperty("username", ext);
                result.addProperty("register_sent", true);
                pluginEvent(handle, transaction, result, null, null);
                break;
            }
            case "unregister": {
                if (handle.registered && handle.ext != null && registered.get(handle.ext) == handle) {
                    registered.remove(handle.ext);
                }
                handle.registered = false;
                JsonObject result = new JsonObject();
                result.addProperty("event", "unregistered");
                result.addProperty("username", handle.ext);
                pluginEvent(handle, transaction, result, null, null);
                break;
            }
            case "accept": {
                if (handle.callID == null || !"incoming".equals(handle.callStage)) {
                    pluginError(handle, transaction, 447, "Wrong state (no incoming call)");
                    break;
                }
                if (jsep == null || str(jsep, "sdp") == null) {
                    pluginError(handle, transaction, 448, "Missing SDP");
                    break;
                }
                handle.callStage = "accepted";
                JsonObject result = new JsonObject();
                result.addProperty("event", "accepted");
                result.addProperty("username", handle.ext);
                pluginEvent(handle, transaction, result, handle.sipCallId, null);
                callCenter.onAgentLegAnswered(handle.ext, handle.callID);
                break;
            }
            case "update": {
                if (handle.callID == null) {
                    pluginError(handle, transaction, 447, "Wrong state (not in a call)");
                    break;
                }
                JsonObject result = new JsonObject();
                result.addProperty("event", "updatingcall");
                JsonObject answer = null;
                if (jsep != null && "offer".equals(str(jsep, "type"))) {
                    answer = new JsonObject();
                    answer.addProperty("type", "answer");
                    answer.addProperty("sdp", audioSdp(false));
                }
                pluginEvent(handle, transaction, result, handle.sipCallId, answer);
                break;
            }
            case "hangup":
            case "decline": {
                endLegFromClient(handle);
                break;
            }
            default:
                pluginError(handle, transaction, 442, "Unknown request (" + request + ")");
        }
    }

    // ---- what the platform asks of the gateway (called by CallCenter under the state lock) ----

    boolean isRegistered(String ext) {
        Handle handle = ext == null ? null : registered.get(ext);
        return handle != null && handle.registered && handle.session.conn != null;
    }

    /**
     * Rings the extension's handle with an "incomingcall" event and an SDP offer. With autoAnswer
     * the call info carries "answer-after=0" (the agent's own outbound call coming back to the
     * agent's phone). Returns false when the extension is not registered or already has a call.
     */
    boolean ring(String ext, PlatformState.Call call, String callerNumber, boolean autoAnswer) {
        Handle handle = ext == null ? null : registered.get(ext);
        if (handle == null || !handle.registered || handle.callID != null) {
            return false;
        }
        handle.callID = call.callID;
        handle.sipCallId = "platform-" + call.callID;
        handle.callStage = "incoming";
        String domain = handle.domain == null ? "127.0.0.1" : handle.domain;

        JsonObject result = new JsonObject();
        result.addProperty("event", "incomingcall");
        result.addProperty("username", "sip:" + callerNumber + "@" + domain);
        result.addProperty("displayname", "\"" + callerNumber + "\"");
        result.addProperty("callee", "sip:" + ext + "@" + domain);
        JsonObject data = new JsonObject();
        data.addProperty("sip", "event");
        data.addProperty("call_id", handle.sipCallId);
        if (autoAnswer) {
            data.addProperty("call_info", "<sip:" + callerNumber + "@" + domain + ">;answer-after=0");
        }
        data.add("result", result);
        JsonObject offer = new JsonObject();
        offer.addProperty("type", "offer");
        offer.addProperty("sdp", audioSdp(true));
        sendPluginData(handle, null, data, offer);
        return true;
    }

    /** Ends the agent's leg of the call from the platform side: a "hangup" event to the app. */
    void hangupLeg(String ext, String callID, int code, String reason) {
        Handle handle = ext == null ? null : registered.get(ext);
        if (handle == null || callID == null || !callID.equals(handle.callID)) {
            return;
        }
        String sipCallId = handle.sipCallId;
        clearCall(handle);
        JsonObject result = new JsonObject();
        result.addProperty("event", "hangup");
        result.addProperty("code", code);
        result.addProperty("reason", reason);
        pluginEvent(handle, null, result, sipCallId, null);
        if (handle.session.conn != null) {
            JsonObject hangup = withSession(reply("hangup", null), handle.session);
            hangup.addProperty("sender", handle.id);
            hangup.addProperty("reason", reason);
            send(handle.session.conn, hangup);
        }
    }

    // ---- inside ----

    /** The app hung up or declined its leg: the call ends for the platform too. */
    private void endLegFromClient(Handle handle) {
        if (handle.callID == null) {
            return;
        }
        String callID = handle.callID;
        String sipCallId = handle.sipCallId;
        clearCall(handle);
        JsonObject result = new JsonObject();
        result.addProperty("event", "hangup");
        result.addProperty("code", 200);
        result.addProperty("reason", "Session Terminated");
        pluginEvent(handle, null, result, sipCallId, null);
        callCenter.onAgentLegHungUp(handle.ext, callID);
    }

    private void dropHandle(Handle handle) {
        if (handle.ext != null && registered.get(handle.ext) == handle) {
            registered.remove(handle.ext);
        }
        handle.registered = false;
        if (handle.callID != null) {
            String callID = handle.callID;
            clearCall(handle);
            callCenter.onAgentLegHungUp(handle.ext, callID);
        }
    }

    private void clearCall(Handle handle) {
        handle.callID = null;
        handle.sipCallId = null;
        handle.callStage = null;
    }

    private void pluginEvent(Handle handle, String transaction, JsonObject result, String sipCallId, JsonObject jsep) {
        JsonObject data = new JsonObject();
        data.addProperty("sip", "event");
        if (sipCallId != null) {
            data.addProperty("call_id", sipCallId);
        }
        data.add("result", result);
        sendPluginData(handle, transaction, data, jsep);
    }

    private void pluginError(Handle handle, String transaction, int code, String error) {
        JsonObject data = new JsonObject();
        data.addProperty("sip", "event");
        data.addProperty("error_code", code);
        data.addProperty("error", error);
        sendPluginData(handle, transaction, data, null);
    }

    private void sendPluginData(Handle handle, String transaction, JsonObject data, JsonObject jsep) {
        if (handle.session.conn == null) {
            return;
        }
        JsonObject event = withSession(reply("event", transaction), handle.session);
        event.addProperty("sender", handle.id);
        JsonObject plugindata = new JsonObject();
        plugindata.addProperty("plugin", SIP_PLUGIN);
        plugindata.add("data", data);
        event.add("plugindata", plugindata);
        if (jsep != null) {
            event.add("jsep", jsep);
        }
        send(handle.session.conn, event);
    }

    private static JsonObject reply(String janus, String transaction) {
        JsonObject reply = new JsonObject();
        reply.addProperty("janus", janus);
        if (transaction != null) {
            reply.addProperty("transaction", transaction);
        }
        return reply;
    }

    private static JsonObject withSession(JsonObject reply, Session session) {
        reply.addProperty("session_id", session.id);
        return reply;
    }

    private static JsonObject error(Long sessionId, String transaction, int code, String reason) {
        JsonObject reply = reply("error", transaction);
        if (sessionId != null) {
            reply.addProperty("session_id", sessionId);
        }
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("reason", reason);
        reply.add("error", error);
        return reply;
    }

    private static void send(WebSocket conn, JsonObject message) {
        if (conn != null && conn.isOpen()) {
            try {
                conn.send(message.toString());
            } catch (RuntimeException e) {
                System.err.println("[janus] send failed: " + e);
            }
        }
    }

    /** Janus ids are positive and fit in 53 bits (JSON numbers). */
    private long newId() {
        long id;
        do {
            id = (random.nextLong() >>> 11) + 1;
        } while (sessions.containsKey(id));
        return id;
    }

    /**
     * No media endpoint sits behind this SDP: the port comes from a counter and the fingerprint
     * and ICE credentials are random. Janus, by contrast, describes a real ICE/DTLS endpoint in
     * the SDP it sends.
     */
    private String audioSdp(boolean offer) {
        int port = mediaPort;
        mediaPort = mediaPort >= 59998 ? 40000 : mediaPort + 2;
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                fingerprint.append(':');
            }
            fingerprint.append(String.format("%02X", random.nextInt(256)));
        }
        long sessionId = random.nextLong() >>> 1;
        return "v=0\r\n"
                + "o=- " + sessionId + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0\r\n"
                + "a=msid-semantic: WMS platform\r\n"
                + "m=audio " + port + " UDP/TLS/RTP/SAVPF 111 0 8 101\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "a=rtcp:" + port + " IN IP4 127.0.0.1\r\n"
                + "a=ice-ufrag:" + token(8) + "\r\n"
                + "a=ice-pwd:" + token(24) + "\r\n"
                + "a=ice-options:trickle\r\n"
                + "a=fingerprint:sha-256 " + fingerprint + "\r\n"
                + "a=setup:" + (offer ? "actpass" : "active") + "\r\n"
                + "a=mid:0\r\n"
                + "a=sendrecv\r\n"
                + "a=rtcp-mux\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "a=fmtp:111 minptime=10;useinbandfec=1\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "a=rtpmap:8 PCMA/8000\r\n"
                + "a=rtpmap:101 telephone-event/8000\r\n"
                + "a=ssrc:" + (random.nextInt(Integer.MAX_VALUE) + 1) + " cname:platform\r\n"
                + "a=candidate:1 1 udp 2130706431 127.0.0.1 " + port + " typ host\r\n"
                + "a=end-of-candidates\r\n";
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /** "sip:1001@example" -> "1001"; a bare "1001" stays. */
    static String sipUser(String uri) {
        if (uri == null) {
            return null;
        }
        String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = user.indexOf('@');
        if (at >= 0) {
            user = user.substring(0, at);
        }
        return user.isEmpty() ? null : user;
    }

    private static String sipDomain(String uri) {
        if (uri == null) {
            return null;
        }
        int at = uri.indexOf('@');
        return at >= 0 && at + 1 < uri.length() ? uri.substring(at + 1) : null;
    }

    private static Long num(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return Long.parseLong(element.getAsString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
