/*
 * Decides whether a received frame belongs to a subscription path.
 */
package com.sobot.callbase.stomp.pathmatcher;

import com.sobot.callbase.stomp.dto.StompMessage;

/**
 * 判断一条收到的消息是否属于某个订阅路径
 */
public interface PathMatcher {

    boolean matches(String path, StompMessage msg);
}
