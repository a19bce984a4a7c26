/*
 * Stand-in for the call-center platform: the program that the app talks to, on 127.0.0.1 only.
 * This is its main class.
 *
 * START
 *   From Java (the start shell, tests):
 *       PlatformStandIn platform = PlatformStandIn.start(properties);   // ... platform.stop();
 *   As a program of its own:
 *       java -cp <classes>:<gson>:<Java-WebSocket>:<slf4j-api> com.sobot.platform.PlatformStandIn
 *   (properties then come from -D system properties; it runs until killed).
 *
 * PROPERTIES (all optional)
 *   platform.stomp.port      STOMP event socket port (plain ws), default 8090; 0 = any free port
 *   platform.stomp.path      its path, default /v6.0.0/webmsg/cc-webmsg
 *   platform.stomp.heartbeat server heart-beat interval ms, default 3000
 *   platform.janus.address   loopback address the Janus gateway listens on and the hosts file maps its
 *                            host names to, default 127.0.0.1 (another 127.x.y.z lets several JVMs each
 *                            have their own port 443)
 *   platform.janus.port      Janus gateway port, default 443 (the demo's fixed wss://rtc.example
 *                            has no port); 0 = any free port
 *   platform.janus.tls       true (default): wss with the certificate below; false: plain ws
 *   platform.janus.hosts     comma-separated host names the certificate and the hosts file
 *                            carry, default rtc.example
 *   platform.workDir         where the key store, trust store and hosts file go; default a new
 *                            temporary directory. Files already there are reused.
 *   platform.hostsFile       hosts file to write, default <workDir>/hosts
 *   platform.tls.password    key/trust store password, default changeit
 *   platform.customer.answerMs how long a dialled customer rings before answering, default 2000
 *   platform.openapi.port    HTTP open-API host port, default 8091; 0 = any free port
 *   platform.callapi.port    HTTP call-API host port, default 8092; 0 = any free port
 *   platform.dataFile        the HTTP half's data file; default platform-data.json on the class
 *                            path next to this class, else stubs/com/sobot/platform/platform-data.json
 *                            under the working directory
 *
 * WHAT THE APP'S JVM NEEDS (the start shell / tests)
 *   - The demo's first and second host fields: openApiHost() and callApiHost()
 *     (http://127.0.0.1:PORT/; both servers answer every HTTP path).
 *   - The demo's "stompSocketUri" field: stompUri() (ws://127.0.0.1:PORT/v6.0.0/webmsg/cc-webmsg).
 *   - wss://rtc.example must reach 127.0.0.1:443 and be trusted:
 *       -Djdk.net.hosts.file=<hostsFile()>   on the java command line (read when the JVM starts;
 *                                            the file itself may be written later, by start()).
 *                                            It lists "127.0.0.1 localhost" and "<address> <hosts>", nothing
 *                                            else, so all other names fail to resolve.
 *       javax.net.ssl.trustStore=<trustStore()>, trustStorePassword=<trustStorePassword()>,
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

public final class PlatformStandIn {

    private static volatile PlatformStandIn current;

    private final PlatformState state;
    private final CallCenter callCenter;
    private final StompServer stompServer;
    private final JanusServer janusServer;
    private final String stompPath;
    private final boolean janusTls;
    private final Path workDir;
    private final Path hostsFile;
    private final String tlsPassword;
    private HttpApiServer httpApiServer;

    private PlatformStandIn(PlatformState state, CallCenter callCenter, StompServer stompServer, JanusServer janusServer,
                            String stompPath, boolean janusTls, Path workDir, Path hostsFile, String tlsPassword) {
        this.state = state;
        this.callCenter = callCenter;
        this.stompServer = stompServer;
        this.janusServer = janusServer;
        this.stompPath = stompPath;
        this.janusTls = janusTls;
        this.workDir = workDir;
        this.hostsFile = hostsFile;
        this.tlsPassword = tlsPassword;
    }

    public static void main(String[] args) throws Exception {
        final PlatformStandIn platform = start(System.getProperties());
        Runtime.getRuntime().addShutdownHook(new Thread(platform::stop));
        System.out.println("platform stand-in: open API " + platform.openApiHost() + "  call API " + platform.callApiHost());
        System.out.println("platform stand-in: STOMP " + platform.stompUri());
        System.out.println("platform stand-in: Janus " + (platform.janusTls ? "wss" : "ws") + "://127.0.0.1:" + platform.janusPort());
        System.out.println("platform stand-in: trust store " + platform.trustStore() + " (password " + platform.trustStorePassword() + ")");
        System.out.println("platform stand-in: hosts file " + platform.hostsFile());
        Thread.currentThread().join();
    }

    public static synchronized PlatformStandIn start(Properties properties) throws Exception {
        int stompPort = Integer.parseInt(properties.getProperty("platform.stomp.port", "8090"));
        String stompPath = properties.getProperty("platform.stomp.path", "/v6.0.0/webmsg/cc-webmsg");
        int heartBeat = Integer.parseInt(properties.getProperty("platform.stomp.heartbeat", "3000"));
        int janusPort = Integer.parseInt(properties.getProperty("platform.janus.port", "443"));
        String janusAddress = properties.getProperty("platform.janus.address", "127.0.0.1");
        boolean janusTls = Boolean.parseBoolean(properties.getProperty("platform.janus.tls", "true"));
        List<String> janusHosts = new ArrayList<>();
        for (String host : properties.getProperty("platform.janus.hosts", "rtc.example").split(",")) {
            if (!host.trim().isEmpty()) {
                janusHosts.add(host.trim());
            }
        }
        String workDirName = properties.getProperty("platform.workDir");
        Path workDir = workDirName == null ? Files.createTempDirectory("platform-stand-in") : Paths.get(workDirName);
        Files.createDirectories(workDir);
        String hostsName = properties.getProperty("platform.hostsFile");
        Path hostsFile = hostsName == null ? workDir.resolve("hosts") : Paths.get(hostsName);
        String tlsPassword = properties.getProperty("platform.tls.password", "changeit");
        long customerAnswerMs = Long.parseLong(properties.getProperty("platform.customer.answerMs", "2000"));

        PlatformState state = new PlatformState();
        PlatformData data = PlatformData.load(properties, state);

        writeHostsFile(hostsFile, janusAddress, janusHosts);
        CallCenter callCenter = new CallCenter(state, customerAnswerMs);
        StompServer stompServer = new StompServer(state, new InetSocketAddress("127.0.0.1", stompPort), stompPath, heartBeat);
        JanusServer janusServer = new JanusServer(state, new InetSocketAddress(janusAddress, janusPort));
        if (janusTls) {
            TlsSupport.ensureCertificates(workDir, janusHosts, tlsPassword);
            janusServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(TlsSupport.serverContext(workDir, tlsPassword)));
        }
        stompServer.setCallCenter(callCenter);
        janusServer.setCallCenter(callCenter);
        callCenter.attach(stompServer, janusServer);
        PlatformStandIn platform = new PlatformStandIn(state, callCenter, stompServer, janusServer, stompPath, janusTls,
                workDir, hostsFile, tlsPassword);
        try {
            stompServer.startAndWait();
            janusServer.startAndWait();
            platform.httpApiServer = new HttpApiServer(state, callCenter, data, properties);
            platform.httpApiServer.start();
        } catch (Exception e) {
            platform.stop();
            throw e;
        }
        current = platform;
        return platform;
    }

    /** The instance started last in this JVM, or null. */
    public static PlatformStandIn current() {
        return current;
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
        synchronized (PlatformStandIn.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    /** A customer calls from number: see the class comment. Null when no agent is ready. */
    public PlatformState.Call incomingCall(String number) {
        return callCenter.incomingCall(number);
    }

    public PlatformState state() {
        return state;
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
        return "ws://127.0.0.1:" + stompPort() + stompPath;
    }

    public int janusPort() {
        return janusServer.getPort();
    }

    public Path workDir() {
        return workDir;
    }

    public Path hostsFile() {
        return hostsFile;
    }

    /** PKCS12 trust store holding the Janus certificate; null when the gateway runs without TLS. */
    public Path trustStore() {
        return janusTls ? workDir.resolve(TlsSupport.TRUSTSTORE) : null;
    }

    public String trustStorePassword() {
        return tlsPassword;
    }

    /** Makes this JVM trust the stand-in's certificate (before its first TLS connection). */
    public void useTrustStoreInThisJvm() {
        if (trustStore() != null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", tlsPassword);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
    }

    private static void writeHostsFile(Path hostsFile, String address, List<String> hosts) throws IOException {
        StringBuilder line = new StringBuilder("127.0.0.1 localhost\n").append(address);
        for (String host : hosts) {
            line.append(' ').append(host);
        }
        line.append('\n');
        if (hostsFile.getParent() != null) {
            Files.createDirectories(hostsFile.getParent());
        }
        Files.write(hostsFile, line.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
