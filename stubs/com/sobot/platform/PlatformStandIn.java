/*
 * Stand-in for the call-center platform: the program that the app talks to, on 127.0.0.1 only.
 * This class starts and stops it.
 *
 * START
 *   From Java (the start shell, tests):
 *       PlatformStandIn platform = PlatformStandIn.start(properties);   // ... platform.stop();
 *
 * PROPERTIES (all optional)
 *   platform.stomp.port      STOMP event socket port (plain ws), default 8090; 0 = any free port
 *   platform.janus.address   loopback address the Janus gateway listens on and the hosts file maps
 *                            rtc.example to, default 127.0.0.1 (another 127.x.y.z lets several JVMs each
 *                            have their own port 443)
 *   platform.workDir         where the key store, trust store and hosts file go; default a new
 *                            temporary directory. Files already there are reused.
 *   platform.customer.answerMs how long a dialled customer rings before answering, default 2000
 *   platform.openapi.port    HTTP open-API host port, default 8091; 0 = any free port
 *   platform.callapi.port    HTTP call-API host port, default 8092; 0 = any free port
 * Fixed: the STOMP path /v6.0.0/webmsg/cc-webmsg and a server heart-beat every 3000 ms; the Janus
 * gateway on port 443 (the demo's fixed wss://rtc.example has no port), wss with a certificate for
 * rtc.example; the hosts file <workDir>/hosts; the key/trust store password changeit; the HTTP half's
 * data file platform-data.json on the class path next to this class, else
 * stubs/com/sobot/platform/platform-data.json under the working directory.
 *
 * WHAT THE APP'S JVM NEEDS (the start shell / tests)
 *   - The demo's first and second host fields: openApiHost() and callApiHost()
 *     (http://127.0.0.1:PORT/; both servers answer every HTTP path).
 *   - The demo's "stompSocketUri" field: stompUri() (ws://127.0.0.1:PORT/v6.0.0/webmsg/cc-webmsg).
 *   - wss://rtc.example must reach 127.0.0.1:443 and be trusted:
 *       -Djdk.net.hosts.file=<workDir>/hosts on the java command line (read when the JVM starts;
 *                                            the file itself may be written later, by start()).
 *                                            It lists "127.0.0.1 localhost" and "<address> rtc.example",
 *                                            nothing else, so all other names fail to resolve.
 *       javax.net.ssl.trustStore=<trustStore()>, trustStorePassword=changeit,
 *       trustStoreType=PKCS12: set them with -D, or call useTrustStoreInThisJvm() before the
 *       first TLS connection in the JVM.
 *
 * STATE AND THE HTTP HALF
 *   state() is the PlatformState that both halves share (agents, tokens, extensions, calls,
 *   call history; one lock: synchronized (state)). callCenter() holds the agent/call operations
 *   (login, ready, notReady, logout, makeCall, answer, hangup, ...), which also send the STOMP
 *   events. The HTTP half (PlatformData, HttpApiServer) loads its data file into state() and starts
 *   its HTTP servers next to the STOMP and Janus servers below; stop() stops them all.
 *
 * THE OUTSIDE WORLD
 *   incomingCall(number): a customer calls; the first ready agent rings (STOMP EventRinging, and
 *   for a WebRTC agent a Janus "incomingcall"; a v1 agent's SIP phone rings through the linphone
 *   stand-in in the same process).
 */
package com.sobot.platform;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

public final class PlatformStandIn {

    private static final String STOMP_PATH = "/v6.0.0/webmsg/cc-webmsg";
    private static final String JANUS_HOST = "rtc.example";
    private static final String TLS_PASSWORD = "changeit";

    private final PlatformState state;
    private final CallCenter callCenter;
    private final StompServer stompServer;
    private final JanusServer janusServer;
    private final Path workDir;
    private HttpApiServer httpApiServer;

