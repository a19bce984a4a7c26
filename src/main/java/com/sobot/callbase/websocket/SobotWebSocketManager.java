/*
 * Wraps one Java-WebSocket client behind a stable manager. Every connect builds a fresh client,
 * swaps it into mWebSocket under the object lock, and closes the replaced one outside the lock.
 * Each client's callbacks first check that it is still current, so events from replaced or closed
 * clients are dropped, and the manager itself reports the disconnect of a client it replaces. All
 * listener calls are posted to the main looper through dispatch. Connection state lives in
 * volatile flags that socket threads and callers both read.
 */
package com.sobot.callbase.websocket;

import android.os.Handler;
import android.os.Looper;

import com.sobot.callbase.websocket.response.ErrorResponse;
import com.sobot.utils.SobotLogUtils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

/**
 * 一个 WebSocket 连接（Java-WebSocket 客户端）。监听回调都在主线程。
 * start() 建立连接；reconnect() 关掉当前连接后重新建立，此后 isReConnect() 为 true；
 * disConnect() 关闭后不再连接。
 */
public class SobotWebSocketManager {

    private static final String TAG = "SobotWebSocketManager";
    private static final String SEC_WEB_SOCKET_PROTOCOL = "Sec-WebSocket-Protocol";

    private final WebSocketSetting mSetting;
    /**
     * Copy-on-write so dispatch can iterate on the main thread while other threads add listeners;
     * addListener rejects duplicates.
     */
    private final List<SocketListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private WebSocketClient mWebSocket;
    /**
     * Set true only by the current client's onOpen. Set false when that client closes, when it is
     * replaced, or on disConnect; send refuses to write while false.
     */
    private volatile boolean mConnected;
    private volatile boolean mReConnect;
    /**
     * Set by disConnect and cleared only by start, so reconnect after disConnect does nothing.
     */
    private volatile boolean mDestroyed;

    SobotWebSocketManager(WebSocketSetting setting) {
        mSetting = setting;
    }

    public WebSocketSetting getSetting() {
        return mSetting;
    }

