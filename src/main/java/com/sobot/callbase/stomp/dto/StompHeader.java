/*
 * One immutable key and value pair of a frame header, stored exactly as given.
 * StompMessage.findHeader compares keys with equals, so these constants must match the wire
 * spelling exactly, case included.
 */
package com.sobot.callbase.stomp.dto;

/**
 * STOMP 帧的一个头（key:value）
 */
public class StompHeader {

    public static final String VERSION = "accept-version";
    public static final String HEART_BEAT = "heart-beat";
    public static final String DESTINATION = "destination";
    public static final String CONTENT_LENGTH = "content-length";

    private final String mKey;
    private final String mValue;

    public StompHeader(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "StompHeader{" + mKey + '=' + mValue + '}';
    }
}
