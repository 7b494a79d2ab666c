// Stand-in for the app's backend, which can't be had: certificates for the https hosts the app names.
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A certificate authority made once per JVM (shared by every class loader through the stub.server.tls property) with the JDK's keytool, and a certificate per host
 * signed by it, in a temporary directory removed on exit. The trust store holds the authority only.
 */
final class Tls {
    static final String PASSWORD = "changeit";
    private static final Map<String, SSLContext> CONTEXTS = new HashMap<>();
    private static Path dir;
    private static Certificate authority;

    private Tls() {
    }

    /** The JKS trust store holding the authority's certificate. */
    static synchronized Path trustStore() throws IOException, GeneralSecurityException {
        String shared = System.getProperty("stub.server.tls");
        if (dir == null && shared != null) {
            // Made already by a stand-in of another class loader (a test sandbox): the JVM trusts that one.
            authority = load(Paths.get(shared, "ca.p12")).getCertificate("ca");
            dir = Paths.get(shared);
        }
        if (dir == null) {
            Path made = Files.createTempDirectory("stub-server-tls");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(made)));
            keytool(made, "-genkeypair", "-alias", "ca", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=Stub Server CA", "-ext", "bc:c", "-validity", "3650", "-keystore", "ca.p12");
            authority = load(made.resolve("ca.p12")).getCertificate("ca");
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("ca", authority);
            try (OutputStream out = Files.newOutputStream(made.resolve("trust.jks"))) {
                trust.store(out, PASSWORD.toCharArray());
            }
            dir = made;
            System.setProperty("stub.server.tls", made.toString());
        }
        return dir.resolve("trust.jks");
    }

    /** A server-side TLS context whose certificate is valid for the host (a DNS name or an IP address). */
    static synchronized SSLContext context(String host) throws IOException, GeneralSecurityException {
        SSLContext context = CONTEXTS.get(host);
        if (context == null) {
            trustStore();
            String name = "host-" + host.replaceAll("[^A-Za-z0-9.-]", "_");
            boolean ip = host.matches("[0-9.]+") || host.contains(":");
            if (!Files.exists(dir.resolve(name + ".crt"))) {
            keytool(dir, "-genkeypair", "-alias", "host", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=" + host, "-validity", "3650", "-keystore", name + ".p12");
            keytool(dir, "-certreq", "-alias", "host", "-keystore", name + ".p12", "-file", name + ".csr");
            keytool(dir, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", name + ".csr",
                    "-outfile", name + ".crt", "-ext", "san=" + (ip ? "ip:" : "dns:") + host, "-validity", "3650");
            }
            KeyStore keys = load(dir.resolve(name + ".p12"));
            Key key = keys.getKey("host", PASSWORD.toCharArray());
            Certificate cert;
            try (InputStream in = Files.newInputStream(dir.resolve(name + ".crt"))) {
                cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            keys.setKeyEntry("host", key, PASSWORD.toCharArray(), new Certificate[] {cert, authority});
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            CONTEXTS.put(host, context);
        }
        return context;
    }

    private static KeyStore load(Path file) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static void keytool(Path workDir, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", PASSWORD));
        Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static void delete(Path root) {
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            // the temporary directory stays behind
        }
    }
}