    public SobotWebSocketManager addListener(SocketListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    public void start() {
        // Clearing the destroyed flag lets a manager stopped with disConnect be started again;
        // clearing mReConnect marks this as a first connection.
        mDestroyed = false;
        mReConnect = false;
        connect();
    }

    /**
     * 关掉当前连接（如有）并重新连接；已 disConnect 的不再连接
     */
    public void reconnect() {
        if (mDestroyed) {
            return;
        }
        // Set before connecting, so isReConnect() is already true when onConnected is delivered.
        mReConnect = true;
        connect();
    }

    public void disConnect() {
        mDestroyed = true;
        WebSocketClient old;
        synchronized (this) {
            old = mWebSocket;
            // Once this is null, isCurrent is false for the old client, so its own onClose is
            // ignored and the disconnect is reported only once, below.
            mWebSocket = null;
        }
        if (old != null) {
            old.close();
        }
        // A connection that was still pending and never opened produces no onDisconnect.
        if (mConnected) {
            mConnected = false;
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onDisconnect();
                }
            });
        }
    }

    public boolean isConnect() {
        return mConnected;
    }

    /**
     * 当前连接是否由 reconnect() 建立
     */
    public boolean isReConnect() {
        return mReConnect;
    }

    public void send(final String text) {
        WebSocketClient socket;
        synchronized (this) {
            socket = mWebSocket;
        }
        // A client that exists but has not opened yet also counts as not connected.
        if (socket == null || !mConnected) {
            sendError(new ErrorResponse(ErrorResponse.ERROR_NO_CONNECT));
            return;
        }
        try {
            socket.send(text);
        } catch (Exception e) {
            // Covers any exception from the library's send, such as the socket closing between the
            // check above and the write.
            sendError(new ErrorResponse(ErrorResponse.ERROR_SEND_FAILED));
        }
    }

    private void sendError(final ErrorResponse errorResponse) {
        SobotLogUtils.d(TAG + " send failed, code " + errorResponse.getErrorCode());
        dispatch(new Dispatch() {
            @Override
            public void to(SocketListener listener) {
                listener.onSendDataError(errorResponse);
            }
        });
    }

    private void connect() {
        WebSocketClient old;
        final WebSocketClient client;
        synchronized (this) {
            old = mWebSocket;
            // Reading the old client and installing the new one under one lock keeps concurrent
            // connect, disConnect and isCurrent calls from seeing a half-swapped state.
            client = createClient();
            mWebSocket = client;
        }
        if (old != null) {
            // Closed outside the lock so the library's close path, which may call back into
            // isCurrent, never waits on a lock held here.
            old.close();
        }
        if (mConnected) {
            // 被替换的连接已关闭
            mConnected = false;
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onDisconnect();
                }
            });
        }
        // A null client means the URL failed to parse and onConnectFailed is already queued.
        // connect() returns at once; the outcome arrives through the Client callbacks.
        if (client != null) {
            client.connect();
        }
    }

    private WebSocketClient createClient() {
        URI uri;
        try {
            // A malformed or null URL throws here; both cases end in onConnectFailed.
            uri = new URI(mSetting.getConnectUrl());
        } catch (Exception e) {
            final Exception error = e;
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onConnectFailed(error);
                }
            });
            return null;
        }
        // A non-null header map from the settings is passed to the client as is, including any
        // subprotocol entry.
        Map<String, String> headers = mSetting.getHttpHeaders() == null ? new HashMap<String, String>() : mSetting.getHttpHeaders();
        // 请求的子协议要交给 draft，它才会接受服务端回的 Sec-WebSocket-Protocol
        List<IProtocol> protocols = new ArrayList<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (SEC_WEB_SOCKET_PROTOCOL.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                // Example: a header value "chat, v2" requests two subprotocols, "chat" and "v2";
                // the header name matches in any letter case, and blank pieces are skipped.
                for (String name : entry.getValue().split(",")) {
                    if (!name.trim().isEmpty()) {
                        protocols.add(new Protocol(name.trim()));
                    }
                }
            }
        }
        if (protocols.isEmpty()) {
            // With no requested subprotocol, a single empty protocol is used, as in the draft's
            // default list, so the server's handshake is still accepted.
            protocols.add(new Protocol(""));
        }
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(), protocols);
        WebSocketClient client = new Client(uri, draft, headers, mSetting.getConnectTimeout());
        // Interval for the library's ping/pong lost-connection check, taken from the settings.
        client.setConnectionLostTimeout(mSetting.getConnectionLostTimeout());
        return client;
    }

    /**
     * Synchronized so a socket thread sees the latest swap made by connect or disConnect.
     */
    private synchronized boolean isCurrent(WebSocketClient client) {
        return client == mWebSocket;
    }

    private void dispatch(final Dispatch dispatch) {
        // Listeners always run on the main thread, in posting order. The list is read when the
        // runnable runs, so a listener added after posting still receives the event.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketListener listener : mListeners) {
                    dispatch.to(listener);
                }
            }
        });
    }

    private interface Dispatch {
        void to(SocketListener listener);
    }

    private class Client extends WebSocketClient {

        /**
         * Per client; tells a failed connection attempt (never opened) apart from an established
         * connection that later closed.
         */
        private boolean opened;

        Client(URI uri, Draft_6455 draft, Map<String, String> headers, int connectTimeout) {
            super(uri, draft, headers, connectTimeout);
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            if (!isCurrent(this)) {
                return;
            }
            // Recorded before dispatching so isConnect() is already true inside onConnected.
            opened = true;
            mConnected = true;
            SobotLogUtils.d(TAG + " connected " + getURI());
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onConnected();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            if (!isCurrent(this)) {
                return;
            }
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onMessage(message, null);
                }
            });
        }

        @Override
        public void onMessage(final ByteBuffer bytes) {
            if (!isCurrent(this)) {
                return;
            }
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onMessage(bytes, null);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            SobotLogUtils.d(TAG + " closed " + code + " " + reason);
            // Clients that never opened report their failure through onError instead, and replaced
            // clients were already reported by the manager.
            if (!isCurrent(this) || !opened) {
                return;
            }
            mConnected = false;
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onDisconnect();
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            SobotLogUtils.d(TAG + " error " + ex);
            // Only errors before the connection opened are reported, as onConnectFailed; after
            // opening, loss of the connection is reported through onClose.
            if (!isCurrent(this) || opened) {
                return;
            }
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onConnectFailed(ex);
                }
            });
        }

        @Override
        public void onWebsocketPing(WebSocket conn, final Framedata f) {
            // Calling super keeps the library's default ping handling, which answers with a pong.
            super.onWebsocketPing(conn, f);
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onPing(f);
                }
            });
        }

        @Override
        public void onWebsocketPong(WebSocket conn, final Framedata f) {
            super.onWebsocketPong(conn, f);
            dispatch(new Dispatch() {
                @Override
                public void to(SocketListener listener) {
                    listener.onPong(f);
                }
            });
        }
    }
}
