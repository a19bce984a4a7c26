/*
 * Connects one OkHttp WebSocket at a time to two RxJava streams that outlive any single
 * connection. Subscribing to messages() opens a socket if none is current. Listener callbacks then
 * feed text into messagesStream and open, close and failure events into lifecycleStream.
 * openSocket, guarded by this object's monitor, marks the one live socket: callbacks from any
 * other socket are dropped, and clearing it on close, failure or disconnect lets the next
 * subscription reconnect.
 */
package com.sobot.callbase.stomp.provider;

import com.sobot.callbase.stomp.dto.LifecycleEvent;
import com.sobot.utils.SobotLogUtils;

import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * 用 OkHttp 的 WebSocket 承载 STOMP。连接在第一次订阅 {@link #messages()} 时建立，
 * 关闭后再次订阅会重新建立。
 */
public class OkHttpConnectionProvider implements ConnectionProvider {

    private static final String TAG = "OkHttpConnectionProvider";

    private final String mUri;
    private final Map<String, String> mConnectHttpHeaders;
    private final OkHttpClient mOkHttpClient;

    /**
     * A PublishSubject replays nothing, so events emitted before lifecycle() or messages() is
     * subscribed are lost. BUFFER only queues items for slow subscribers.
     */
    private final PublishSubject<LifecycleEvent> lifecycleStream = PublishSubject.create();
    private final PublishSubject<String> messagesStream = PublishSubject.create();

    /**
     * 当前连接；旧连接晚到的回调与它比较后被丢弃
     */
    private WebSocket openSocket;

    public OkHttpConnectionProvider(String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        mUri = uri;
        mConnectHttpHeaders = connectHttpHeaders;
        mOkHttpClient = okHttpClient;
    }

    @Override
    public Flowable<String> messages() {
        // Every subscription tries to connect. One made while a socket is current shares the
        // stream without opening another.
        return messagesStream.toFlowable(BackpressureStrategy.BUFFER)
                .doOnSubscribe(subscription -> createWebSocketConnection());
    }

    @Override
    public Completable send(String stompMessage) {
        // Deferred: the socket is looked up when the Completable is subscribed, not when send is
        // called.
        return Completable.fromAction(() -> {
            WebSocket socket = getSocket();
            if (socket == null) {
                throw new IllegalStateException("Not connected");
            }
            // OkHttp returns false when it will not enqueue the text, for example once the socket
            // is closing or closed.
            if (!socket.send(stompMessage)) {
                throw new IllegalStateException("Socket is closing");
            }
        });
    }

    @Override
    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycleStream.toFlowable(BackpressureStrategy.BUFFER);
    }

    @Override
    public Completable disconnect() {
        return Completable.fromAction(() -> {
            WebSocket socket;
            synchronized (OkHttpConnectionProvider.this) {
                // Cleared under the lock before closing, so this socket's later onClosed fails
                // clearIfCurrent and a requested disconnect emits no CLOSED event.
                socket = openSocket;
                // 先清掉，这个连接之后的回调不再发出生命周期事件
                openSocket = null;
            }
            if (socket != null) {
                socket.close(1000, "");
            }
        });
    }

    private synchronized WebSocket getSocket() {
        return openSocket;
    }

    /**
     * Synchronized so that concurrent subscriptions cannot open two sockets. Callbacks checking
     * isCurrent use the same monitor, so one that races this method waits until openSocket holds
     * the new socket.
     */
    private synchronized void createWebSocketConnection() {
        if (openSocket != null) {
            return;
        }
        Request.Builder requestBuilder = new Request.Builder().url(mUri);
        if (mConnectHttpHeaders != null) {
            for (Map.Entry<String, String> entry : mConnectHttpHeaders.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        openSocket = mOkHttpClient.newWebSocket(requestBuilder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (isCurrent(webSocket)) {
                    lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (isCurrent(webSocket)) {
                    messagesStream.onNext(text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (isCurrent(webSocket)) {
                    // Binary frames are decoded as UTF-8 and merged into the same text stream.
                    messagesStream.onNext(bytes.utf8());
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // 回应服务端的关闭帧
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (clearIfCurrent(webSocket)) {
                    SobotLogUtils.d(TAG + " closed " + code + " " + reason);
                    lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (clearIfCurrent(webSocket)) {
                    SobotLogUtils.d(TAG + " failure " + t);
                    // A Throwable that is not an Exception, such as an Error, is wrapped so the
                    // event always carries an Exception.
                    lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new Exception(t)));
                }
            }
        });
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == openSocket;
    }

    private synchronized boolean clearIfCurrent(WebSocket webSocket) {
        if (webSocket == openSocket) {
            openSocket = null;
            return true;
        }
        return false;
    }
}
