/*
 * Runs one shared STOMP-over-WebSocket client that connects, keeps heartbeats, subscribes to a
 * per-connection event topic and posts each received event on the live event bus channel
 * "receive_stomp_msg". connectStomp checks the phone-bar permission, attaches lifecycle and topic
 * listeners, and then calls connect. connect listens to the provider's lifecycle: it sends the
 * CONNECT frame on OPENED and reconnects with a growing delay on CLOSED or ERROR. Incoming frames
 * are parsed, heartbeat frames are dropped, and the rest go into a message stream that topic
 * streams filter; a CONNECTED frame sets the connection stream to true. Outgoing SEND, SUBSCRIBE,
 * UNSUBSCRIBE and ping frames wait for that true before being written. A provider must be set
 * through over or setConnectionProvider before connect, send or disconnect are called.
 */
package com.sobot.callbase.stomp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.api.utils.CallBaseSharedPreferencesUtils;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.callbase.stomp.dto.LifecycleEvent;
import com.sobot.callbase.stomp.dto.StompHeader;
import com.sobot.callbase.stomp.dto.StompMessage;
import com.sobot.callbase.stomp.pathmatcher.PathMatcher;
import com.sobot.callbase.stomp.pathmatcher.SimplePathMatcher;
import com.sobot.callbase.stomp.provider.ConnectionProvider;
import com.sobot.callbase.stomp.provider.OkHttpConnectionProvider;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.utils.SobotLogUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 *类说明 连接方式
 */
public class SobotStompClient {
    /**
     * Value of the accept-version header in the CONNECT frame.
     */
    public static final String SUPPORTED_VERSIONS = "1.1,1.2";
    /**
     * Ack mode placed in every SUBSCRIBE frame built by subscribePath.
     */
    public static final String DEFAULT_ACK = "auto";
    private static final String TAG = "SobotStompClient";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile SobotStompClient instance = null;
    private Context mContext;

    /**
     * over ignores this type and always builds an OkHttpConnectionProvider.
     */
    public enum ConnectionProviderType {OKHTTP, JWS}

    /**
     * Dereferenced by connect, send and disconnectCompletable, so it must be set first; over
     * replaces it on every reconnect.
     */
    private ConnectionProvider connectionProvider;

    /**
     * Holds the lifecycle and topic subscriptions made by connectStomp; it is null until the first
     * resetSubscriptions.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Subscription to the provider's lifecycle made in connect, disposed in disconnectCompletable.
     */
    private Disposable lifecycleDisposable;

    /**
     * Subscription to the provider's raw frames made in connect, disposed in
     * disconnectCompletable.
     */
    private Disposable messagesDisposable;

    /**
     * Sends pings through sendHeartBeat, reports missed server beats as FAILED_SERVER_HEARTBEAT,
     * and filters heartbeat frames out of the incoming stream.
     */
    private HeartBeatTask heartBeatTask;

    /**
     * One shared Flowable per destination, so repeated topic() calls for a path reuse one
     * SUBSCRIBE; unsubscribePath removes the entry.
     */
    private ConcurrentHashMap<String, Flowable<StompMessage>> streamMap;

    /**
     * Carries every parsed non-heartbeat frame; each topic stream filters it with pathMatcher.
     */
    private PublishSubject<StompMessage> messageStream;

    /**
     * Becomes true when a CONNECTED frame arrives; sends wait on it, and isConnected reads it.
     */
    private BehaviorSubject<Boolean> connectionStream;

    // TopicId Map
    private ConcurrentHashMap<String, String> topics;

    /**
     * Lifecycle events for outside listeners; OPENED is republished only after the CONNECT frame
     * is written, not when the socket opens.
     */
    private PublishSubject<LifecycleEvent> lifecyclePublishSubject;

    private PathMatcher pathMatcher;


    /**
     * Last headers given to connect, reused by reconnect.
     */
    private List<StompHeader> headers;

    /**
     * Reconnect attempt counter: attempt n waits 2^n seconds, and OPENED resets it to 0.
     */
    private int reConCount;

