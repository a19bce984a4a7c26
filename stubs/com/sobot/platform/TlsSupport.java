/*
 * Stand-in for the call-center platform: the TLS certificate of its Janus gateway (wss), made
 * at start with the JDK's keytool, and a trust store that holds it for the app's JVM.
 */
package com.sobot.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * In workDir: platform-keystore.p12 (the server's key and self-signed certificate, with the
 * given host names and 127.0.0.1 as subject alternative names), platform.crt, and
 * platform-truststore.p12 (the certificate alone). Files already there are reused.
 */
final class TlsSupport {

    static final String KEYSTORE = "platform-keystore.p12";
    static final String TRUSTSTORE = "platform-truststore.p12";
    static final String CERTIFICATE = "platform.crt";
    private static final String ALIAS = "platform";

    private TlsSupport() {
    }

    static void ensureCertificates(Path workDir, List<String> hostNames, String password) throws IOException, InterruptedException {
        Path keystore = workDir.resolve(KEYSTORE);
        Path certificate = workDir.resolve(CERTIFICATE);
        Path truststore = workDir.resolve(TRUSTSTORE);
        if (Files.exists(keystore) && Files.exists(truststore)) {
            return;
        }
        Files.deleteIfExists(keystore);
        Files.deleteIfExists(certificate);
        Files.deleteIfExists(truststore);
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : hostNames) {
            san.append("dns:").append(host).append(',');
        }
        san.append("dns:localhost,ip:127.0.0.1");
        String cn = hostNames.isEmpty() ? "localhost" : hostNames.get(0);
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + cn, "-ext", san.toString(),
                "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", password, "-keypass", password);
        keytool("-exportcert", "-rfc", "-alias", ALIAS, "-keystore", keystore.toString(), "-storetype", "PKCS12",
                "-storepass", password, "-file", certificate.toString());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", certificate.toString(),
                "-keystore", truststore.toString(), "-storetype", "PKCS12", "-storepass", password);
    }

    static SSLContext serverContext(Path workDir, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(workDir.resolve(KEYSTORE))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }
}
