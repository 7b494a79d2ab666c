// Stand-in for the app's backend, which can't be had: a small HTTP server on loopback that answers
// the app's endpoints as its proxy, whatever host the app's URLs name.
package stub.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLSocket;

/**
 * Answers absolute-form requests (plain http through a proxy) and CONNECT tunnels (https through a
 * proxy, with TLS on a certificate made for the named host), routing every request by its path to the
 * handler with the longest matching prefix. It never opens a connection of its own.
 */
public final class StubServer {
    private final Crypto crypto;
    private final Data data = Data.load();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private ExecutorService pool;

    /** key: the shared key of the app's CryptoUtils, a setting of both sides. */
    public StubServer(String key) {
        crypto = new Crypto(key);
        StartEndpoints.register(this);
        HomeEndpoints.register(this);
        MiscEndpoints.register(this);
        DlEndpoints.register(this);
        RcDlEndpoints.register(this);
        RcEndpoints.register(this);
        SignEndpoints.register(this);
        TaxSearchEndpoints.register(this);
        RoadTaxEndpoints.register(this);
        OffenceEndpoints.register(this);
        ServiceFeeEndpoints.register(this);
        ReceiptEndpoints.register(this);
        VehicleServiceEndpoints.register(this);
        VehicleService3Endpoints.register(this);
    }

    /** Starts a stand-in and points this JVM's http and https connections at it as their proxy. */
    public static StubServer startAsProxy(String key) throws IOException {
        StubServer stub = new StubServer(key);
        stub.start();
        stub.useAsProxy();
        return stub;
    }

    /** Points this JVM's http and https connections at this stand-in as their proxy. */
    public void useAsProxy() throws IOException {
        String trustStore;
        try {
            trustStore = Tls.trustStore().toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", Tls.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
    }

    public Crypto crypto() {
        return crypto;
    }

    public Data data() {
        return data;
    }

    /** Sends requests whose path starts with prefix to handler; the longest matching prefix wins. */
    public StubServer route(String prefix, Handler handler) {
        routes.put(prefix, handler);
        return this;
    }

    /** Binds a free port on 127.0.0.1 and returns it. */
    public synchronized int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        ServerSocket listening = server;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    sockets.add(socket);
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        pool.shutdownNow();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Request first = Request.read(in);
            if (first != null && first.method.equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = first.target.substring(0, first.target.lastIndexOf(':')).replaceAll("[\\[\\]]", "");
                SSLSocket tls = (SSLSocket) Tls.context(host).getSocketFactory()
                        .createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                sockets.add(tls);
                InputStream tunnel = new BufferedInputStream(tls.getInputStream());
                exchange(tunnel, new BufferedOutputStream(tls.getOutputStream()), Request.read(tunnel), "https://");
                sockets.remove(tls);
            } else {
                exchange(in, out, first, "http://");
            }
        } catch (Exception e) {
            if (!server.isClosed()) {
                System.out.println("stub: connection failed: " + e);
            }
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void exchange(InputStream in, OutputStream out, Request request, String scheme) throws IOException {
        for (; request != null; request = Request.read(in)) {
            Response response = dispatch(request);
            System.out.println("stub: " + request.method + " " + scheme + request.host + request.path + " -> " + response.status);
            boolean close = "close".equalsIgnoreCase(request.header("connection"))
                    || "close".equalsIgnoreCase(request.header("proxy-connection"));
            response.write(out, request.method.equals("HEAD"), close);
            if (close) {
                return;
            }
        }
    }

    private Response dispatch(Request request) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            return Response.error(404, "No endpoint for " + request.path);
        }
        try {
            return routes.get(best).handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(500, e.toString());
        }
    }
}