    /**
     * Passed to compile for every outgoing frame.
     */
    private boolean legacyWhitespace;

    private SobotStompClient(Context context) {
        streamMap = new ConcurrentHashMap<>();
        lifecyclePublishSubject = PublishSubject.create();
        pathMatcher = new SimplePathMatcher();
        // The first lambda is how the heartbeat task writes pings; the second publishes
        // FAILED_SERVER_HEARTBEAT to lifecycle listeners.
        heartBeatTask = new HeartBeatTask(this::sendHeartBeat, () -> lifecyclePublishSubject.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT)));
        // The application context is kept so the singleton does not hold the caller; it is used to
        // read the language during reconnects.
        mContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static SobotStompClient getInstance(Context context) {
        if (instance == null) {
            synchronized (SobotStompClient.class) {
                if (instance == null) {
                    instance = new SobotStompClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only swaps in a new provider and opens nothing; a null client gets a new default
     * OkHttpClient.
     */
    public void over(ConnectionProviderType type, String uri, Map<String, String> httpHeaders, OkHttpClient okHttpClient) {
        ConnectionProvider connectionProvider;
        connectionProvider = new OkHttpConnectionProvider(uri, httpHeaders, okHttpClient == null ? new OkHttpClient() : okHttpClient);
        setConnectionProvider(connectionProvider);
    }

    public void setConnectionProvider(ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    /**
     * Fluent setter; the value becomes the second number of the CONNECT heart-beat header.
     */
    public SobotStompClient withServerHeartbeat(int ms) {
        heartBeatTask.setServerHeartbeat(ms);
        return this;
    }

    /**
     * Fluent setter; the value becomes the first number of the CONNECT heart-beat header.
     */
    public SobotStompClient withClientHeartbeat(int ms) {
        heartBeatTask.setClientHeartbeat(ms);
        return this;
    }

    /**
     * Connect with the given additional headers; on close or error it retries with a growing delay.
     */
    public void connect(List<StompHeader> headers, int type) {
        SobotLogUtils.d(TAG + " Connect");
        this.headers = headers;
        // isConnected is true only after a CONNECTED frame, so calls made while the socket is
        // opening but not yet confirmed pass this check.
        if (isConnected()) {
            SobotLogUtils.d(TAG + " Already connected, ignore");
            return;
        }

        lifecycleDisposable = connectionProvider
                .lifecycle()
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            // A successful open clears the backoff so the next failure starts
                            // again at a 1 second wait.
                            reConCount = 0;
                            List<StompHeader> headerList = new ArrayList<>();
                            headerList.add(new StompHeader("accept-version", SUPPORTED_VERSIONS));
                            // Header form is "client,server"; after connectStomp set both to 3000
                            // it reads "3000,3000".
                            headerList.add(new StompHeader("heart-beat", heartBeatTask.getClientHeartbeat() + "," + heartBeatTask.getServerHeartbeat()));
                            if (headers != null) {
                                // Caller headers come after the standard ones, for example
                                // Subscribe-Path and Client-Type from connectStomp.
                                headerList.addAll(headers);
                            }

                            StompMessage connectMessage = new StompMessage("CONNECT", headerList, null);

                            connectionProvider
                                    .send(connectMessage.compile(legacyWhitespace))
                                    .subscribe(() -> {
                                        SobotLogUtils.d(TAG + " Publish open");
                                        // Listeners therefore see OPENED only after the handshake
                                        // frame is out.
                                        lifecyclePublishSubject.onNext(lifecycleEvent);
                                    }, throwable -> Log.e(TAG, "Error sending connect message", throwable));
                            break;
                        case CLOSED:
                            SobotLogUtils.d(TAG + " Socket closed");
                            // Tears down the heartbeat and the frame listeners before a new
                            // provider is built.
                            disconnect();
                            SobotLogUtils.i(TAG + " stomp 重连 第" + reConCount + "次");
                            // Seven attempts (counter 0 to 6) wait 1, 2, 4, 8, 16, 32 and 64
                            // seconds, about 127 seconds in all; after that no retry is made.
                            if (reConCount < 7) {
                                long delayTime = (long) Math.pow(2.0d, reConCount);
                                Thread.sleep(1000 * delayTime);
                                // Token and language (default "zh") are read again on each attempt
                                // and put in the socket URI query, so the newest access token is
                                // used.
                                String accessToken = SobotLoginTools.getInstance().getAccessToken();
                                String language = CallBaseSharedPreferencesUtils.getInstance(mContext).get("SobotLanguageStr", "zh");
                                over(ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken + "&language=" + language, null, null);
                                // connectStomp rechecks permission, replaces the listeners, picks
                                // a new timestamped topic path and calls connect on the new
                                // provider.
                                connectStomp(type);
                                reConCount += 1;
                            }
                            break;
                        case ERROR:
                            SobotLogUtils.d(TAG + " Socket closed with error:" + lifecycleEvent.getException());
                            // Unlike CLOSED, the ERROR event itself is republished to listeners
                            // before the teardown.
                            lifecyclePublishSubject.onNext(lifecycleEvent);
                            disconnect();

                            SobotLogUtils.i(TAG + " stomp 重连 第" + reConCount + "次");
                            if (reConCount < 7) {
                                long delayTime = (long) Math.pow(2.0d, reConCount);
                                Thread.sleep(1000 * delayTime);
                                String accessToken = SobotLoginTools.getInstance().getAccessToken();
                                String language = CallBaseSharedPreferencesUtils.getInstance(mContext).get("SobotLanguageStr", "zh");
                                over(ConnectionProviderType.OKHTTP, SobotCallBaseUrl.getStompSocketUri() + "?authorization=Bearer " + accessToken + "&language=" + language, null, null);
                                connectStomp(type);
                                reConCount += 1;
                            }
                            break;
                    }
                });

        // Raw text is parsed and heartbeat frames are dropped by consumeHeartBeat. Every other
        // frame feeds the message stream for topic streams, and only a CONNECTED frame then flips
        // the connection stream to true.
        messagesDisposable = connectionProvider
                .messages()
                .map(StompMessage::from)
                .filter(heartBeatTask::consumeHeartBeat)
                .doOnNext(getMessageStream()::onNext)
                .filter(m -> m.getStompCommand().equals("CONNECTED"))
                .subscribe(stompMessage -> getConnectionStream().onNext(true),
                        t -> Log.e(TAG, "Error parsing message", t));
    }

    // Recreated when missing or already completed.
    private synchronized BehaviorSubject<Boolean> getConnectionStream() {
        // After disconnect completes the subject, a new one starting at false is made, so
        // isConnected reads false and the next CONNECTED can signal again.
        if (connectionStream == null || connectionStream.hasComplete()) {
            connectionStream = BehaviorSubject.createDefault(false);
        }
        return connectionStream;
    }

    private synchronized PublishSubject<StompMessage> getMessageStream() {
        // A completed subject is replaced; topic streams built on the old one ended when it
        // completed, and their doFinally sent UNSUBSCRIBE.
        if (messageStream == null || messageStream.hasComplete()) {
            this.messageStream = PublishSubject.create();
        }
        return messageStream;
    }

    /**
     * Send STOMP message over websocket.
     *
     * @param destination STOMP destination address
     * @return {@link Completable} to indicate status of operation
     */
    public Completable send(String destination) {
        return send(destination, null);
    }

    /**
     * Send STOMP message over websocket with payload.
     *
     * @param destination STOMP destination address
     * @param data        Payload data
     * @return {@link Completable} to indicate status of operation
     */
    public Completable send(String destination, String data) {
        SobotLogUtils.i("stomp send:"+data);
        // Wraps the payload in a SEND frame whose only header is destination.
        return send(new StompMessage(
                "SEND",
                Collections.singletonList(new StompHeader("destination", destination)),
                data));
    }

    /**
     * Send STOMP message over websocket with payload.
     *
     * @param stompMessage Message
     * @return {@link Completable} to indicate status of operation
     */
    public Completable send(StompMessage stompMessage) {
        // The startWith part waits for the connection stream's first true, so the frame is written
        // only after CONNECTED; if that stream completes without a true, the wait ends and the
        // frame is sent.
        return connectionProvider
                .send(stompMessage.compile(legacyWhitespace))
                .startWith(getConnectionStream().filter(connected -> connected).firstElement().ignoreElement());
    }

    /*
    * Sends a heart beat message.
    */
    private void sendHeartBeat(String pingMessage) {
        // Uses the same wait for CONNECTED; onErrorComplete keeps a failed ping from reaching any
        // error handler.
        connectionProvider
                .send(pingMessage)
                .startWith(getConnectionStream().filter(connected -> connected).firstElement().ignoreElement())
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Returns a stream to tap into websocket lifecycle events,
     * such as when websocket connection opens, closes, errors out, or sends a heartbeat.
     *
     * @return Flowable of lifecycle events
     */
    public Flowable<LifecycleEvent> lifecycle() {
        // Backed by a PublishSubject, so events sent before a subscriber attaches are not replayed
        // to it.
        return lifecyclePublishSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    public void reconnect(int type) {
        // connect runs only after the disconnect completes, reusing the last headers.
        disconnectCompletable().subscribe(() -> {
            connect(headers, type);
        }, throwable -> {
            Log.e(TAG, "Disconnect error", throwable);
        });

    }

    /**
     * Disconnect from a stomp server.
     */
    public void disconnect() {
        try {
            // Subscribing is what closes the provider; errors are logged, and exceptions thrown
            // while subscribing are dropped.
            disconnectCompletable().subscribe(() -> {
            }, throwable -> {
                Log.e(TAG, "Disconnect error", throwable);
            });
        } catch (Exception e) {

        }

    }

    /**
     * Returns a Completable which, when subscribed to, disconnects from a stomp server.
     *
     * @return Completable to indicate status of operation
     */
    public Completable disconnectCompletable() {
        //reset connection stream in order to be able to
        //to indicate new connection soon

        heartBeatTask.shutdown();

        // This disposal happens when disconnectCompletable is called, even if the returned
        // Completable is never subscribed.
        if (lifecycleDisposable != null) {
            lifecycleDisposable.dispose();
        }

        if (messagesDisposable != null) {
            messagesDisposable.dispose();
        }

        // doFinally runs on completion, error or disposal. Completing both streams ends the
        // current topic streams and lets the getters start fresh ones. The CLOSED event lets
        // connectStomp's listener drop its subscriptions.
        return connectionProvider
                .disconnect()
                .doFinally(() -> {
                    SobotLogUtils.d(TAG + " Stomp disconnected");
                    try {
                        getConnectionStream().onComplete();
                        getMessageStream().onComplete();
                        lifecyclePublishSubject.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
                    } catch (Exception e) {
                        SobotLogUtils.d(TAG + " ===StompClient===Not connected=======");
                    }
                });
    }

    /**
     * Subscribe to server topic, getting a Flowable with messages.
     *
     * @param destinationPath STOMP topic path
     * @return Flowable stream of messages
     */
    public Flowable<StompMessage> topic(String destinationPath) {
        return topic(destinationPath, null);
    }

    /**
     * Subscribe to server topic, getting a Flowable with messages.
     *
     * @param destinationPath STOMP topic path
     * @param headerList      Additional headers
     * @return Flowable stream of messages
     */
    public Flowable<StompMessage> topic(String destinationPath, List<StompHeader> headerList) {
        // A null path yields an error Flowable rather than a thrown exception.
        if (destinationPath == null) {
            return Flowable.error(new IllegalArgumentException("Topic path cannot be null"));
        }
        if (!streamMap.containsKey(destinationPath)) {
            // defer delays building and sending SUBSCRIBE until the returned Flowable is first
            // subscribed, not when topic() is called.
            Completable topicRequest = Completable.defer(
                    () -> subscribePath(destinationPath, headerList)
            );
            // Messages flow only after the SUBSCRIBE send completes, which itself waits for
            // CONNECTED. share lets all subscribers use one upstream, and when it ends or the last
            // subscriber leaves, doFinally sends UNSUBSCRIBE and drops the cache entry.
            Flowable<StompMessage> stream = topicRequest
                    .andThen(getMessageStream()
                            .filter(msg -> pathMatcher.matches(destinationPath, msg))
                            .toFlowable(BackpressureStrategy.BUFFER)
                            .doFinally(() -> unsubscribePath(destinationPath).subscribe())
                            .share());
            streamMap.put(destinationPath, stream);
        }
        return streamMap.get(destinationPath);
    }

    private Completable subscribePath(String destinationPath, List<StompHeader> headerList) {
        // A random id goes in the SUBSCRIBE id header and is later used to build UNSUBSCRIBE.
        final String topicId = UUID.randomUUID().toString();
        if (topics == null) {
            topics = new ConcurrentHashMap<>();
        }
        // A path already registered gets no second SUBSCRIBE; the completed result still lets the
        // stream attach to the message stream.
        if (topics.containsKey(destinationPath)) {
            SobotLogUtils.d(TAG + " Attempted to subscribe to already-subscribed path!");
            return Completable.complete();
        }
        topics.put(destinationPath, topicId);

        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", topicId));
        headers.add(new StompHeader("destination", destinationPath));
        headers.add(new StompHeader("ack", DEFAULT_ACK));
        if (headerList != null) {
            headers.addAll(headerList);
        }

        return send(new StompMessage(
                "SUBSCRIBE",
                headers,
                null))
                .doOnError((e) -> unsubscribePath(destinationPath).subscribe());
    }

    private Completable unsubscribePath(String dest) {
        // The cache entry is removed even when no id is stored, so the next topic() call builds a
        // fresh stream.
        streamMap.remove(dest);
        final String topicId = topics.get(dest);
        if (topicId == null) {
            return Completable.complete();
        }
        topics.remove(dest);

        SobotLogUtils.d(TAG + " Unsubscribe path: " + dest + " id: " + topicId);

        // Send errors are swallowed so the teardown in doFinally always completes.
        return send(new StompMessage("UNSUBSCRIBE",
                Collections.singletonList(new StompHeader("id", topicId)),
                null))
                .onErrorComplete();
    }

    /**
     * Set path matching algorithm, in case wildcard subscriptions are supported
     *
     * @param pathMatcher PathMatcher implementation
     */
    public void setPathMatcher(PathMatcher pathMatcher) {
        this.pathMatcher = pathMatcher;
    }

    /**
     * Returns status of connection to websocket.
     *
     * @return Connected status
     */
    public boolean isConnected() {
        // Non-blocking read of the connection stream; it is false until CONNECTED and false again
        // after disconnect.
        return getConnectionStream().getValue();
    }

    public void setLegacyWhitespace(boolean value) {
        this.legacyWhitespace = value;
    }

    public String getTopicId(String dest) {
        // Returns the id made in subscribePath for that destination, or null when it is not
        // subscribed.
        return topics.get(dest);
    }


    public void connectStomp(int type) {
        // Type 0 and type 1 each need their own permission; any other type connects without a
        // check.
        if (type == 0) {//呼叫中心
            if (!CallPermissionManager.isHasPermission("app-cccv6-dht-dht")) {
                SobotLogUtils.i("呼叫没有电话条权限，不连接stomp");
                return;
            }
        } else if (type == 1) {//电销
            if (!CallPermissionManager.isHasPermission("scc-dht")) {
                SobotLogUtils.i("电销没有电话条权限，不连接stomp");
                return;
            }
        }
        List<StompHeader> headers = new ArrayList<>();
        // One timestamp ties the header to the topic: time 123 gives Subscribe-Path
        // "androidcallsdk123" and topic "/cc/topic/request-event/androidcallsdk123".
        String time = System.currentTimeMillis() + "";
        headers.add(new StompHeader("Subscribe-Path", "androidcallsdk" + time));
        headers.add(new StompHeader("Origin-Client-Id", "UI_SDK"));
        headers.add(new StompHeader("Client-Type", "SysAppAndroid"));
        // Sets both heartbeats to 3000 ms on this same singleton.
        SobotStompClient client = withClientHeartbeat(3000).withServerHeartbeat(3000);
        // Disposes the previous listeners before new ones are added, so repeated calls such as
        // reconnects do not stack them; it also creates the composite, which is null before the
        // first call.
        resetSubscriptions();
        Disposable dispLifecycle = client.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            SobotLogUtils.i("Stomp connection opened");
                            break;
                        case ERROR:
                            SobotLogUtils.i("Stomp connection error " + lifecycleEvent.getException());
                            break;
                        case CLOSED:
                            SobotLogUtils.i("Stomp connection closed");
                            // Disposes this very listener and the topic subscription; a
                            // reconnect's connectStomp attaches new ones.
                            resetSubscriptions();
                            break;
                        case FAILED_SERVER_HEARTBEAT:
                            SobotLogUtils.i("Stomp failed server heartbeat");
                            break;
                        default:
                            break;
                    }
                });
        compositeDisposable.add(dispLifecycle);

        // The topic is subscribed before connect; its SUBSCRIBE frame waits inside send until
        // CONNECTED arrives.
        Disposable dispTopic = client.topic("/cc/topic/request-event/" + "androidcallsdk" + time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    // Empty payloads are skipped; a payload that is not JSON makes JSONObject
                    // throw, which ends this subscription through the error handler.
                    if (topicMessage != null && !TextUtils.isEmpty(topicMessage.getPayload())) {
                        JSONObject jsonObject = new JSONObject(topicMessage.getPayload());
                        CallStompMsgModel callStompMsgModel = new CallStompMsgModel();
                        if (jsonObject.has("messageID")) {
                            callStompMsgModel.setStompMessageID(jsonObject.get("messageID").toString());
                        }

                        if (jsonObject.has("currentInstanceId")) {
                            callStompMsgModel.setCurrentInstanceId(jsonObject.get("currentInstanceId").toString());
                        }

                        if (jsonObject.has("simpSessionId")) {
                            callStompMsgModel.setSimpSessionId(jsonObject.get("simpSessionId").toString());
                        }

                        if (jsonObject.has("agentCallStatusInfo")) {
                            callStompMsgModel.setAgentCallStatusInfo(jsonObject.get("agentCallStatusInfo").toString());
                        }

                        if (jsonObject.has("agentStatusInfo")) {
                            callStompMsgModel.setAgentStatusInfo(jsonObject.get("agentStatusInfo").toString());
                        }

                        if (jsonObject.has("clientType")) {
                            callStompMsgModel.setClientType(jsonObject.get("clientType").toString());
                        }

                        // Listed fields are copied as strings only when present, and the whole
                        // payload is always kept too.
                        callStompMsgModel.setStompMessageContent(topicMessage.getPayload());

                        SobotLiveEventBus.get("receive_stomp_msg").post(callStompMsgModel);
                    }
                }, throwable -> {
                    SobotLogUtils.i("Error on subscribe topic" + throwable);
                });
        compositeDisposable.add(dispTopic);

        // connect comes last so the listeners above already see OPENED, ERROR and CLOSED from this
        // connection.
        client.connect(headers, type);
    }


    private void resetSubscriptions() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // A fresh composite, because a disposed CompositeDisposable disposes anything later added
        // to it.
        compositeDisposable = new CompositeDisposable();
    }

    //销毁stomp
    public void unSubcribe() {
        // Stops the lifecycle and topic listeners but leaves the socket open and the composite
        // disposed until the next connectStomp replaces it.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }


}
