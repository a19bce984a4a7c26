/*
 * Runs STOMP heart-beating for one connection. Every incoming frame goes through consumeHeartBeat,
 * which records the time of server activity, swallows bare heartbeat frames and, on CONNECTED,
 * runs the handshake using the intervals set earlier. The handshake cancels old timers and starts
 * up to two interval timers on the io scheduler: one sends a newline through SendCallback, the
 * other watches lastServerActivity and calls FailedListener. shutdown must be called when the
 * connection ends, or the timers keep running.
 */
package com.sobot.callbase.stomp;

import com.sobot.callbase.stomp.dto.StompHeader;
import com.sobot.callbase.stomp.dto.StompMessage;
import com.sobot.utils.SobotLogUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * STOMP 心跳。CONNECT 里发 "客户端间隔,服务端间隔"（毫秒）；收到 CONNECTED 后按服务端的
 * heart-beat 头协商：双方都不为 0 时取两者较大值。客户端按协商的间隔发送换行；服务端在三个间隔内
 * 没有任何帧（包括心跳）就报告一次失败。
 */
public class HeartBeatTask {

    private static final String TAG = "HeartBeatTask";

    /**
     * 超过几个间隔没有收到服务端的帧算心跳失败
     */
    private static final int SERVER_HEARTBEAT_TOLERANCE = 3;

    /**
     * Called on an io-scheduler thread once per client interval, always with a single newline.
     */
    public interface SendCallback {
        void sendClientHeartBeat(String pingMessage);
    }

    /**
     * Called on an io-scheduler thread. After one report it fires again only after another full
     * tolerance window of silence.
     */
    public interface FailedListener {
        void onServerHeartBeatFailed();
    }

    private final SendCallback sendCallback;
    private final FailedListener failedListener;

    /**
     * 希望服务端发心跳的间隔
     */
    private int serverHeartbeat = 0;
    /**
     * 客户端能发心跳的间隔
     */
    private int clientHeartbeat = 0;

    /**
     * Written on the frame-receiving thread and read by the checker on an io thread, hence
     * volatile.
     */
    private volatile long lastServerActivity = 0;

    private Disposable clientSendHeartBeatTask;
    private Disposable serverCheckHeartBeatTask;

    public HeartBeatTask(SendCallback sendCallback, FailedListener failedListener) {
        this.sendCallback = sendCallback;
        this.failedListener = failedListener;
    }

    /**
     * Both intervals are read only when CONNECTED arrives, so they must be set before then. A
     * value of 0 turns that direction off.
     */
    public void setServerHeartbeat(int serverHeartbeat) {
        this.serverHeartbeat = serverHeartbeat;
    }

    public void setClientHeartbeat(int clientHeartbeat) {
        this.clientHeartbeat = clientHeartbeat;
    }

    public int getServerHeartbeat() {
        return serverHeartbeat;
    }

    public int getClientHeartbeat() {
        return clientHeartbeat;
    }

    /**
     * 每个收到的帧都经过这里：记下服务端的活动，CONNECTED 时开始心跳。
     *
     * @return 心跳帧返回 false（不再往下传），其他帧返回 true
     */
    public boolean consumeHeartBeat(StompMessage message) {
        // Stamped before the heartbeat test, so a bare newline from the server also counts as
        // activity.
        lastServerActivity = System.currentTimeMillis();
        String command = message.getStompCommand();
        if (StompMessage.HEART_BEAT_COMMAND.equals(command)) {
            return false;
        }
        if ("CONNECTED".equals(command)) {
            heartBeatHandshake(message.findHeader(StompHeader.HEART_BEAT));
        }
        return true;
    }

    public synchronized void shutdown() {
        if (clientSendHeartBeatTask != null) {
            clientSendHeartBeatTask.dispose();
            clientSendHeartBeatTask = null;
        }
        if (serverCheckHeartBeatTask != null) {
            serverCheckHeartBeatTask.dispose();
            serverCheckHeartBeatTask = null;
        }
        lastServerActivity = 0;
    }

    /**
     * 服务端 heart-beat 头为 "sx,sy"：sx 是服务端能发心跳的间隔，sy 是服务端希望收到的间隔
     */
    private synchronized void heartBeatHandshake(String heartBeatHeader) {
        // Old timers are cleared first, so a null or malformed header leaves no heartbeat running.
        // shutdown shares this monitor and is reentrant from here.
        shutdown();
        lastServerActivity = System.currentTimeMillis();
        if (heartBeatHeader == null) {
            return;
        }
        String[] parts = heartBeatHeader.split(",");
        // A one-value header such as "10000" is treated as if it were absent.
        if (parts.length != 2) {
            return;
        }
        int serverSend;
        int serverWant;
        try {
            serverSend = Integer.parseInt(parts[0].trim());
            serverWant = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            SobotLogUtils.d(TAG + " bad heart-beat header " + heartBeatHeader);
            return;
        }
        // Example: clientHeartbeat 10000 and serverWant 5000 give 10000 ms. If either is 0 the
        // result is 0 and no pings are sent.
        final long clientInterval = (clientHeartbeat > 0 && serverWant > 0) ? Math.max(clientHeartbeat, serverWant) : 0;
        final long serverInterval = (serverHeartbeat > 0 && serverSend > 0) ? Math.max(serverHeartbeat, serverSend) : 0;

        if (clientInterval > 0) {
            // The initial delay equals the period, so the first ping goes out one interval after
            // CONNECTED. An exception thrown from the callback ends this timer after it is logged.
            clientSendHeartBeatTask = Flowable.interval(clientInterval, clientInterval, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(tick -> sendCallback.sendClientHeartBeat("\n"),
                            throwable -> SobotLogUtils.d(TAG + " client heartbeat error " + throwable));
        }
        if (serverInterval > 0) {
            serverCheckHeartBeatTask = Flowable.interval(serverInterval, serverInterval, TimeUnit.MILLISECONDS, Schedulers.io())
                    .subscribe(tick -> {
                        long now = System.currentTimeMillis();
                        // Example: with serverInterval 10000 the limit is 30000 ms. Ticks run
                        // every 10000 ms, so a silence is reported at the first tick past 30000,
                        // up to 40000 ms after the last frame.
                        if (now - lastServerActivity > serverInterval * SERVER_HEARTBEAT_TOLERANCE) {
                            SobotLogUtils.d(TAG + " server heartbeat missed");
                            // 每次失败只报告一次，然后重新计时
                            lastServerActivity = now;
                            failedListener.onServerHeartBeatFailed();
                        }
                    }, throwable -> SobotLogUtils.d(TAG + " server heartbeat error " + throwable));
        }
    }
}
