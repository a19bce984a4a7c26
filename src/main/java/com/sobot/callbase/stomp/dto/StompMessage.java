package com.sobot.callbase.stomp.dto;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个 STOMP 1.2 帧：命令行、头、空行、正文，以 NUL 结束。
 * 服务端的心跳（只有换行的帧）解析为命令 {@link #HEART_BEAT_COMMAND}。
 */
public class StompMessage {

    public static final String TERMINATE_MESSAGE_SYMBOL = "\u0000";

    /**
     * 心跳：帧里只有换行
     */
    public static final String HEART_BEAT_COMMAND = "\n";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mStompCommand;

    private final List<StompHeader> mStompHeaders;

    private final String mPayload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        mStompCommand = stompCommand;
        mStompHeaders = stompHeaders == null ? Collections.<StompHeader>emptyList() : stompHeaders;
        mPayload = payload;
    }

    public String getStompCommand() {
        return mStompCommand;
    }

    public String getPayload() {
        return mPayload;
    }

    /**
     * 同名的头出现多次时按 STOMP 1.2 取第一个
     */
    public String findHeader(String key) {
        for (StompHeader header : mStompHeaders) {
            if (header.getKey().equals(key)) {
                return header.getValue();
            }
        }
        return null;
    }

    public String compile() {
        return compile(false);
    }

    /**
     * 编成要发送的文本帧。legacyWhitespace 为 true 时在 NUL 之后再加两个换行，给按行读帧的旧服务端
     * （STOMP 允许 NUL 后跟若干换行）。
     */
    public String compile(boolean legacyWhitespace) {
        // CONNECT 和 CONNECTED 帧的头不转义（STOMP 1.2）
        boolean escape = !"CONNECT".equals(mStompCommand) && !"CONNECTED".equals(mStompCommand);
        StringBuilder builder = new StringBuilder();
        builder.append(mStompCommand).append('\n');
        for (StompHeader header : mStompHeaders) {
            builder.append(escape ? escapeHeader(header.getKey()) : header.getKey())
                    .append(':')
                    .append(escape ? escapeHeader(header.getValue()) : header.getValue())
                    .append('\n');
        }
        builder.append('\n');
        if (mPayload != null) {
            builder.append(mPayload);
        }
        builder.append(TERMINATE_MESSAGE_SYMBOL);
        if (legacyWhitespace) {
            builder.append("\n\n");
        }
        return builder.toString();
    }

    /**
     * 解析收到的一段文本。只有换行（或空）的文本是心跳。
     */
    public static StompMessage from(String data) {
        if (data == null) {
            return new StompMessage(HEART_BEAT_COMMAND, null, null);
        }
        // 帧前面可以有心跳换行
        int start = 0;
        while (start < data.length() && (data.charAt(start) == '\n' || data.charAt(start) == '\r')) {
            start++;
        }
        if (start >= data.length() || data.charAt(start) == '\u0000') {
            return new StompMessage(HEART_BEAT_COMMAND, null, null);
        }

        int lineEnd = data.indexOf('\n', start);
        if (lineEnd < 0) {
            lineEnd = data.length();
        }
        String command = stripCr(data.substring(start, lineEnd));
        boolean unescape = !"CONNECT".equals(command) && !"CONNECTED".equals(command);

        List<StompHeader> headers = new ArrayList<>();
        int pos = lineEnd + 1;
        while (pos < data.length()) {
            int next = data.indexOf('\n', pos);
            if (next < 0) {
                next = data.length();
            }
            String line = stripCr(data.substring(pos, next));
            pos = next + 1;
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon);
            String value = line.substring(colon + 1);
            headers.add(new StompHeader(unescape ? unescapeHeader(key) : key, unescape ? unescapeHeader(value) : value));
        }

        String payload = null;
        if (pos < data.length()) {
            String rest = data.substring(pos);
            String contentLength = null;
            for (StompHeader header : headers) {
                if (StompHeader.CONTENT_LENGTH.equals(header.getKey())) {
                    contentLength = header.getValue();
                    break;
                }
            }
            int length = -1;
            if (contentLength != null) {
                try {
                    length = Integer.parseInt(contentLength.trim());
                } catch (NumberFormatException ignored) {
                    length = -1;
                }
            }
            if (length >= 0) {
                // content-length 按字节计
                byte[] bytes = rest.getBytes(UTF_8);
                payload = new String(bytes, 0, Math.min(length, bytes.length), UTF_8);
            } else {
                int nul = rest.indexOf('\u0000');
                payload = nul >= 0 ? rest.substring(0, nul) : rest;
            }
        }
        return new StompMessage(command, headers, payload);
    }

    private static String stripCr(String line) {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static String escapeHeader(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case ':':
                    builder.append("\\c");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    private static String unescapeHeader(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                switch (n) {
                    case 'n':
                        builder.append('\n');
                        break;
                    case 'r':
                        builder.append('\r');
                        break;
                    case 'c':
                        builder.append(':');
                        break;
                    default:
                        builder.append(n);
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "StompMessage{command='" + mStompCommand + "', headers=" + mStompHeaders + ", payload='" + mPayload + "'}";
    }
}
