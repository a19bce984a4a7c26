/*
 * A single shared client that speaks the Janus JSON protocol over a WebSocket. connect opens a
 * socket with the Janus subprotocol header. When the socket opens, onConnected either creates a
 * new session or, after a reconnect, claims the existing one. Requests that need a reply register
 * a Transaction under a random 12-character id; onMessage matches success and error replies to
 * that id, runs the handler and removes the entry. The session id and the attached handle id live
 * in fields and are stamped into most later messages, so createSession and then attachPlugin must
 * succeed before register, accept, update, trickle or hangup. Once a session exists, a keepalive
 * runnable reposts itself every 5 seconds, and server events, candidates, detaches and errors are
 * passed on to JanusCallback.
 */
package com.sobot.callbase.janus;

import android.content.Context;
import android.os.Handler;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.websocket.SobotWebSocketManager;
import com.sobot.callbase.websocket.SocketListener;
import com.sobot.callbase.websocket.WebSocketHandler;
import com.sobot.callbase.websocket.WebSocketSetting;
import com.sobot.callbase.websocket.response.ErrorResponse;
import com.sobot.utils.SobotLogUtils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.framing.Framedata;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SobotJanusClient implements SocketListener {
    private static SobotJanusClient mInstance;

    /**
     * Lazily builds the one shared instance; the second null check inside the class lock stops two
     * racing first callers from each constructing one.
     */
    public static SobotJanusClient getInstance() {
        if (mInstance == null) {
            synchronized (SobotJanusClient.class) {
                if (mInstance == null) {
                    mInstance = new SobotJanusClient();
                }
            }
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * Created in connect and bound to the calling thread's Looper; every keepalive post runs on
     * that thread.
     */
    private Handler mHandler;
    /**
     * Receives all session, handle, event and error notifications; while it is null they are
     * dropped.
     */
    private JanusCallback janusCallback;
    /**
     * Handles keyed by the id the server returned on attach; onMessage resolves a message's sender
     * here, so detach, event and trickle messages from unknown senders are ignored.
     */
    private ConcurrentHashMap<BigInteger, PluginHandle> attachedPlugins = new ConcurrentHashMap<BigInteger, PluginHandle>();
    /**
     * Pending requests keyed by transaction id; an entry leaves the map only when a success or
     * error reply carrying that id arrives.
     */
    private ConcurrentHashMap<String, Transaction> transactions = new ConcurrentHashMap<>();
    /**
     * Stays null until createSession succeeds; before that, messages carry no session_id key,
     * because org.json drops a null value in put and putOpt.
     */
    private BigInteger sessionId = null;
    /**
     * Only the latest attached handle is kept, so a second attach replaces the handle that
     * register, accept, update, trickle and hangup address.
     */
    private BigInteger handlerId = null;
    SobotWebSocketManager webSocketManager;

    public void setJanusCallback(JanusCallback janusCallback) {
        this.janusCallback = janusCallback;
    }

    /**
     * Returns false before connect and after disConnect has cleared the manager.
     */
    public boolean isConnected() {
        if (webSocketManager != null) {
            return webSocketManager.isConnect();
        }
        return false;
    }

    /**
     * Must run on a thread that has a Looper, because new Handler() binds to the calling thread
     * and fails without one.
     */
    public void connect(Context context, String server) {
        mContext = context;
        mHandler = new Handler();

        WebSocketSetting socketSetting = new WebSocketSetting();
        socketSetting.setConnectUrl(server);
        socketSetting.setConnectTimeout(20 * 1000);
        socketSetting.setConnectionLostTimeout(30);

        Map<String, String> headers = new HashMap<>();
        // The Janus WebSocket transport only accepts connections that request the janus-protocol
        // subprotocol.
        headers.put("Sec-WebSocket-Protocol", "janus-protocol");
        socketSetting.setHttpHeaders(headers);
        // A reconnect after a network change reaches onConnected with isReConnect true, which
        // leads to claim instead of a fresh session.
        socketSetting.setReconnectWithNetworkChanged(true);
        webSocketManager = WebSocketHandler.init(socketSetting);
        // The listener is added before start so that the first onConnected is not missed.
        webSocketManager.addListener(this);
        webSocketManager.start();
    }

    public void disConnect() {
        // Stops keepalives first; destroySession sends only while still connected, so it must run
        // before the manager is disconnected and nulled. After this, every send method does
        // nothing until connect is called again.
        stopKeepAliveTimer();
        destroySession();
        if (webSocketManager != null) {
            webSocketManager.disConnect();
            webSocketManager = null;
        }
    }

    /**
     * Rebinds the existing sessionId to the new socket after a reconnect, so the session and its
     * handle ids stay valid.
     */
    private void claim() {
        String transaction = randomString(12);
        transactions.put(transaction, new Transaction(transaction) {
            @Override
            public void onSuccess(JSONObject jo) throws Exception {
                // Restarts the keepalive loop that onDisconnect stopped.
                startKeepAliveTimer();

                if (janusCallback != null) {
                    janusCallback.onClaimSuccess();
                }

            }
        });
        try {
            JSONObject jo = new JSONObject();
            jo.put("janus", "claim");
            jo.put("session_id", sessionId);
            jo.put("transaction", transaction);
            if (webSocketManager != null) {
                webSocketManager.send(jo.toString());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Sends a renegotiation with a new local SDP for the current handle; it is skipped entirely
     * when not connected, and no transaction is registered, so its reply reaches no handler.
     */
    public void update(SessionDescription sdp) {
        if (isConnected()) {
            JSONObject object = new JSONObject();
            try {
                JSONObject body = new JSONObject();
                body.putOpt("request", "update");
                body.putOpt("audio", true);
                body.putOpt("video", false);

                JSONObject jsep = new JSONObject();
                jsep.putOpt("type", sdp.type);
                jsep.putOpt("sdp", sdp.description);

                object.putOpt("janus", "message");
                object.putOpt("body", body);
                object.putOpt("jsep", jsep);
                object.putOpt("transaction", randomString(12));
                object.putOpt("session_id", sessionId);
                object.putOpt("handle_id", handlerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (webSocketManager != null) {
                webSocketManager.send(object.toString());
            }
        }
    }

    public void createSession() {
        // Called from onConnected on a first connection, so isAutoRegister is false there.
        createSession(false);
    }

    /**
     * isAutoRegister is not used here; it is only handed to onCreateSession so the callback can
     * decide what to do next.
     */
    public void createSession(final boolean isAutoRegister) {
        String transaction = randomString(12);
        transactions.put(transaction, new Transaction(transaction) {
            @Override
            public void onSuccess(JSONObject jo) throws Exception {
                JSONObject data = jo.getJSONObject("data");
                // The id is read as text and parsed into a BigInteger, so ids beyond the long
                // range are kept exactly.
                sessionId = new BigInteger(data.getString("id"));
                // Keepalives start only now because each one must carry a session_id.
                startKeepAliveTimer();

                if (janusCallback != null) {
                    janusCallback.onCreateSession(sessionId, isAutoRegister);
                }

            }
        });

        try {
            JSONObject jo = new JSONObject();
            jo.put("janus", "create");
            jo.put("transaction", transaction);
            if (webSocketManager != null) {
                webSocketManager.send(jo.toString());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void destroySession() {
        // Only sends while connected; sessionId is not cleared on success, so it keeps the old
        // value.
        if (isConnected()) {
            String transaction = randomString(12);
            transactions.put(transaction, new Transaction(transaction) {
                @Override
                public void onSuccess(JSONObject jo) throws Exception {
                    stopKeepAliveTimer();

                    if (janusCallback != null) {
                        janusCallback.onDestroySession(sessionId);
                    }

                }
            });
            try {
                JSONObject jo = new JSONObject();
                jo.put("janus", "destroy");
                jo.put("transaction", transaction);
                jo.put("session_id", sessionId);
                if (webSocketManager != null) {
                    webSocketManager.send(jo.toString());
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Needs sessionId from a successful createSession; the plugin argument is the Janus plugin
     * package name sent in the attach request.
     */
    public void attachPlugin(String plugin, final boolean isAutoRegister) {
        String transaction = randomString(12);
        transactions.put(transaction, new Transaction(transaction) {
            @Override
            public void onSuccess(JSONObject jo) throws Exception {
                JSONObject data = jo.getJSONObject("data");
                BigInteger handleId = new BigInteger(data.getString("id"));
                // handlerId is set before the callback runs, so the callback can call register at
                // once.
                handlerId = handleId;

                if (janusCallback != null) {
                    janusCallback.onAttached(handleId, isAutoRegister);
                }
                PluginHandle ph = new PluginHandle(handleId);
                // Recording the handle lets onMessage route later events, trickles and detaches
                // from this sender.
                attachedPlugins.put(handleId, ph);
            }
        });
        try {
            JSONObject jo = new JSONObject();
            jo.put("janus", "attach");
            jo.put("transaction", transaction);
            jo.put("plugin", plugin);
            jo.put("session_id", sessionId);
            if (webSocketManager != null) {
                webSocketManager.send(jo.toString());
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public void register(String proxy,String username,String secret) {
        // Builds a SIP plugin register request for the current handle. The secret goes under
        // ha1_secret, so it is sent as given and not as a plain password field. No transaction is
        // registered; the outcome arrives later as a plugin event through onMessage.
        JSONObject object = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.putOpt("proxy", proxy);
            body.putOpt("username", username);
            body.putOpt("ha1_secret", secret);
            body.putOpt("request", "register");

            object.put("body", body);
            object.putOpt("janus", "message");
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handlerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webSocketManager != null) {
            webSocketManager.send(object.toString());
        }
    }

    /**
     * 取消注册
     */
    public void unRegister(final Context context, final boolean isAutoRegister) {
        // Sends an unregister for the current handle, but only while connected.
        if (isConnected()) {
            String transaction = randomString(12);
            transactions.put(transaction, new Transaction(transaction) {
                @Override
                public void onSuccess(JSONObject jo) throws Exception {
                    // Re-registration runs only if a reply of type success with this transaction
                    // id comes back. It rebuilds the username from stored preferences as
                    // sip:<number>@<service ip>; missing values default to empty, which gives
                    // "sip:@".
                    if (isAutoRegister) {
                        String sipNumber = CallBaseSharedPreferencesUtils.getInstance(context).get("sip_number", "");
                        String sipServiceIp = CallBaseSharedPreferencesUtils.getInstance(context).get("sip_service_ip", "");
                        String sipPwd = CallBaseSharedPreferencesUtils.getInstance(context).get("sip_pwd", "");
                        register(SobotCallBaseUrl.getSipProxy(),"sip:"+sipNumber+"@"+sipServiceIp,sipPwd);
                    }
                }
            });

            JSONObject object = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                body.putOpt("request", "unregister");
                object.put("body", body);
                object.putOpt("janus", "message");
                object.putOpt("transaction", transaction);
                object.putOpt("session_id", sessionId);
                object.putOpt("handle_id", handlerId);
                if (webSocketManager != null) {
                    webSocketManager.send(object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers an incoming call with the local SDP, audio only; no transaction is registered for
     * the reply.
     */
    public void accept(SessionDescription sdp) {
        JSONObject object = new JSONObject();
        try {
            JSONObject body = new JSONObject();
            body.putOpt("request", "accept");
            body.putOpt("audio", true);
            body.putOpt("video", false);

            JSONObject jsep = new JSONObject();
            jsep.putOpt("type", sdp.type);
            jsep.putOpt("sdp", sdp.description);

            object.putOpt("janus", "message");
            object.putOpt("body", body);
            object.putOpt("jsep", jsep);
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handlerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webSocketManager != null) {
            webSocketManager.send(object.toString());
        }
    }

    /**
     * Sends a Janus hangup for the current handle, which asks the server to close that handle's
     * WebRTC connection; no reply is tracked.
     */
    public void hangUp() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("janus", "hangup");
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handlerId);
            if (webSocketManager != null) {
                webSocketManager.send(object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other message builders, this one addresses the handle id given by the caller
     * rather than handlerId, and its body has no request field.
     */
    public void createOffer(BigInteger handleID, SessionDescription sessionDescription) {
        JSONObject object = new JSONObject();
        try {
            JSONObject body = new JSONObject();
            body.putOpt("audio", true);
            body.putOpt("video", false);

            JSONObject jsep = new JSONObject();
            jsep.putOpt("type", sessionDescription.type);
            jsep.putOpt("sdp", sessionDescription.description);

            object.putOpt("janus", "message");
            object.putOpt("body", body);
            object.putOpt("jsep", jsep);
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handleID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webSocketManager != null) {
            webSocketManager.send(object.toString());
        }
    }

    /**
     * Sends one local ICE candidate for the current handle, using the field names the browser
     * candidate format uses.
     */
    public void trickleCandidate(IceCandidate candidate) {
        JSONObject jsonCandidate = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            jsonCandidate.putOpt("candidate", candidate.sdp);
            jsonCandidate.putOpt("sdpMid", candidate.sdpMid);
            jsonCandidate.putOpt("sdpMLineIndex", candidate.sdpMLineIndex);

            object.putOpt("janus", "trickle");
            object.putOpt("candidate", jsonCandidate);
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handlerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webSocketManager != null) {
            webSocketManager.send(object.toString());
        }
    }

    public void trickleCandidateComplete() {
        JSONObject jsonCandidate = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            // A candidate object with completed set to true tells Janus that no more local
            // candidates will follow.
            jsonCandidate.putOpt("completed", true);
            object.putOpt("janus", "trickle");
            object.putOpt("candidate", jsonCandidate);
            object.putOpt("transaction", randomString(12));
            object.putOpt("session_id", sessionId);
            object.putOpt("handle_id", handlerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (webSocketManager != null) {
            webSocketManager.send(object.toString());
        }
    }

    private void startKeepAliveTimer() {
        // If connect was never called, mHandler is null and the timer only logs; nothing is
        // scheduled.
        if (mHandler != null) {
            mHandler.post(fireKeepAlive);
        } else {
            SobotLogUtils.d(" keepAlive mHandler is empty");
        }

    }

    private void stopKeepAliveTimer() {
        if (mHandler != null) {
            // Removing the pending post ends the loop, since each run schedules the next one.
            mHandler.removeCallbacks(fireKeepAlive);
        }
    }

    private Runnable fireKeepAlive = new Runnable() {
        @Override
        public void run() {
            // A keepalive is sent only while the socket is connected; otherwise the run just logs.
            if (webSocketManager != null && webSocketManager.isConnect()) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("janus", "keepalive");
                    jo.put("session_id", sessionId);
                    jo.put("transaction", randomString(12));
                    if (webSocketManager != null) {
                        webSocketManager.send(jo.toString());
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            } else {
                SobotLogUtils.d(" keepAlive failed websocket is null or not connected");
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            // Rescheduling is unconditional, so the loop keeps running across dropped connections
            // until stopKeepAliveTimer removes it.
            mHandler.postDelayed(fireKeepAlive, 5000);
        }
    };

    public String randomString(int length) {
        String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // A new Random is created on each call; each character is drawn uniformly from the 62
        // alphanumerics.
        Random rand = new Random();
        StringBuilder hex = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // 62 is the length of characters, so indices 0 to 61 cover every character. Twelve
            // draws give 62^12, about 3.2×10^21, possible ids, which makes a clash inside
            // transactions unlikely.
            hex.append(characters.charAt(rand.nextInt(62)));
        }
        return hex.toString();
    }

    /**
     * The receiver for the notifications that onMessage and the transaction handlers deliver.
     */
    public interface JanusCallback {
        void onCreateSession(BigInteger sessionId, boolean isAutoRegister);

        void onDestroySession(BigInteger sessionId);

        void onAttached(BigInteger handle, boolean isAutoRegister);

        void onSubscribeAttached(BigInteger id, BigInteger handle);

        void onMessage(BigInteger src, BigInteger handle, JSONObject msg, JSONObject jsep);

        void onError(int code, String error);

        void onDetached(BigInteger id);

        void onIceCandidate(BigInteger handle, JSONObject candidate);

        void onHangup();

        void onClaimSuccess();
    }

    /**
     * 连接断开时置为 true 的关闭标记
     */
    private boolean isJanusClose = false;

    /**
     * Turns true in onDisconnect and is only reset through setJanusClose.
     */
    public boolean isJanusClose() {
        return isJanusClose;
    }

    public void setJanusClose(boolean janusClose) {
        isJanusClose = janusClose;
    }

    @Override
    public void onConnected() {
        SobotLogUtils.d("SobotJanusClient === onOpen");
        // On a reconnect the existing session is claimed, keeping sessionId and handlerId; a first
        // connection creates a new session.
        if (webSocketManager != null && webSocketManager.isReConnect()) {
            claim();
        } else {
            createSession();
        }
    }

    @Override
    public void onConnectFailed(Throwable e) {
    }

    @Override
    public void onDisconnect() {
        // The session fields are kept so that claim can reuse them after a reconnect.
        isJanusClose = true;
        stopKeepAliveTimer();
    }

    @Override
    public <T> void onMessage(String message, T data) {
        try {
            JSONObject jo = new JSONObject(message);
            // A missing janus field makes getString throw, and the outer catch reports that as
            // onError with code 0.
            JanusMessageType messageType = JanusMessageType.fromString(jo.getString("janus"));

            String transaction = null;
            if (jo.has("transaction")) {
                transaction = jo.getString("transaction");
            }

            BigInteger sender = null;
            if (jo.has("sender")) {
                sender = new BigInteger(jo.getString("sender"));
            }

            PluginHandle handle = null;
            if (sender != null) {
                // Stays null for senders that were not attached through attachPlugin, and every
                // handle-based case below then skips the message.
                handle = attachedPlugins.get(sender);
            }

            Transaction trans = null;
            switch (messageType) {
                case success:
                    if (transaction != null) {
                        trans = transactions.get(transaction);
                        if (trans != null) {
                            try {
                                // When the pending transaction carries a feed id, the two-argument
                                // onSuccess overload receives it.
                                if (trans.getFeedId() != null) {
                                    trans.onSuccess(jo, trans.getFeedId());
                                } else {
                                    trans.onSuccess(jo);
                                }
                                // The entry is removed only after its handler has run.
                                transactions.remove(transaction);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case error:
                    if (transaction != null) {
                        trans = transactions.get(transaction);
                        if (trans != null) {
                            // The pending request is completed and removed first; the error is
                            // then reported separately through JanusCallback.
                            trans.onError();
                            transactions.remove(transaction);
                        }
                    }
                    if (janusCallback != null) {
                        JSONObject jsonObject = null;
                        if (jo.has("error")) {
                            jsonObject = jo.getJSONObject("error");
                        }
                        // With no error object, onError is not called. A missing code becomes 0
                        // and a missing reason becomes an empty string, so {"error":{"code":458}}
                        // gives onError(458, "").
                        if (jsonObject != null) {
                            int code = 0;
                            String error = "";
                            if (jsonObject.has("code")) {
                                code = jsonObject.optInt("code", 0);
                            }
                            if (jsonObject.has("reason")) {
                                error = jsonObject.optString("reason", "");
                            }

                            janusCallback.onError(code, error);
                        }
                    }
                    break;
                case detached:
                    // The handle is not removed from attachedPlugins on detach.
                    if (handle != null && janusCallback != null) {
                        janusCallback.onDetached(handle.getHandleId());
                    }
                    break;
                case event:
                    if (handle != null) {
                        JSONObject plugindata = null;
                        if (jo.has("plugindata")) {
                            plugindata = jo.getJSONObject("plugindata");
                        }
                        // Without plugindata the event is dropped; data and jsep may each be null
                        // on their own, and jsep is set when the plugin sends SDP along with the
                        // event.
                        if (plugindata != null) {
                            JSONObject data1 = null;
                            if (plugindata.has("data")) {
                                data1 = plugindata.getJSONObject("data");
                            }
                            JSONObject jsep = null;
                            if (jo.has("jsep")) {
                                jsep = jo.getJSONObject("jsep");
                            }

                            if (janusCallback != null) {
                                janusCallback.onMessage(sender, handle.getHandleId(), data1, jsep);
                            }
                        }
                    }
                    break;
                case trickle:
                    // Remote candidates are forwarded only for known handles; a message without a
                    // candidate object is dropped.
                    if (handle != null) {
                        JSONObject candidate = null;
                        if (jo.has("candidate")) {
                            candidate = jo.getJSONObject("candidate");
                        }
                        if (candidate != null && janusCallback != null) {
                            janusCallback.onIceCandidate(handle.getHandleId(), candidate);
                        }
                    }
                    break;
                case destroy:
                    if (null != janusCallback){
                        // Reports the current sessionId, which remains set after the server has
                        // destroyed the session.
                        janusCallback.onDestroySession(sessionId);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Any JSON parsing failure while routing a message is reported as onError with code 0
            // and the exception text.
            if (janusCallback != null) {
                janusCallback.onError(0, e.getMessage());
            }
        }
    }

    @Override
    public <T> void onMessage(ByteBuffer bytes, T data) {
    }

    @Override
    public void onPing(Framedata framedata) {
    }

    @Override
    public void onPong(Framedata framedata) {
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {
    }
}
