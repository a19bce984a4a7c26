/*
 * Matches a frame to a path only when its destination header equals the path exactly.
 */
package com.sobot.callbase.stomp.pathmatcher;

import com.sobot.callbase.stomp.dto.StompHeader;
import com.sobot.callbase.stomp.dto.StompMessage;

/**
 * 不支持通配符：消息的 destination 头与订阅路径完全相同才算匹配
 */
public class SimplePathMatcher implements PathMatcher {

    @Override
    public boolean matches(String path, StompMessage msg) {
        String dest = msg.findHeader(StompHeader.DESTINATION);
        // Case-sensitive. A frame without a destination header never matches, and a null path
        // never matches.
        return dest != null && dest.equals(path);
    }
}
