/*
 * Immutable wrapper for the handle id; BigInteger holds it with no fixed-width limit.
 */
package com.sobot.callbase.janus;

import java.math.BigInteger;

/**
 * attach 成功后得到的插件句柄
 */
public class PluginHandle {

    private final BigInteger handleId;

    public PluginHandle(BigInteger handleId) {
        this.handleId = handleId;
    }

    public BigInteger getHandleId() {
        return handleId;
    }
}