    private PlatformStandIn(PlatformState state, CallCenter callCenter, StompServer stompServer, JanusServer janusServer,
                            Path workDir) {
        this.state = state;
        this.callCenter = callCenter;
        this.stompServer = stompServer;
        this.janusServer = janusServer;
        this.workDir = workDir;
    }

    public static synchronized PlatformStandIn start(Properties properties) throws Exception {
        int stompPort = Integer.parseInt(properties.getProperty("platform.stomp.port", "8090"));
        String janusAddress = properties.getProperty("platform.janus.address", "127.0.0.1");
        String workDirName = properties.getProperty("platform.workDir");
        Path workDir = workDirName == null ? Files.createTempDirectory("platform-stand-in") : Paths.get(workDirName);
        Files.createDirectories(workDir);
        long customerAnswerMs = Long.parseLong(properties.getProperty("platform.customer.answerMs", "2000"));

        PlatformState state = new PlatformState();
        PlatformData data = PlatformData.load(state);

        writeHostsFile(workDir.resolve("hosts"), janusAddress);
        CallCenter callCenter = new CallCenter(state, customerAnswerMs);
        StompServer stompServer = new StompServer(state, new InetSocketAddress("127.0.0.1", stompPort), STOMP_PATH, 3000);
        JanusServer janusServer = new JanusServer(state, new InetSocketAddress(janusAddress, 443));
        TlsSupport.ensureCertificates(workDir, Collections.singletonList(JANUS_HOST), TLS_PASSWORD);
        janusServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(TlsSupport.serverContext(workDir, TLS_PASSWORD)));
        stompServer.setCallCenter(callCenter);
        janusServer.setCallCenter(callCenter);
        callCenter.attach(stompServer, janusServer);
        PlatformStandIn platform = new PlatformStandIn(state, callCenter, stompServer, janusServer, workDir);
        try {
            stompServer.startAndWait();
            janusServer.startAndWait();
            platform.httpApiServer = new HttpApiServer(state, callCenter, data, properties);
            platform.httpApiServer.start();
        } catch (Exception e) {
            platform.stop();
            throw e;
        }
        return platform;
    }

    public void stop() {
        callCenter.shutdown();
        if (httpApiServer != null) {
            httpApiServer.stop();
        }
        try {
            stompServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            janusServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A customer calls from number: see the class comment. Null when no agent is ready. */
    public PlatformState.Call incomingCall(String number) {
        return callCenter.incomingCall(number);
    }

    public PlatformState state() {
        return state;
    }

    /** The v1 contact plans, as saved (a copy). */
    public List<JsonObject> v1Plans() {
        synchronized (state) {
            return new ArrayList<>(httpApiServer.data.v1Plans);
        }
    }

    public CallCenter callCenter() {
        return callCenter;
    }

    public int stompPort() {
        return stompServer.getPort();
    }

    public int openApiPort() {
        return httpApiServer.openApiPort();
    }

    public int callApiPort() {
        return httpApiServer.callApiPort();
    }

    /** What the demo's first host field takes. */
    public String openApiHost() {
        return "http://127.0.0.1:" + openApiPort() + "/";
    }

    /** What the demo's second host field takes. */
    public String callApiHost() {
        return "http://127.0.0.1:" + callApiPort() + "/";
    }

    /** What the demo's third host field takes. */
    public String stompUri() {
        return "ws://127.0.0.1:" + stompPort() + STOMP_PATH;
    }

    /** PKCS12 trust store holding the Janus certificate. */
    public Path trustStore() {
        return workDir.resolve(TlsSupport.TRUSTSTORE);
    }

    /** Makes this JVM trust the stand-in's certificate (before its first TLS connection). */
    public void useTrustStoreInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static void writeHostsFile(Path hostsFile, String address) throws IOException {
        String lines = "127.0.0.1 localhost\n" + address + " " + JANUS_HOST + "\n";
        Files.write(hostsFile, lines.getBytes(StandardCharsets.US_ASCII));
    }
}
