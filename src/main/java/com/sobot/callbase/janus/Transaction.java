/*
 * Base callback for a pending request: subclasses implement the one-argument onSuccess, and the
 * feed-aware overload falls back to it unless they override it.
 */
package com.sobot.callbase.janus;

import java.math.BigInteger;

import org.json.JSONObject;

/**
 * 一个等待服务端回复的请求，按 transaction 字符串匹配。有 feedId 的请求收到成功时调用两参数的 onSuccess。
 */
public abstract class Transaction {

    private final BigInteger feedId;

    public Transaction(String tid) {
        this(tid, null);
    }

    public Transaction(String tid, BigInteger feedId) {
        this.feedId = feedId;
    }

    public BigInteger getFeedId() {
        return feedId;
    }

    public abstract void onSuccess(JSONObject msg) throws Exception;

    /**
     * By default feedId is ignored, so subclasses that do not need it implement only the
     * one-argument form.
     */
    public void onSuccess(JSONObject msg, BigInteger feedId) throws Exception {
        onSuccess(msg);
    }

    /**
     * 服务端回了 error
     */
    public void onError() {
    }
}
