/*
 * Maps the message-type string to a constant by an exact, case-sensitive match on the constant
 * names.
 */
package com.sobot.callbase.janus;

/**
 * Janus 消息的 "janus" 字段。fromString 不返回 null：不认识的值得到 {@link #unknown}。
 */
public enum JanusMessageType {
    message,
    trickle,
    detach,
    destroy,
    keepalive,
    create,
    attach,
    claim,
    event,
    error,
    ack,
    success,
    webrtcup,
    hangup,
    detached,
    media,
    slowlink,
    timeout,
    unknown;

    /**
     * Linear scan of values(); e.g. "ack" gives ack, while "ACK" or null gives unknown, so an
     * unfamiliar server type never throws.
     */
    public static JanusMessageType fromString(String string) {
        if (string != null) {
            for (JanusMessageType type : values()) {
                if (type.name().equals(string)) {
                    return type;
                }
            }
        }
        return unknown;
    }
}
