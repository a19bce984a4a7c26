/*
 * Stand-in for the call-center platform: its HTTP half, the open-API host and the call-API host
 * (JDK com.sun.net.httpserver, 127.0.0.1 only). Both servers answer the same paths (the open-API
 * families and the callservice/v6 family never share a path), so either host field may point at
 * either server. Answers are computed from PlatformData and the PlatformState that the real-time
 * half shares; agent status changes go through CallCenter.
 */
package com.sobot.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths are matched after the host part: repeated slashes count as one, and a leading "text/"
 * segment (the SDK's own rewrite removes it only for some families) is dropped. The HTTP verb
 * is not part of the match.
 *
 * <p>Envelopes: the callservice/v6 family answers {retCode, retMsg, data}; the other families
 * answer {retCode, retMsg, item | items}; retCode "000000" is success. tokens/getToken answers
 * {accessToken} alone. A path that is not known answers 404.
 */
final class HttpApiServer {

    static final String OK = "000000";
    static final String ERR_AUTH = "900001";
    static final String ERR_PARAM = "900002";
    static final String ERR_NOT_FOUND = "900004";

    /** A request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        /** Query, form and top-level JSON values, as text. */
        final Map<String, String> params = new LinkedHashMap<>();
        /** The JSON body, or null. */
        JsonObject body;
        /** Groups of the path pattern that matched. */
        List<String> groups = new ArrayList<>();
        String tempId;
        String bearer;
        /** http://127.0.0.1:PORT/ of the server that took the request. */
        String baseUrl;

        String p(String key) {
            String value = params.get(key);
            return value == null || "null".equals(value) ? null : value;
        }

        String p(String key, String fallback) {
            String value = p(key);
            return value == null ? fallback : value;
        }

        int i(String key, int fallback) {
            String value = p(key);
            if (value == null || value.trim().isEmpty()) {
                return fallback;
            }
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long l(String key, long fallback) {
            String value = p(key);
            if (value == null || value.trim().isEmpty()) {
                return fallback;
            }
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String group(int index) {
            return index < groups.size() ? groups.get(index) : null;
        }
    }

    /** An answer: status, type and bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement element) {
            return new Reply(200, "application/json;charset=UTF-8", element.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request has no valid log-in token or access token. */
    static final class Unauthorized extends Exception {
        Unauthorized() {
            super("登录信息已失效，请重新登录");
        }
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class PatternRoute {
        final Pattern pattern;
        final Handler handler;

        PatternRoute(Pattern pattern, Handler handler) {
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    final PlatformState state;
    final CallCenter callCenter;
    final PlatformData data;
    /** How long a dialled customer rings before answering (the CallCenter's setting). */
    final long customerAnswerMs;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<PatternRoute> patternRoutes = new ArrayList<>();
    private final HttpServer openServer;
    private final HttpServer callServer;
    private final ExecutorService executor;

    HttpApiServer(PlatformState state, CallCenter callCenter, PlatformData data, Properties properties) throws IOException {
        this.state = state;
        this.callCenter = callCenter;
        this.data = data;
        this.customerAnswerMs = Long.parseLong(properties.getProperty("platform.customer.answerMs", "2000"));
        int openPort = Integer.parseInt(properties.getProperty("platform.openapi.port", "8091"));
        int callPort = Integer.parseInt(properties.getProperty("platform.callapi.port", "8092"));
        new AccountApi(this).register();
        new AgentApi(this).register();
        new WorkApi(this).register();
        new CustomerApi(this).register();
        final AtomicInteger threads = new AtomicInteger();
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread thread = new Thread(r, "platform-http-" + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        openServer = HttpServer.create(new InetSocketAddress("127.0.0.1", openPort), 0);
        try {
            callServer = HttpServer.create(new InetSocketAddress("127.0.0.1", callPort), 0);
        } catch (IOException e) {
            openServer.stop(0);
            throw e;
        }
        for (HttpServer server : new HttpServer[]{openServer, callServer}) {
            final int port = server.getAddress().getPort();
            server.createContext("/", exchange -> serve(exchange, port));
            server.setExecutor(executor);
        }
    }

    void start() {
        openServer.start();
        callServer.start();
    }

    void stop() {
        openServer.stop(0);
        callServer.stop(0);
        executor.shutdownNow();
    }

    int openApiPort() {
        return openServer.getAddress().getPort();
    }

    int callApiPort() {
        return callServer.getAddress().getPort();
    }

    // ------------------------------------------------------------------ routes

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A path with {x} parts; each becomes a group (no slash inside). */
    void routePattern(String path, Handler handler) {
        String regex = Pattern.quote(path).replaceAll("\\{[a-zA-Z]+\\}", "\\\\E([^/]*)\\\\Q");
        patternRoutes.add(new PatternRoute(Pattern.compile(regex), handler));
    }

    private void serve(HttpExchange exchange, int port) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = request(exchange, port);
            Handler handler = routes.get(req.path);
            if (handler == null) {
                for (PatternRoute route : patternRoutes) {
                    Matcher matcher = route.pattern.matcher(req.path);
                    if (matcher.matches()) {
                        for (int i = 1; i <= matcher.groupCount(); i++) {
                            req.groups.add(URLDecoder.decode(matcher.group(i), "UTF-8"));
                        }
                        handler = route.handler;
                        break;
                    }
                }
            }
            if (handler == null) {
                System.err.println("[platform] HTTP " + req.method + " /" + req.path + ": no such path");
                JsonObject body = new JsonObject();
                body.addProperty("retCode", "404000");
                body.addProperty("retMsg", "接口不存在：" + req.path);
                reply = new Reply(404, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply = handler.handle(req);
            }
        } catch (Unauthorized e) {
            reply = Reply.json(envelope(ERR_AUTH, e.getMessage()));
        } catch (Exception e) {
            System.err.println("[platform] HTTP " + (req == null ? "" : req.method + " /" + req.path) + " failed: " + e);
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("retCode", "500000");
            body.addProperty("retMsg", "服务异常：" + e.getMessage());
            reply = new Reply(500, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Req request(HttpExchange exchange, int port) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        // The target as sent: a path that starts with "//" (a host field ending in "/" joined with
        // "/path") would otherwise be read as an authority by URI.
        String target = exchange.getRequestURI().toString();
        if (target.matches("(?i)^https?://.*")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int hash = target.indexOf('#');
        if (hash >= 0) {
            target = target.substring(0, hash);
        }
        int question = target.indexOf('?');
        String rawQuery = question < 0 ? null : target.substring(question + 1);
        req.path = normalize(URLDecoder.decode(question < 0 ? target : target.substring(0, question), "UTF-8"));
        req.baseUrl = "http://127.0.0.1:" + port + "/";
        req.tempId = exchange.getRequestHeaders().getFirst("temp-id");
        String authorization = exchange.getRequestHeaders().getFirst("authorization");
        if (authorization != null) {
            authorization = authorization.trim();
            req.bearer = authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : authorization;
        }
        parseForm(rawQuery, req.params);
        byte[] bytes = readAll(exchange.getRequestBody());
        if (bytes.length > 0) {
            String text = new String(bytes, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().contains("x-www-form-urlencoded")) {
                parseForm(text, req.params);
            } else if (text.trim().startsWith("{")) {
                try {
                    req.body = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : req.body.entrySet()) {
                        JsonElement value = entry.getValue();
                        if (value.isJsonPrimitive()) {
                            req.params.put(entry.getKey(), value.getAsString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    req.body = null;
                }
            }
        }
        return req;
    }

    static String normalize(String rawPath) {
        String path = rawPath.replaceAll("/{2,}", "/");
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.startsWith("text/")) {
            path = path.substring(5);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ who is asking

    /**
     * The agent behind the request: its log-in token in the temp-id header, or an access token
     * given out by tokens/getToken in the authorization header.
     */
    PlatformState.Agent agent(Req req) throws Unauthorized {
        JsonObject byToken = data.agentByLoginToken(req.tempId);
        if (byToken != null) {
            return data.liveAgent(PlatformData.str(byToken, "agentId"));
        }
        PlatformState.Agent byAccess = state.agentByToken(req.bearer);
        if (byAccess != null) {
            return byAccess;
        }
        throw new Unauthorized();
    }

    // ------------------------------------------------------------------ envelopes

    /** {retCode, retMsg} */
    static JsonObject envelope(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("retCode", code);
        body.addProperty("retMsg", message);
        return body;
    }

    static Reply failure(String code, String message) {
        return Reply.json(envelope(code, message));
    }

    /** {retCode, retMsg, item} */
    static Reply item(JsonElement item) {
        JsonObject body = envelope(OK, "");
        body.add("item", item == null ? com.google.gson.JsonNull.INSTANCE : item);
        return Reply.json(body);
    }

    /** {retCode, retMsg, items} */
    static Reply items(JsonElement items) {
        JsonObject body = envelope(OK, "");
        body.add("items", items);
        return Reply.json(body);
    }

    /** {retCode, retMsg, data} */
    static Reply data(JsonElement data) {
        JsonObject body = envelope(OK, "");
        body.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return Reply.json(body);
    }

    static Reply ok(String message) {
        return Reply.json(envelope(OK, message));
    }
}
