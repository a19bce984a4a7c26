package com.sobot.callbase.stomp.provider;

import com.sobot.callbase.stomp.dto.LifecycleEvent;

import io.reactivex.Completable;
import io.reactivex.Flowable;

/**
 * 承载 STOMP 帧的 WebSocket 连接
 */
public interface ConnectionProvider {

    /**
     * 收到的文本帧；第一次订阅时建立连接
     */
    Flowable<String> messages();

    /**
     * 发送一段已编好的 STOMP 帧（或心跳）；未连接时以错误结束
     */
    Completable send(String stompMessage);

    /**
     * 连接的打开、关闭和出错事件
     */
    Flowable<LifecycleEvent> lifecycle();

    /**
     * 关闭连接
     */
    Completable disconnect();
}
